/*
 * Runs the keyboard's setup screen. It walks the user through three steps in order: enabling this
 * package's input method, making it the default, and then opening its settings. It also shows a
 * banner and an interstitial that alternate between the Facebook and AdMob networks.
 * updateInputMethodState reads the system's enabled and default input methods into two flags, and
 * updateButtons turns them into which rows are clickable and which icons they show. The state is
 * refreshed on create, on resume, on a picker click, and once the picker's window hands focus
 * back. Each ad loader calls the other network's loader on failure, sharing a failure counter per
 * ad kind.
 */
package com.veltavel.keyboard.keyboard.emoji;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.List;

import org.draterio.pckeyboard.augsactivities.AugsMainSettingsActivity;
import org.draterio.pckeyboard.SharedPreferencesCompat;
import org.draterio.pckeyboard.augsservices.ImeLaunchService;

/**
 * Acts as the click listener for all four rows and dispatches on the clicked view's id.
 */
public class AugsMain extends Activity implements View.OnClickListener{

    /**
     * Step 1 opens system input method settings, step 2 opens the input method picker, and the
     * settings row opens the settings screen; each row's icon is set to done, enter or unfilled.
     */
    RelativeLayout step1Layout, step2Layout, settingsLayout, helpLayout;
    TextView step1Label, step2Label, settingsLabel;
    ImageView step1Icon, step2Icon, settingsIcon;

    /**
     * Written only by updateInputMethodState and resetFlags; read by updateButtons and by onCreate
     * to decide on the first-time dialog.
     */
    private boolean isEnabledInputMethod, isDefaultInputMethod;
    /**
     * Set by onBackPressed; onResume finishes the activity when it sees it set.
     */
    private boolean backPressed;

    public static boolean settingsOpened;
    /**
     * 0 when idle, 1 after the picker is shown, 2 after the next focus change; the change after
     * that refreshes the state and sets it back to 0.
     */
    private int pickerState;

    /**
     * Set to the library's shared instance in initImageLoader.
     */
    ImageLoader imageLoader;

    // Failed loads in the current round, so that each network is tried once a round. Banners load
    // once a screen; an interstitial round ends, and its count starts again, when one shows or
    // both have failed.
    private int bannerFailures, interstitialFailures;

