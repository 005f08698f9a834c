/*
 * Robolectric tests for AugsMainSettingsActivity: toggle storage, closing while this keyboard is
 * not the default, the rate prompt, and the interstitials shown when its rows open other screens.
 * setUp makes the keyboard default and clears the static rateDialogShown, which would otherwise
 * keep its value for the whole process. Tests seed FIRST_TIME_SP, RATED_SP and RATE_CLICK_SP
 * before building the screen. nextStarted pops the next started intent and names it by class, or
 * by action when it has no component.
 */
package org.draterio.pckeyboard.augsactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.veltavel.keyboard.keyboard.emoji.AdIds;

import org.draterio.pckeyboard.Host;
import org.draterio.pckeyboard.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Host.keyboard(true, true);
        AugsMainSettingsActivity.rateDialogShown = false;
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void restoreAdIds() {
        Host.restoreAdIds();
    }

    private static AugsMainSettingsActivity open() {
        return Robolectric.buildActivity(AugsMainSettingsActivity.class).setup().get();
    }

    private static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Gives null when nothing was started, so comparing it to a class name fails the assertion
        // rather than throwing.
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    /** Taps the theme button and tells whether the rate prompt came up (else themes opened). */
    private static boolean tapThemes(AugsMainSettingsActivity settings) {
        // Comparing with the dialog recorded before the tap tells a newly shown prompt apart from
        // an older one that ShadowDialog still holds.
        Dialog before = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.theme_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != before && dialog.isShowing()) {
            // Dismissing the prompt stops it from counting as showing on later taps.
            dialog.dismiss();
            return true;
        }
        assertEquals(AugsThemeSelectionActivity.class.getName(), nextStarted(settings));
        return false;
    }

    @Test
    public void togglesDefaultOnAndAreSavedOnChange() {
        AugsMainSettingsActivity settings = open();
        // All three toggles start checked, and opening the screen has already written their true
        // values to prefs.
        for (int id : new int[] {R.id.vibrate_toggle, R.id.sound_toggle, R.id.popup_toggle}) {
            assertTrue(((ToggleButton) settings.findViewById(id)).isChecked());
        }
        assertTrue(prefs.getBoolean("vibrate_on", false) && prefs.getBoolean("sound_on", false) && prefs.getBoolean("popup_on", false));
        settings.findViewById(R.id.sound_toggle).performClick();
        assertFalse(prefs.getBoolean("sound_on", true));
        // A freshly opened screen reads the stored false, while the other toggles keep their
        // values.
        assertFalse(((ToggleButton) open().findViewById(R.id.sound_toggle)).isChecked());
        assertTrue(prefs.getBoolean("vibrate_on", false));
    }

    @Test
    public void screensCloseWhileThisKeyboardIsNotTheDefault() {
        Class<?>[] screens = {AugsMainSettingsActivity.class, AugsLanguageSelectionActivity.class,
                StringsForNumbersActivity.class, AugsThemeSelectionActivity.class};
        for (Class<?> screen : screens) {
            // With setUp's default keyboard, every screen stays open.
            assertFalse(Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get().isFinishing());
        }
        Host.keyboard(true, false);
        for (Class<?> screen : screens) {
            // The class name is the assertion message, so a failure names the screen that stayed
            // open.
            assertTrue(screen.getName(), Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get().isFinishing());
        }
    }

    @Test
    public void unratedUserIsAskedOnceAfterTheFirstRun() {
        // While FIRST_TIME_SP is unset the user is on the first run, and tapping themes never
        // prompts.
        assertFalse(tapThemes(open())); // first run
        prefs.edit().putBoolean("FIRST_TIME_SP", false).commit();
        AugsMainSettingsActivity settings = open();
        // The first tap after the first run prompts; the second goes straight to themes.
        assertTrue(tapThemes(settings));
        assertFalse(tapThemes(settings));
        assertFalse(tapThemes(open())); // once per process
    }

    @Test
    public void ratedUserIsAskedOnEveryTenthTap() {
        // For a rated user, RATE_CLICK_SP counts taps: taps 1 to 9 open themes, and the tenth
        // prompts and resets the count to 0.
        prefs.edit().putBoolean("FIRST_TIME_SP", false).putBoolean("RATED_SP", true).commit();
        AugsMainSettingsActivity settings = open();
        for (int tap = 1; tap < 10; tap++) assertFalse(tapThemes(settings));
        assertTrue(tapThemes(settings));
        assertEquals(0, prefs.getInt("RATE_CLICK_SP", -1));

        // Once shown, the count runs on past 10 and wraps to 0.
        prefs.edit().putInt("RATE_CLICK_SP", 10).commit();
        settings = open();
        assertFalse(tapThemes(settings));
        assertEquals(0, prefs.getInt("RATE_CLICK_SP", -1));
    }

    @Test
    public void rateButtonsOpenTheStoreOrThemes() {
        prefs.edit().putBoolean("FIRST_TIME_SP", false).commit();
        AugsMainSettingsActivity settings = open();
        settings.findViewById(R.id.theme_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.rate_app_question), ((TextView) dialog.findViewById(R.id.text_view_rate_question)).getText().toString());
        // With no store app to resolve the market link, the left button only shows a toast, yet it
        // still sets RATED_SP and leaves the prompt open.
        dialog.findViewById(R.id.left_button).performClick();
        assertEquals("Rate not available.", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("RATED_SP", false));
        assertTrue(dialog.isShowing());

        // Registering an activity for the market URI lets the same button start it for a result
        // and close the prompt.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + settings.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "Store";
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(market, store);
        dialog.findViewById(R.id.left_button).performClick();
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult toStore = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(market.getData(), toStore.intent.getData());
        // A cancelled store result still continues to the theme screen.
        shadowOf(settings).receiveResult(toStore.intent, Activity.RESULT_CANCELED, null);
        assertEquals(AugsThemeSelectionActivity.class.getName(), nextStarted(settings));

        AugsMainSettingsActivity.rateDialogShown = false;
        settings = open();
        settings.findViewById(R.id.theme_button).performClick();
        // The right button skips rating and opens themes for a result with request code 10001.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
        ShadowActivity.IntentForResult themes = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(AugsThemeSelectionActivity.class.getName(), themes.intent.getComponent().getClassName());
        assertEquals(10001, themes.requestCode);
    }

    @Test
    public void languagesStringsAndThemesOpenWithAnInterstitial() {
        AugsMainSettingsActivity settings = open();
        settings.findViewById(R.id.languages_row).performClick();
        assertEquals(AugsLanguageSelectionActivity.class.getName(), nextStarted(settings));
        settings.findViewById(R.id.strings_row).performClick();
        assertEquals(StringsForNumbersActivity.class.getName(), nextStarted(settings));
        settings.findViewById(R.id.theme_button).performClick();
        assertEquals(AugsThemeSelectionActivity.class.getName(), nextStarted(settings));
        Host.idle();
        // Each of the three openings shows one Facebook interstitial, counted after idling because
        // the ad answers are posted.
        assertEquals(3, Host.adLogs("Facebook interstitial shown"));

        // From here each step blanks one more id, starting with Facebook's interstitial, so AdMob
        // serves it.
        AdIds.facebookInterstitialPlacement = "";
        settings.findViewById(R.id.languages_row).performClick();
        Host.idle();
        assertEquals(1, Host.adLogs("AdMob interstitial shown"));

        AdIds.adMobInterstitialUnit = "";
        settings.findViewById(R.id.strings_row).performClick();
        assertTrue(Host.settles(50)); // both fail: each network is tried once, then no more requests
        // Restoring the AdMob unit before the next tap checks that a round in which both networks
        // failed does not stop later loads.
        AdIds.adMobInterstitialUnit = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
        settings.findViewById(R.id.languages_row).performClick();
        Host.idle();
        assertEquals(2, Host.adLogs("AdMob interstitial shown")); // the next round falls back again
    }
}
