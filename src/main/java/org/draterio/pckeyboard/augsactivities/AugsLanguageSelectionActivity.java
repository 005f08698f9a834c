/*
 * Lets the user tick which keyboard languages to use and stores the ticked codes as one
 * comma-separated string under "selected_languages". onCreate reads that string, derives a
 * two-letter code from each entry of the full language array, and fills the static
 * checkedLanguages map and selectedCount before setupViews builds the list and the save handler.
 * The save handler later walks the same array and map to rebuild the string. Saving closes the
 * screen and requests a Facebook interstitial that falls back to AdMob, with both listeners
 * sharing interstitialFailures. onResume closes the screen whenever this app is not the default
 * input method.
 */
package org.draterio.pckeyboard.augsactivities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.veltavel.keyboard.keyboard.emoji.AdIds;

import java.util.HashMap;

import org.draterio.pckeyboard.PrefsUtil;
import org.draterio.pckeyboard.R;
import org.draterio.pckeyboard.augsadapters.LanguageAdapter;

public class AugsLanguageSelectionActivity extends Activity {

    /**
     * Comma-terminated list of ticked codes built by the save handler, in the form "de,fr,". It
     * becomes null when nothing is ticked. Being static, it is shared by every instance of the
     * screen.
     */
    public static String selectedLanguages;

    /**
     * Maps each two-letter code to its ticked state. onCreate replaces it with a new map each
     * time. The save loop looks it up with codes taken from languageEntries in array order.
     */
    public static HashMap<String, Boolean> checkedLanguages;

    /**
     * Number of codes found in the saved string when onCreate last ran; in this class it is only
     * set there.
     */
    public static int selectedCount;
    public static String savedLanguages;
    LanguageAdapter adapter;
    String[] languageEntries;
    RecyclerView languageList;
    Button saveButton;
    ImageView backButton;
    // Failed interstitial loads, so that each network is tried once.
    private int interstitialFailures;

    /**
     * finding views, initiate adapters and listeners
     */
    private void setupViews() {
        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        languageList = findViewById(R.id.languages_list);
        adapter = new LanguageAdapter(this, getResources().getStringArray(R.array.lang_entries_full));
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        languageList.setAdapter(adapter);
        languageList.setHasFixedSize(true);
        languageList.setLayoutManager(layoutManager);
        languageList.setItemAnimator(new DefaultItemAnimator());

        // Cleared here and again at the start of each save, so a save never appends to the text of
        // an earlier one.
        selectedLanguages = "";
        saveButton = findViewById(R.id.save_languages_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedLanguages = "";
                for (int i = 0; i < checkedLanguages.size(); i++) {
                    // Uses the same code rule as onCreate: the two characters before the last one,
                    // so an entry ending "(de)" gives "de". The bound is the map size while the
                    // index walks languageEntries, so the entries must give distinct codes for the
                    // two sizes to match.
                    final String languageCode = languageEntries[i].substring(languageEntries[i].length() - 3, languageEntries[i].length() - 1);
                    // get returns a Boolean that is unboxed here, so every code reached by the
                    // loop must already be a key in the map.
                    if (checkedLanguages.get(languageCode)) {
                        selectedLanguages = selectedLanguages + languageCode + ",";
                    }
                }

                // With nothing ticked the value becomes null. putString with null removes the key,
                // so the next onCreate reads the default "" and shows nothing ticked.
                if (selectedLanguages.length() < 1) {
                    selectedLanguages = null;
                }


                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AugsLanguageSelectionActivity.this);
                SharedPreferences.Editor prefsEditor = prefs.edit();

                prefsEditor.putString("selected_languages", selectedLanguages);

                PrefsUtil.save(prefsEditor);

                // The screen is asked to finish first. The interstitial request follows, still
                // using this activity as the ad context.
                finish();
                showFacebookInterstitial(AugsLanguageSelectionActivity.this);
            }
        });
    }

    /**
     * When this load fails, the Facebook interstitial is tried, and that one's error calls back
     * here. Each network is tried once. Any exception is dropped and the screen carries on
     * without an ad.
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
                    interstitial.show();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Trace: this call came from a Facebook error, which raised the count to 1. An
                    // AdMob failure raises it to 2, so Facebook is not asked again. The count is
                    // never reset in this class.
                    if (++interstitialFailures < 2) showFacebookInterstitial(context);
                }

            });
        } catch (Exception e) {
        }
    }

    /**
     * show Facebook interstitial ad
     */
    public void showFacebookInterstitial(final Context context) {
        try {
            final com.facebook.ads.InterstitialAd interstitialAd = new com.facebook.ads.InterstitialAd(context,
                    AdIds.facebookInterstitialPlacement.trim());
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // From the save click the count starts at 0, so the first Facebook error makes
                    // it 1 and AdMob gets one try.
                    if (++interstitialFailures < 2) loadAdmobInterstitial(context, AdIds.adMobInterstitialUnit);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // The ad is shown as soon as it has loaded, with no further step.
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

    /**
     * check whether this keyboard is the current default input method
     */
    public boolean isInputMethodDefault() {
        // Reads the system default input method id from secure settings, then finds the enabled
        // input method with that id. The result is whether that input method belongs to this app's
        // package. If the default is not among the enabled ones, the result stays false.
        boolean isDefault = false;
        final InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        final java.util.List<InputMethodInfo> ims = imeManager.getEnabledInputMethodList();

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
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_augs_language_selection);

        // An absent key yields "", so nothing starts ticked. A code counts as ticked if it occurs
        // anywhere in the saved string; the commas are not checked.
        savedLanguages = PreferenceManager.getDefaultSharedPreferences(this).getString("selected_languages", "");

        languageEntries = getResources().getStringArray(R.array.lang_entries_full);

        // The map and count are rebuilt here, before setupViews runs, because the save handler it
        // installs reads this map.
        checkedLanguages = new HashMap<>();
        selectedCount = 0;

        for (int i = 0; i < languageEntries.length; i++) {
            // For an entry ending "(fr)", length-3 to length-1 selects "fr". Every entry needs at
            // least three characters or substring throws.
            String languageCode = languageEntries[i].substring(languageEntries[i].length() - 3, languageEntries[i].length() - 1);
            boolean checked = savedLanguages.contains(languageCode);
            checkedLanguages.put(languageCode, checked);

            if (checked) {
                selectedCount++;
            }
        }

        setupViews();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The screen only stays open while this app is the default keyboard. The check also runs
        // on the first onResume after onCreate, so the screen can close right after opening.
        if (!isInputMethodDefault()) {
            finish();
        }
    }


}
