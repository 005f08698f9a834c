/*
 * Serves as the keyboard's main settings screen, with three toggles for vibration, sound and key
 * popups, rows that open the language and number-strings screens, a theme button and a rate
 * button. onCreate loads the three flags and the rate state from default shared preferences and
 * creates one editor, prefsEditor. Every later handler writes through that editor and saves with
 * PrefsUtil.save. Depending on the stored rated flag, a click counter and the static
 * rateDialogShown, the theme button either opens theme selection for result 10001 or shows a rate
 * dialog. Opening a sub-screen also requests an interstitial, Facebook first with AdMob as
 * fallback, and onResume closes the screen unless this app is the default input method.
 */
package org.draterio.pckeyboard.augsactivities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.veltavel.keyboard.keyboard.emoji.AdIds;

import java.util.List;

import org.draterio.pckeyboard.PrefsUtil;
import org.draterio.pckeyboard.R;

public class AugsMainSettingsActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    ImageView backButton;
    Button themeButton;
    RelativeLayout languageRow, stringsRow;
    Button rateButton;

    ToggleButton vibrateToggle, soundToggle, popupToggle;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Key of a flag read in onCreate with default true. This class only reads it, and while it
     * reads true the not-yet-rated dialog branch in onClick is skipped.
     */
    private String firstTimeKey = "FIRST_TIME_SP";
    private boolean firstTime;
    private boolean rated;
    /**
     * These defaults hold only until onCreate overwrites them from preferences. bindViews reads
     * them, so it must run after that.
     */
    Boolean popupOn = true, vibrateOn = true, soundOn = true;

    /*SPStringConstants*/
    private String rateClickKey = "RATE_CLICK_SP";
    /**
     * Counts theme-button clicks made after the user has rated, persisted under rateClickKey.
     * onClick shows how it wraps.
     */
    private int rateClickCount = 0;

    private String ratedKey = "RATED_SP";
    /**
     * Set when the rate dialog is built and never cleared in this class. Being static, it blocks
     * both dialog branches for as long as the process lives, even across new instances of this
     * screen.
     */
    public static boolean rateDialogShown;

    /**
     * Used as the focus target when the soft keyboard is forced open, and as the source of the
     * window token when hiding it.
     */
    EditText inputField;

    // Failed loads in the current interstitial round, so that each network is tried once a round.
    // The round ends, and the count starts again, when one shows or both have failed.
    private int interstitialFailures;

    /**
     * Each toggle is set from the loaded flag before its change listener is attached. This first
     * setChecked therefore does not reach onCheckedChanged and write back.
     */
    private void bindViews() {
        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        vibrateToggle = findViewById(R.id.vibrate_toggle);
        soundToggle = findViewById(R.id.sound_toggle);
        popupToggle = findViewById(R.id.popup_toggle);

        Log.v("CHECK_TEST", "vibrationOn = " + vibrateOn);

        if (vibrateOn) {
            vibrateToggle.setChecked(true);
        } else {
            vibrateToggle.setChecked(false);
        }

        if (soundOn) {
            soundToggle.setChecked(true);
        } else {
            soundToggle.setChecked(false);
        }

        if (popupOn) {
            popupToggle.setChecked(true);
        } else {
            popupToggle.setChecked(false);
        }

        vibrateToggle.setOnCheckedChangeListener(this);
        soundToggle.setOnCheckedChangeListener(this);
        popupToggle.setOnCheckedChangeListener(this);

        themeButton = findViewById(R.id.theme_button);
        themeButton.setOnClickListener(this);

        languageRow = findViewById(R.id.languages_row);
        languageRow.setOnClickListener(this);
        stringsRow = findViewById(R.id.strings_row);
        stringsRow.setOnClickListener(this);
        rateButton = findViewById(R.id.rate_button);
        rateButton.setOnClickListener(this);
    }
    /**
     * Builds a borderless dialog with a transparent background from dialog_rate_ask, with two
     * buttons. The shown flag is set before anything else, so a dialog dismissed without a choice
     * is still not offered again from onClick.
     */
    private void showRateDialog() {

        rateDialogShown = true;

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_rate_ask);

        TextView tv = dialog.findViewById(R.id.text_view_rate_question);
        tv.setText(getString(R.string.rate_app_question));
        Button dialogLeft = dialog.findViewById(R.id.left_button);
        dialogLeft.setBackgroundResource(R.color.rate_dialog_green);

        dialogLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The rated flag is stored before the store is looked up, so it is saved even when
                // nothing can open the link. This instance's rated field keeps its old value until
                // the next onCreate.
                prefsEditor.putBoolean(ratedKey, true);
                PrefsUtil.save(prefsEditor);
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
                // queryIntentActivities lists the activities able to handle the market URI. With
                // none, the dialog stays open and a toast is shown instead.
                if (getPackageManager().queryIntentActivities(marketIntent, 0).size() > 0) {
                    dialog.dismiss();
                    // Request code 1234 makes onActivityResult open theme selection once the user
                    // returns from the store.
                    startActivityForResult(marketIntent, 1234);
                } else {
                    Toast.makeText(getApplicationContext(), "Rate not available.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button dialogRight = dialog.findViewById(R.id.right_button);
        dialogRight.setBackgroundResource(R.color.rate_dialog_bg);

        dialogRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Declining still leads to theme selection under request 10001, like the theme
                // button's normal path, but no interstitial is requested.
                startActivityForResult(new Intent(AugsMainSettingsActivity.this, AugsThemeSelectionActivity.class), 10001);
            }
        });
        dialog.show();
    }

    /**
     * When this load fails, the Facebook interstitial is tried, and that one's error calls back
     * here. Each network is tried once a round. Exceptions are dropped.
     */
    public void loadAdmobInterstitial(final Context context, String adUnitId) {
        try {
            AdRequest adRequest =
                    new AdRequest.Builder()
                            .build();

            final com.google.android.gms.ads.InterstitialAd interstitial = new com.google.android.gms.ads.InterstitialAd(context);
            interstitial.setAdUnitId(adUnitId);
            interstitial.loadAd(adRequest);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdLoaded() {
                    interstitialFailures = 0;
                    interstitial.show();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Trace: a round starts at 0 and a Facebook error makes the count 1, then
                    // calls here. This failure makes it 2, so the chain stops and the count
                    // returns to 0 for the next round.
                    if (++interstitialFailures < 2) showFacebookInterstitial(context);
                    else interstitialFailures = 0;
                }

            });
        } catch (Exception e) {
        }
    }

    public void showFacebookInterstitial(final Context context) {
        try {
            final com.facebook.ads.InterstitialAd interstitialAd = new com.facebook.ads.InterstitialAd(context,
                    AdIds.facebookInterstitialPlacement.trim());
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // A first Facebook error (count 0 to 1) tries AdMob. A Facebook error that
                    // follows an AdMob failure makes the count 2 and ends the round.
                    if (++interstitialFailures < 2) loadAdmobInterstitial(context, AdIds.adMobInterstitialUnit);
                    else interstitialFailures = 0;
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    interstitialFailures = 0;
                    interstitialAd.show();
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });

            interstitialAd.loadAd();
        } catch (Exception e) {
        }
    }

    public boolean isInputMethodDefault() {
        // Looks up the default input method id in secure settings and checks whether the enabled
        // input method with that id comes from this app's package. The result is false when no
        // enabled entry matches.
        boolean isDefault = false;
        final InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        final List<InputMethodInfo> ims = imeManager.getEnabledInputMethodList();

        int n = ims.size();
        for (int i = 0; i < n; i++) {
            InputMethodInfo im = ims.get(i);
            if (im.getId().equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD))) {
                isDefault = im.getPackageName().equals(getPackageName());
            }
        }
        return isDefault;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10001) {
            // Theme selection returns RESULT_OK after a pick. The input field then takes focus and
            // the soft keyboard is forced open.
            if (resultCode == RESULT_OK) {
                inputField.requestFocus();
                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        } else if (requestCode == 1234) {
            startActivityForResult(new Intent(AugsMainSettingsActivity.this, AugsThemeSelectionActivity.class), 10001);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Each toggle writes its own current state under its key and saves at once, so leaving the
     * screen needs no separate save step.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {
            case R.id.vibrate_toggle:
                prefsEditor.putBoolean("vibrate_on", vibrateToggle.isChecked());
                Log.v("CHECK_TEST", "check = " + vibrateToggle.isChecked());
                PrefsUtil.save(prefsEditor);
                break;
            case R.id.sound_toggle:
                prefsEditor.putBoolean("sound_on", soundToggle.isChecked());
                Log.v("CHECK_TEST", "check = " + soundToggle.isChecked());
                PrefsUtil.save(prefsEditor);
                break;
            case R.id.popup_toggle:
                prefsEditor.putBoolean("popup_on", popupToggle.isChecked());
                Log.v("CHECK_TEST", "check = " + popupToggle.isChecked());
                PrefsUtil.save(prefsEditor);
                break;
        }
        // This runs after every toggle change, whichever toggle changed, and keeps the soft
        // keyboard closed.
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_button:
                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                finish();
                break;

            case R.id.languages_row:
                startActivity(new Intent(AugsMainSettingsActivity.this, AugsLanguageSelectionActivity.class));
                // The ad request is made after the sub-screen is started, still with this activity
                // as the ad context.
                showFacebookInterstitial(AugsMainSettingsActivity.this);
                break;

            case R.id.strings_row:
                startActivity(new Intent(AugsMainSettingsActivity.this, StringsForNumbersActivity.class));
                showFacebookInterstitial(AugsMainSettingsActivity.this);
                break;

            // The rate button does not open the rate dialog here. Like the back button, it hides
            // the keyboard and closes the screen.
            case R.id.rate_button:
                final InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                finish();
                break;

            case R.id.theme_button:
                Log.v("RATE_TEST", "first = " + firstTime + ", rated = " + rated + ", shown = " + rateDialogShown + ", rateClick = " + rateClickCount);
                // After rating, every theme click counts up and is saved. Trace: stored 9 becomes
                // 10, and the branch below shows the dialog and resets the count to 0. Once the
                // dialog has been shown, the count runs on to 11 and wraps to 0 here.
                if (rated) {
                    rateClickCount += 1;
                    if (rateClickCount > 10) {
                        rateClickCount = 0;
                    }
                    prefsEditor.putInt(rateClickKey, rateClickCount);
                    PrefsUtil.save(prefsEditor);

                }
                // The not-rated path shows the dialog only when the first-time flag reads false
                // and the dialog has not yet been shown in this process.
                if (!firstTime && !rated && !rateDialogShown) {
                    showRateDialog();
                } else if (rated && !rateDialogShown && rateClickCount == 10) {
                    rateClickCount = 0;
                    prefsEditor.putInt(rateClickKey, rateClickCount);
                    PrefsUtil.save(prefsEditor);
                    showRateDialog();
                } else {
                    // The default path opens theme selection expecting result 10001, then requests
                    // an interstitial.
                    startActivityForResult(new Intent(AugsMainSettingsActivity.this, AugsThemeSelectionActivity.class), 10001);
                    showFacebookInterstitial(AugsMainSettingsActivity.this);
                }
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_augs_main_settings);

        // Looked up first, because the handlers, onPause and onActivityResult all use it.
        inputField = findViewById(R.id.input_field);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();

        // Each flag defaults to true when its key is absent.
        vibrateOn = prefs.getBoolean("vibrate_on", true);
        soundOn = prefs.getBoolean("sound_on", true);
        popupOn = prefs.getBoolean("popup_on", true);

        bindViews();

        // Writes the toggle states straight back. They mirror the values just read, so a missing
        // key is stored as true and all three keys exist afterwards.
        prefsEditor.putBoolean("vibrate_on", vibrateToggle.isChecked());
        prefsEditor.putBoolean("sound_on", soundToggle.isChecked());
        prefsEditor.putBoolean("popup_on", popupToggle.isChecked());
        PrefsUtil.save(prefsEditor);

        Log.v("SETTINGS_KB", vibrateOn.toString() + soundOn.toString() + popupOn.toString());

        /*RATE DIALOG*/
        firstTime = prefs.getBoolean(firstTimeKey, true);
        // The rate state is read last and used only by the theme-button path in onClick.
        rated = prefs.getBoolean(ratedKey, false);
        rateClickCount = prefs.getInt(rateClickKey, 0);

    }

    @Override
    public void onPause() {

        // Closes the soft keyboard before the screen leaves the foreground.
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        // The screen stays open only while this app is the default keyboard, and the check runs on
        // every return to the foreground.
        if (!isInputMethodDefault()) {
            finish();
        }
    }
}
