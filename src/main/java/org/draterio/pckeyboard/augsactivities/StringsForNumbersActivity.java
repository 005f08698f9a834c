/*
 * Lets the user edit ten strings kept in default shared preferences under keys num_string_0 to
 * num_string_9. onCreate gets the preferences and a single editor, then loadViews fills each field
 * from its key. onPause writes all ten fields back through that editor and PrefsUtil.commitPrefs.
 * The save button returns to AugsMainSettingsActivity, and leaving the foreground runs onPause,
 * which stores the values. onResume closes the screen whenever the system default input method is
 * not this app's.
 */
package org.draterio.pckeyboard.augsactivities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.List;

import org.draterio.pckeyboard.PrefsUtil;
import org.draterio.pckeyboard.R;

public class StringsForNumbersActivity extends Activity {


    ImageView headerImage;
    /**
     * Each field pairs with the key of the same digit, numString0Edit with num_string_0 through
     * numString9Edit with num_string_9, and every place that lists the fields keeps that pairing,
     * so adding one means updating each list.
     */
    EditText numString0Edit, numString1Edit, numString2Edit, numString3Edit, numString4Edit, numString5Edit, numString6Edit, numString7Edit, numString8Edit, numString9Edit;
    Button saveButton;
    /**
     * The editor is created once in onCreate and reused by every save, so puts collect on the same
     * editor until commitPrefs is called.
     */
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;

    /**
     * This needs prefs to be set already, because each field is filled from its key as soon as it
     * is found; a key that was never saved shows an empty field.
     */
    private void loadViews() {
        headerImage = findViewById(R.id.headerImage);
        numString0Edit = findViewById(R.id.num_string_0_edit);
        numString0Edit.setText(prefs.getString("num_string_0", ""));
        numString1Edit = findViewById(R.id.num_string_1_edit);
        numString1Edit.setText(prefs.getString("num_string_1", ""));
        numString2Edit = findViewById(R.id.num_string_2_edit);
        numString2Edit.setText(prefs.getString("num_string_2", ""));
        numString3Edit = findViewById(R.id.num_string_3_edit);
        numString3Edit.setText(prefs.getString("num_string_3", ""));
        numString4Edit = findViewById(R.id.num_string_4_edit);
        numString4Edit.setText(prefs.getString("num_string_4", ""));
        numString5Edit = findViewById(R.id.num_string_5_edit);
        numString5Edit.setText(prefs.getString("num_string_5", ""));
        numString6Edit = findViewById(R.id.num_string_6_edit);
        numString6Edit.setText(prefs.getString("num_string_6", ""));
        numString7Edit = findViewById(R.id.num_string_7_edit);
        numString7Edit.setText(prefs.getString("num_string_7", ""));
        numString8Edit = findViewById(R.id.num_string_8_edit);
        numString8Edit.setText(prefs.getString("num_string_8", ""));
        numString9Edit = findViewById(R.id.num_string_9_edit);
        numString9Edit.setText(prefs.getString("num_string_9", ""));
        saveButton = findViewById(R.id.save_button);
    }
    /**
     * The method walks the enabled input methods looking for the one whose id equals the system's
     * default input method setting. It returns true only if that entry belongs to this app's
     * package. If no default is set, or the default is not enabled, the result stays false. For
     * example, with another keyboard as default, the matching entry's package differs and the
     * result is false.
     */
    public boolean isInputMethodDefault() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> infoList = imm.getEnabledInputMethodList();
        int count = infoList.size();
        boolean enabledAndDefault = false;
        for (int n = 0; n < count; ++n) {
            InputMethodInfo info = infoList.get(n);
            // The setting is read again on each pass, so each entry is compared with the value at
            // that moment.
            String defaultKeyboard = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.DEFAULT_INPUT_METHOD);
            if (info.getId().equals(defaultKeyboard)) {
                // The value is assigned rather than combined, so the last matching entry decides
                // the result.
                enabledAndDefault = info.getPackageName().equals(this.getPackageName());
            }
        }
        return enabledAndDefault;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.augs_activity_string_for_numbers);
        // The preferences and the editor must exist before loadViews, which reads every key.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        loadViews();

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefsEditor.putString("num_string_0", numString0Edit.getText().toString());
                prefsEditor.putString("num_string_1", numString1Edit.getText().toString());
                prefsEditor.putString("num_string_2", numString2Edit.getText().toString());
                prefsEditor.putString("num_string_3", numString3Edit.getText().toString());
                prefsEditor.putString("num_string_4", numString4Edit.getText().toString());
                prefsEditor.putString("num_string_5", numString5Edit.getText().toString());
                prefsEditor.putString("num_string_6", numString6Edit.getText().toString());
                prefsEditor.putString("num_string_7", numString7Edit.getText().toString());
                prefsEditor.putString("num_string_8", numString8Edit.getText().toString());
                prefsEditor.putString("num_string_9", numString9Edit.getText().toString());
                PrefsUtil.commitPrefs(prefsEditor);

            }
        });

        // Save starts AugsMainSettingsActivity with FLAG_ACTIVITY_CLEAR_TOP. If that activity is
        // already in the task, the ones above it, this screen included, are finished. The ten
        // values are written by onPause as this screen leaves the foreground.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("BACK_INTENT", "SAVE BUTTON");
                Intent intent = new Intent(StringsForNumbersActivity.this, AugsMainSettingsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

    }

    /**
     * Saving on every pause keeps edits whether the user presses save, goes back or switches apps.
     * Each value overwrites its key, and an empty field stores an empty string.
     */
    @Override
    public void onPause() {
        super.onPause();
        prefsEditor.putString("num_string_0", numString0Edit.getText().toString());
        prefsEditor.putString("num_string_1", numString1Edit.getText().toString());
        prefsEditor.putString("num_string_2", numString2Edit.getText().toString());
        prefsEditor.putString("num_string_3", numString3Edit.getText().toString());
        prefsEditor.putString("num_string_4", numString4Edit.getText().toString());
        prefsEditor.putString("num_string_5", numString5Edit.getText().toString());
        prefsEditor.putString("num_string_6", numString6Edit.getText().toString());
        prefsEditor.putString("num_string_7", numString7Edit.getText().toString());
        prefsEditor.putString("num_string_8", numString8Edit.getText().toString());
        prefsEditor.putString("num_string_9", numString9Edit.getText().toString());
        PrefsUtil.commitPrefs(prefsEditor);
    }

    /**
     * The check runs on every resume, so if the default keyboard was changed while this screen was
     * in the background, it closes on return. finish() from here still passes through onPause,
     * which saves the fields.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isInputMethodDefault())
            finish();
    }

}