    /**
     * Both flags are cleared and then rebuilt from the enabled list. Any entry from this package
     * marks enabled, and the entry whose id equals the default input method setting decides
     * default. Example: if the default id belongs to another package, default stays false even
     * though this package is enabled. If the default is not among the enabled entries, default
     * stays false.
     */
    private void updateInputMethodState() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        List<InputMethodInfo> infos = imm.getEnabledInputMethodList();
        isEnabledInputMethod = false;
        isDefaultInputMethod = false;
        for (int i = 0, size = infos.size(); i < size; ++i) {
            InputMethodInfo imi = infos.get(i);
            if (imi.getPackageName().equals(getPackageName())) isEnabledInputMethod = true;
            // The setting is read again for each entry; only the entry that matches changes
            // isDefaultInputMethod.
            if (imi.getId().equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD))) {
                if (imi.getPackageName().equals(getPackageName())) isDefaultInputMethod = true;
                else isDefaultInputMethod = false;
            }
        }
        updateButtons();
    }

    /**
     * Keeps the step order. A later row is clickable only when the step before it is done, and a
     * done step is no longer clickable.
     */
    private void updateButtons() {
        if (isEnabledInputMethod) {
            step1Layout.setClickable(false);
            step1Icon.setImageResource(R.drawable.btn_done);

        } else {
            step1Layout.setClickable(true);
            step1Icon.setImageResource(R.drawable.btn_enter);
            step2Layout.setClickable(false);
            step2Icon.setImageResource(R.drawable.btn_unfilled);
            settingsLayout.setClickable(false);
            settingsIcon.setImageResource(R.drawable.btn_unfilled);
            // Returns early so step 2 and settings stay locked while the keyboard is not enabled.
            return;
        }

        // Reached only with the keyboard enabled; the default flag then unlocks either step 2 or
        // the settings row.
        if (isDefaultInputMethod) {
            step2Layout.setClickable(false);
            step2Icon.setImageResource(R.drawable.btn_done);
            settingsLayout.setClickable(true);
            settingsIcon.setImageResource(R.drawable.btn_enter);
        } else {
            step2Layout.setClickable(true);
            step2Icon.setImageResource(R.drawable.btn_enter);
            settingsLayout.setClickable(false);
            settingsIcon.setImageResource(R.drawable.btn_unfilled);
        }
    }

    /**
     * Configures the shared loader to cache in memory through weak references, stretch images to
     * the exact target size and decode them as RGB_565.
     */
    private void initImageLoader() {
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(this);
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
        options.cacheInMemory();
        options.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
        options.bitmapConfig(Bitmap.Config.RGB_565);
        configBuilder.defaultDisplayImageOptions(options.build());
        configBuilder.memoryCache(new WeakMemoryCache());
        ImageLoaderConfiguration config = configBuilder.build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    /**
     * Clears both flags before the first state read in onCreate.
     */
    private void resetFlags() {
        isEnabledInputMethod = false;
        isDefaultInputMethod = false;
    }

    /**
     * Makes this activity the listener for the four rows, and looks up the three labels and the
     * three icons that updateButtons swaps.
     */
    private void bindViews(){
        step1Layout = findViewById(R.id.enable_keyboard_layout_id);
        step1Layout.setOnClickListener(this);
        step2Layout = findViewById(R.id.set_keyboard_layout_id);
        step2Layout.setOnClickListener(this);
        settingsLayout = findViewById(R.id.augs_settings_layout_id);
        settingsLayout.setOnClickListener(this);
        helpLayout = findViewById(R.id.help_layout_id);
        helpLayout.setOnClickListener(this);
        step1Label = findViewById(R.id.enable_keyboard_label_id);
        step2Label = findViewById(R.id.step2_label_id);
        settingsLabel = findViewById(R.id.settings_label_id);
        step1Icon = findViewById(R.id.step1_icon_id);
        step2Icon = findViewById(R.id.step2_icon_id);
        settingsIcon = findViewById(R.id.settings_icon_id);
    }

    /**
     * dialogType 0 shows the first-time text and 1 the tips, with the speakUp string joined
     * between the parts; any other value leaves the layout's own text.
     */
    private void showInstructionDialog(int dialogType){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets only the shapes of the dialog layout show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_instructions);

        TextView messageTitle = dialog.findViewById(R.id.messageTitle_id);
        TextView messageBody = dialog.findViewById(R.id.messageBody_id);


        if(dialogType==0) {
            messageTitle.setText(getString(R.string.dialogFisrtTimeTitle));
            messageBody.setText(getString(R.string.speakUp)+getString(R.string.dialogFirstTimeBody));
        }
        else if(dialogType==1) {
            messageTitle.setText(getString(R.string.tipsAndTricks));
            messageBody.setText(getString(R.string.trick1) + getString(R.string.speakUp) + getString(R.string.trick2) + getString(R.string.speakUp) + getString(R.string.trick3));
        }

        Button okButton = dialog.findViewById(R.id.okButton_id);
        okButton.setBackgroundResource(R.drawable.li_blue_action);
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    // Falls back to the Facebook banner when the AdMob banner fails to load.
    public void loadGoogleBanner(final RelativeLayout layout, final Context context, String adUnit){
        // Each call adds another view to the layout: at most one per network, as each is tried once.
        final com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(context);
        adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        adView.setAdUnitId(adUnit);
        adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        // The view is added right away, but the layout is made visible only once a banner loads.
        layout.addView(adView);

        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                layout.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // Pre-increment: the first failure on this screen (count 1) hands off to Facebook,
                // and the second (count 2) ends the chain. The counter is never reset here.
                if (++bannerFailures < 2) loadFacebookBanner(layout, context);
            }
        });
    }

    // Falls back to the Facebook interstitial when the AdMob interstitial fails to load.
    public void loadGoogleInterstitial(final Context context, String adUnit){
        try {
            final com.google.android.gms.ads.AdRequest request = new com.google.android.gms.ads.AdRequest.Builder().build();
            final com.google.android.gms.ads.InterstitialAd interstitial = new com.google.android.gms.ads.InterstitialAd(context);
            interstitial.setAdUnitId(adUnit);
            interstitial.loadAd(request);
            interstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    // A loaded ad ends the round, so the counter goes back to 0 and the next
                    // interstitial gets a fresh fallback.
                    interstitialFailures = 0;
                    // Shown as soon as it loads, whatever screen is in front by then.
                    interstitial.show();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    // The first failure (count 1) tries Facebook; the second (count 2) resets the
                    // counter to 0 and stops.
                    if (++interstitialFailures < 2) loadFacebookInterstitial(context);
                    else interstitialFailures = 0;
                }

                @Override
                public void onAdClosed() {
                }
            });

        }catch(Exception e){

        }
    }

    // Falls back to the AdMob banner when the Facebook banner fails to load.
    public void loadFacebookBanner(final RelativeLayout layout, final Context context){
        try {
            // The placement id is trimmed of surrounding whitespace before it is used.
            AdView adView = new AdView(context, AdIds.facebookBannerPlacement.trim(), AdSize.BANNER_HEIGHT_50);
            layout.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Same count as loadGoogleBanner, so the AdMob banner is tried only if this is
                    // the screen's first banner failure.
                    if (++bannerFailures < 2) loadGoogleBanner(layout, context, AdIds.adMobBannerUnit);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Reveals the banner layout only on success, so a screen where both networks
                    // fail keeps it as the layout left it.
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
        }catch(Exception e){

        }
    }

    // Falls back to the AdMob interstitial when the Facebook interstitial fails to load.
    public void loadFacebookInterstitial(final Context context){
        try {
            // The placement id is trimmed here too, as in loadFacebookBanner.
            final InterstitialAd interstitial = new InterstitialAd(context, AdIds.facebookInterstitialPlacement.trim());
            InterstitialAdListener listener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Count 1 falls back to AdMob; count 2 resets to 0 so the next round starts
                    // with a fresh count.
                    if (++interstitialFailures < 2) loadGoogleInterstitial(context, AdIds.adMobInterstitialUnit);
                    else interstitialFailures = 0;
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // A load resets the counter and shows the ad at once, as in the AdMob
                    // interstitial.
                    interstitialFailures = 0;
                    interstitial.show();
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            };
            interstitial.setAdListener(listener);
            interstitial.loadAd();
        }catch(Exception e){

        }
    }


    @Override
    public void onBackPressed() {
        // Recorded so that onResume finishes the activity if it is resumed again.
        backPressed = true;
        finish();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View view) {
        // The ids match those registered in bindViews; help shows the tips dialog.
        switch (view.getId()){
            case R.id.enable_keyboard_layout_id:
                // Marks the trip to system settings; the next onResume clears it.
                settingsOpened = true;
                startService(new Intent(this, ImeLaunchService.class));
                Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
                startActivity(intent);
                break;

            case R.id.help_layout_id:
                showInstructionDialog(1);
                break;

            case R.id.set_keyboard_layout_id:
                // showInputMethodPicker opens a system dialog; pickerState 1 lets
                // onWindowFocusChanged refresh once that dialog closes.
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showInputMethodPicker();
                    // pickerState is set only when the picker was actually requested; the toast
                    // branch leaves it unchanged.
                    pickerState = 1;
                } else {
                    Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
                }
                // Refreshes right away as well; a choice made in the picker is read later, through
                // onWindowFocusChanged.
                updateInputMethodState();
                break;

            case R.id.augs_settings_layout_id:
                // Opens the settings screen and starts an interstitial round with Facebook; the ad
                // shows over whatever is in front once it loads.
                startActivity(new Intent(AugsMain.this, AugsMainSettingsActivity.class));
                loadFacebookInterstitial(this);
                break;


        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_augs_main);

        RelativeLayout adBannerLayout = findViewById(R.id.ad_banner_layout_id);
        // The banner chain starts with Facebook before the step rows are bound.
        loadFacebookBanner(adBannerLayout, this);

        // Views are bound before updateInputMethodState because updateButtons writes to them.
        bindViews();
        resetFlags();
        updateInputMethodState();

        initImageLoader();
        pickerState=0;
        backPressed=false;

        // The first-time instructions appear only while the keyboard is not yet enabled.
        if(!isEnabledInputMethod) showInstructionDialog(0);

    }

    @Override
    public void onDestroy() {
        // Clears the settings activity's static rateDialogShown flag, then stores FIRST_TIME_SP as
        // false in the default preferences.
        AugsMainSettingsActivity.rateDialogShown = false;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("FIRST_TIME_SP", false);
        SharedPreferencesCompat.apply(editor);

        Log.v("TEST_TEST_TEST", "ON DESTROY");
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();

        // After a back press, a resume finishes the activity, but the rest of the method still
        // runs.
        if(backPressed) finish();
        // Returning from system settings or the picker, the enabled or default flag may have
        // changed.
        updateInputMethodState();
        if(settingsOpened){
            settingsOpened = false;
        }
    }

    // The input method picker takes the focus; refresh the state once it is closed.
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Counts focus changes without checking hasFocus: the first change after the picker opens
        // moves to 2, and the second one refreshes the state.
        if (pickerState==1) {
            pickerState=2;
        }
        else if (pickerState==2){
            updateInputMethodState();
            pickerState=0;
        }
    }
}
