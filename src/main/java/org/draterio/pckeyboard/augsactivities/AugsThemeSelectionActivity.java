/*
 * Shows the keyboard themes in a list and stores the chosen index as a string under
 * "pref_keyboard_layout". onCreate reads the stored index into the static currentTheme, builds the
 * list from it and creates the editor that the click handlers write through. A pick saves the
 * index, returns RESULT_OK to the caller and closes the screen. A banner is requested into
 * banner_container on create, Facebook first with AdMob as fallback, with both sharing
 * bannerFailures.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.veltavel.keyboard.keyboard.emoji.AdIds;

import java.util.List;

import org.draterio.pckeyboard.augsadapters.ThemeAdapter;
import org.draterio.pckeyboard.PrefsUtil;
import org.draterio.pckeyboard.R;

public class AugsThemeSelectionActivity extends Activity implements View.OnClickListener, ThemeAdapter.OnItemClickListener {

    RecyclerView themeList;
    ImageView backButton;
    ThemeAdapter themeAdapter;

    /**
     * Index of the selected theme. Being static, its last value stays readable after this screen
     * closes.
     */
    public static int currentTheme;
    SharedPreferences.Editor prefsEditor;
    // Failed banner loads, so that each network is tried once.
    private int bannerFailures;

    /**
     * The banner view is added to the layout before the load result is known. A failure falls back
     * to the Facebook banner, whose error calls back here; each network is tried once, so the
     * layout holds at most one view of each.
     */
    public void loadAdmobBanner(final RelativeLayout layout, final Context context, String adUnitId) {
        // The banner is created and its load started before the listener is set.
        final com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(context);
        adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        adView.setAdUnitId(adUnitId);

        AdRequest request = new AdRequest.Builder().build();

        adView.loadAd(request);

        layout.addView(adView);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                // Trace: a Facebook error made the count 1 and called here. This failure makes it
                // 2, so Facebook is not asked again.
                if (++bannerFailures < 2) loadFacebookBanner(layout, context);
            }

            @Override
            public void onAdLoaded() {
                // The container is made visible only from a load callback. While loads fail, it
                // keeps the visibility its layout gives it.
                layout.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
    }

    public void loadFacebookBanner(final RelativeLayout layout, final Context context) {
        // Unlike the AdMob path, creating, adding and loading the view are wrapped here, so any
        // exception leaves the screen without a banner.
        try {
            final AdView adView = new AdView(context, AdIds.facebookBannerPlacement.trim(), AdSize.BANNER_HEIGHT_50);
            layout.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, com.facebook.ads.AdError adError) {
                    // From onCreate the count starts at 0, so the first Facebook error makes it 1
                    // and AdMob gets one try.
                    if (++bannerFailures < 2) loadAdmobBanner(layout, context, AdIds.adMobBannerUnit);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    layout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            adView.loadAd();
        } catch (Exception e) {
        }
    }

    public boolean isInputMethodDefault() {
        // The result is true only when the enabled input method whose id equals the
        // secure-settings default comes from this app's package.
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
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {

        // Any click saves the current theme and closes the screen.
        // The theme is stored as a string to match the Integer.valueOf read in onCreate.
        prefsEditor.putString("pref_keyboard_layout", String.valueOf(currentTheme));
        PrefsUtil.save(prefsEditor);
        Intent i = new Intent(this, AugsMainSettingsActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_augs_theme_selection);

        // findViewById's result is inferred as the RelativeLayout this method takes, so
        // banner_container must be one.
        loadFacebookBanner(findViewById(R.id.banner_container), this);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The stored value must be a decimal string, which both click handlers write;
        // Integer.valueOf throws on anything else. An absent key gives theme 0.
        currentTheme = Integer.valueOf(sharedPreferences.getString("pref_keyboard_layout", "0"));
        Log.v("THEME_TEST", "current theme = " + currentTheme);

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Created before the list is wired, and both click handlers rely on it being set.
        prefsEditor = sharedPreferences.edit();

        themeList = findViewById(R.id.theme_list);
        themeAdapter = new ThemeAdapter(this, this, currentTheme);
        themeList.setAdapter(themeAdapter);
        themeList.setHasFixedSize(true);
        themeList.setItemAnimator(new DefaultItemAnimator());
        themeList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The starting index is passed both to the constructor and to this call.
        themeAdapter.setSelectedTheme(currentTheme);



    }

    @Override
    public void onItemClick(View view, int position) {

        // The row position is used as the theme index, so tapping the third row stores "2".
        themeAdapter.setSelectedTheme(position);
        currentTheme = position;
        Log.e("currentTheme",""+currentTheme);
        prefsEditor.putString("pref_keyboard_layout", String.valueOf(currentTheme));
        PrefsUtil.save(prefsEditor);

        Intent i = new Intent(this, AugsMainSettingsActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // AugsMainSettingsActivity checks for RESULT_OK on request 10001 before focusing its field
        // and forcing the soft keyboard open.
        setResult(Activity.RESULT_OK, i);

        finish();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen stays open only while this app is the default keyboard.
        if (!isInputMethodDefault()) {
            finish();
        }
    }
}
