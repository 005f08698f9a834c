/*
 * Test helpers that set device state through Robolectric shadows before a screen reads it, and
 * that read back what the app did. keyboard writes the enabled input-method list and the secure
 * default-input-method setting. idle and settles drain the main looper, where posted ad answers
 * run, and adLogs counts lines logged under the "Ads" tag. restoreAdIds resets the static AdIds
 * fields that tests overwrite, so it belongs in an @After hook.
 */
package org.draterio.pckeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

import com.veltavel.keyboard.keyboard.emoji.AdIds;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The host's state that the screens read, set as Android would set it. */
public class Host {

    /** Enables this package's keyboard or not, beside another one, and makes one of them the default. */
    public static void keyboard(boolean enabled, boolean isDefault) {
        Application app = RuntimeEnvironment.getApplication();
        // An InputMethodInfo's id is built from its package and class, so mine and other get
        // distinct ids that the default setting can name.
        InputMethodInfo mine = new InputMethodInfo(app.getPackageName(), "Ime", "Keyboard", null);
        InputMethodInfo other = new InputMethodInfo("com.example.other", "Ime", "Other", null);
        List<InputMethodInfo> list = new ArrayList<>();
        // The other keyboard is always enabled, so the list is never empty and the non-default
        // case always has a keyboard to name.
        list.add(other);
        if (enabled) list.add(mine);
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(list);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                (isDefault ? mine : other).getId());
    }

    /** Puts back the ad ids that a test blanked to make a network fail. */
    public static void restoreAdIds() {
        AdIds.facebookBannerPlacement = "YOUR_FACEBOOK_BANNER_PLACEMENT_ID";
        AdIds.facebookInterstitialPlacement = "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID";
        AdIds.adMobBannerUnit = "YOUR_ADMOB_BANNER_UNIT_ID";
        AdIds.adMobInterstitialUnit = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
    }

    /** Runs what is posted to the main thread, such as the ads' answers. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs at most that many main-thread tasks; true once none is left to run now. */
    public static boolean settles(int tasks) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Stops as soon as the looper is idle. A queue that keeps refilling is still busy after
        // the limit, so the method returns false.
        for (int i = 0; i < tasks && !looper.isIdle(); i++) looper.runOneTask();
        return looper.isIdle();
    }

    /** How many times the ad stand-ins logged a message that holds the text. */
    public static long adLogs(String text) {
        // Counts log entries, not distinct messages, and matches by substring, so one entry counts
        // once even if the text appears in it twice.
        return ShadowLog.getLogsForTag("Ads").stream().filter(item -> item.msg.contains(text)).count();
    }
}
