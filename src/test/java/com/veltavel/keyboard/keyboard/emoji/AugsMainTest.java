/*
 * Robolectric tests for AugsMain, the three-step setup screen. Each test sets keyboard state
 * through Host.keyboard before opening the activity with open(), which also drains the main looper
 * so queued ad answers and dialogs appear. Ad outcomes are read back as counts of "Ads" log lines
 * through Host.adLogs. Tests that blank AdIds rely on the @After hook to put the ids back. Static
 * fields such as AugsMain.settingsOpened and AugsMainSettingsActivity.rateDialogShown keep their
 * values across screens within the process.
 */
package com.veltavel.keyboard.keyboard.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.draterio.pckeyboard.Host;
import org.draterio.pckeyboard.augsactivities.AugsMainSettingsActivity;
import org.draterio.pckeyboard.augsservices.ImeLaunchService;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AugsMainTest {

    /**
     * JUnit runs this after every test, failed ones included, so ids blanked by
     * eachNetworkFallsBackToTheOtherOnError do not carry into later tests.
     */
    @After
    public void restoreAdIds() {
        Host.restoreAdIds();
    }

    /**
     * setup() drives the activity through create, start, resume and visible; idling afterwards
     * runs the posted ad answers so banners and dialogs have settled before any assertion.
     */
    private static ActivityController<AugsMain> open() {
        ActivityController<AugsMain> controller = Robolectric.buildActivity(AugsMain.class).setup();
        Host.idle();
        return controller;
    }

    /**
     * Gives the resource id that the ImageView's current drawable was created from, so icons are
     * compared as R.drawable ids rather than as pixels.
     */
    private static int icon(AugsMain main, int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Checks one step row: whether its layout takes clicks and which icon it shows. The current
     * step shows btn_enter, finished steps show btn_done and locked steps show btn_unfilled, as
     * stepsUnlockInOrder traces.
     */
    private static void assertStep(AugsMain main, int layout, int icon, boolean clickable, int drawable) {
        assertEquals(clickable, main.findViewById(layout).isClickable());
        assertEquals(drawable, icon(main, icon));
    }

    @Test
    public void startShowsThreeStepsBannerAndFirstRunDialog() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Augsapp);
        // The application exists before any activity is built, so the SDK initialisation line is
        // already logged, and exactly once.
        assertEquals(1, Host.adLogs("Mobile ads initialised"));
        AugsMain main = open().get();
        assertEquals("Step 1: enable the keyboard", ((TextView) main.findViewById(R.id.enable_keyboard_label_id)).getText().toString());
        assertEquals("Step 2: make it your default", ((TextView) main.findViewById(R.id.step2_label_id)).getText().toString());
        assertEquals("Step 3: settings", ((TextView) main.findViewById(R.id.settings_label_id)).getText().toString());
        RelativeLayout banner = main.findViewById(R.id.ad_banner_layout_id);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The Facebook banner sits at child index 0; the fallback test finds the AdMob banner at
        // index 1 instead.
        assertTrue(banner.getChildAt(0) instanceof com.facebook.ads.AdView);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No keyboard state is set in this test, and the first-run dialog is expected to be the
        // latest dialog shown.
        assertEquals(main.getString(R.string.dialogFisrtTimeTitle), ((TextView) dialog.findViewById(R.id.messageTitle_id)).getText().toString());
    }

    @Test
    public void stepsUnlockInOrder() {
        Host.keyboard(false, true); // a default that is not enabled counts as not default
        AugsMain main = open().get();
        assertStep(main, R.id.enable_keyboard_layout_id, R.id.step1_icon_id, true, R.drawable.btn_enter);
        assertStep(main, R.id.set_keyboard_layout_id, R.id.step2_icon_id, false, R.drawable.btn_unfilled);
        assertStep(main, R.id.augs_settings_layout_id, R.id.settings_icon_id, false, R.drawable.btn_unfilled);

        Host.keyboard(true, false);
        // Counting the dialogs shown before opening lets the next assertion prove that this
        // opening added none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        main = open().get();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // no first-run dialog once enabled
        assertStep(main, R.id.enable_keyboard_layout_id, R.id.step1_icon_id, false, R.drawable.btn_done);
        assertStep(main, R.id.set_keyboard_layout_id, R.id.step2_icon_id, true, R.drawable.btn_enter);
        assertStep(main, R.id.augs_settings_layout_id, R.id.settings_icon_id, false, R.drawable.btn_unfilled);

        // Enabled and default: step 2 turns done and step 3 becomes the current, clickable step.
        Host.keyboard(true, true);
        main = open().get();
        assertStep(main, R.id.set_keyboard_layout_id, R.id.step2_icon_id, false, R.drawable.btn_done);
        assertStep(main, R.id.augs_settings_layout_id, R.id.settings_icon_id, true, R.drawable.btn_enter);
    }

    @Test
    public void step1OpensInputMethodSettingsAndServiceReturnsOnceEnabled() throws Exception {
        AugsMain main = open().get();
        // One tap both opens the system input-method settings and starts ImeLaunchService; the
        // test later runs that service by hand with the captured intent.
        main.findViewById(R.id.enable_keyboard_layout_id).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(ImeLaunchService.class.getName(), service.getComponent().getClassName());

        // settingsOpened stays false after a resume and turns true only once the service has
        // relaunched AugsMain.
        main.onResume();
        assertFalse(AugsMain.settingsOpened);
        Host.keyboard(true, false);
        // startCommand(0, 1) passes no flags and start id 1; the keyboard is enabled first so the
        // service finds it enabled.
        ImeLaunchService launcher = Robolectric.buildService(ImeLaunchService.class, service).create().startCommand(0, 1).get();
        Intent started = null;
        // The relaunch is not a looper task that idle() could drain, so the loop polls every 20
        // ms, 100 times, about two seconds in all.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(20);
            started = shadowOf(launcher).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(AugsMain.class.getName(), started.getComponent().getClassName());
        // An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK, because a
        // service has no task of its own.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(AugsMain.settingsOpened);
    }

    @Test
    public void step2RefreshesAfterThePickerCloses() {
        Host.keyboard(true, false);
        ActivityController<AugsMain> controller = open();
        AugsMain main = controller.get();
        main.findViewById(R.id.set_keyboard_layout_id).performClick();
        // Changing the default after the tap stands for the user choosing in the picker. Losing
        // focus must not refresh the icon; regaining focus, when the picker closes, must.
        Host.keyboard(true, true);
        controller.windowFocusChanged(false);
        assertEquals(R.drawable.btn_enter, icon(main, R.id.step2_icon_id));
        controller.windowFocusChanged(true);
        assertEquals(R.drawable.btn_done, icon(main, R.id.step2_icon_id));
        assertTrue(main.findViewById(R.id.augs_settings_layout_id).isClickable());
    }

    @Test
    public void helpShowsTipsUntilOk() {
        AugsMain main = open().get();
        main.findViewById(R.id.help_layout_id).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.tipsAndTricks), ((TextView) dialog.findViewById(R.id.messageTitle_id)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.messageBody_id)).getText().toString().contains(main.getString(R.string.trick3)));
        dialog.findViewById(R.id.okButton_id).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void step3OpensSettingsAndAnInterstitial() {
        Host.keyboard(true, true);
        AugsMain main = open().get();
        main.findViewById(R.id.augs_settings_layout_id).performClick();
        // The interstitial is logged only when its posted answer runs, hence the idle before
        // counting.
        assertEquals(AugsMainSettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Host.idle();
        assertEquals(1, Host.adLogs("Facebook interstitial shown"));
    }

    @Test
    public void eachNetworkFallsBackToTheOtherOnError() {
        // With both Facebook ids blanked, one to a space and one empty, the test expects the AdMob
        // banner at index 1 and the AdMob interstitial.
        AdIds.facebookBannerPlacement = " ";
        AdIds.facebookInterstitialPlacement = "";
        Host.keyboard(true, true);
        AugsMain main = open().get();
        RelativeLayout banner = main.findViewById(R.id.ad_banner_layout_id);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(1) instanceof com.google.android.gms.ads.AdView);
        main.findViewById(R.id.augs_settings_layout_id).performClick();
        Host.idle();
        assertEquals(0, Host.adLogs("Facebook interstitial shown"));
        assertEquals(1, Host.adLogs("AdMob interstitial shown"));

        // Restoring the Facebook id and loading AdMob with an empty unit checks the other
        // direction: an AdMob failure falls back to Facebook.
        AdIds.facebookInterstitialPlacement = "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID";
        main.loadGoogleInterstitial(main, "");
        Host.idle();
        assertEquals(1, Host.adLogs("Facebook interstitial shown"));

        // With every interstitial id and the AdMob banner blank, a loop between the two networks
        // would keep posting tasks; settles(50) shows the queue empties within 50.
        AdIds.facebookInterstitialPlacement = "";
        AdIds.adMobBannerUnit = "";
        AdIds.adMobInterstitialUnit = "";
        main = Robolectric.buildActivity(AugsMain.class).create().get(); // create() leaves the ads' answers queued
        main.findViewById(R.id.augs_settings_layout_id).performClick();
        assertTrue(Host.settles(50)); // both fail: each network is tried once, then no more requests
        // Two children means one view per network and no retry added a third.
        assertEquals(2, ((RelativeLayout) main.findViewById(R.id.ad_banner_layout_id)).getChildCount());
    }

    @Test
    public void leavingStoresNotFirstTimeAndClearsRateFlag() {
        AugsMainSettingsActivity.rateDialogShown = true;
        // Destroying the screen is what writes FIRST_TIME_SP as false and clears the static rate
        // flag.
        open().destroy();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("FIRST_TIME_SP", true));
        assertFalse(AugsMainSettingsActivity.rateDialogShown);
    }
}
