/*
 * Robolectric tests for the language, number-string and theme screens. setUp makes this package's
 * keyboard enabled and default, since these screens close otherwise, and keeps the default
 * SharedPreferences that the screens read and write. Each test seeds those prefs before building a
 * screen and checks them afterwards. Rows are reached through RecyclerView view holders, so only
 * rows laid out on screen can be used. Ad fallbacks show up in Host.adLogs counts and in banner
 * children, and the @After hook restores AdIds.
 */
package org.draterio.pckeyboard.augsactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Host.keyboard(true, true);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void restoreAdIds() {
        Host.restoreAdIds();
    }

    /**
     * findViewHolderForAdapterPosition yields nothing for a row that is not laid out, so callers
     * only pass positions that are on screen; the theme test enlarges the screen for this.
     */
    private static View row(Activity screen, int list, int position) {
        return ((RecyclerView) screen.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static CheckBox language(Activity screen, int position) {
        return row(screen, R.id.languages_list, position).findViewById(R.id.item_checkbox);
    }

    /**
     * Exactly one of the six theme rows must be ticked: the one at position checked.
     */
    private static void assertThemeChecked(Activity screen, int checked) {
        for (int position = 0; position < 6; position++) {
            CheckBox box = row(screen, R.id.theme_list, position).findViewById(R.id.keyboard_checkbox);
            assertEquals(position == checked, box.isChecked());
        }
    }

    @Test
    public void languagesAreTickedCappedAtFourAndSaved() {
        // Selections are stored as comma-joined codes with a trailing comma; "en,fr," ticks rows 0
        // and 1.
        prefs.edit().putString("selected_languages", "en,fr,").commit();
        Activity screen = Robolectric.buildActivity(AugsLanguageSelectionActivity.class).setup().get();
        assertEquals("English (en)", language(screen, 0).getText().toString());
        assertTrue(language(screen, 0).isChecked() && language(screen, 1).isChecked());
        assertFalse(language(screen, 2).isChecked());

        // Trace: en and fr are ticked, then rows 3 and 2 make four. Ticking row 4 as a fifth is
        // refused with a toast. Unticking en frees a slot, so row 4 then stays ticked.
        language(screen, 3).performClick();
        language(screen, 2).performClick();
        language(screen, 4).performClick();
        assertFalse(language(screen, 4).isChecked());
        assertEquals(screen.getString(R.string.max_languages_selected_warning), ShadowToast.getTextOfLatestToast());
        language(screen, 0).performClick();
        language(screen, 4).performClick();
        assertTrue(language(screen, 4).isChecked());

        // Saving writes the four ticked codes with a trailing comma, finishes the screen and, once
        // idled, shows one interstitial.
        screen.findViewById(R.id.save_languages_button).performClick();
        assertEquals("fr,de,es,it,", prefs.getString("selected_languages", null));
        assertTrue(screen.isFinishing());
        Host.idle();
        assertEquals(1, Host.adLogs("Facebook interstitial shown"));

        screen = Robolectric.buildActivity(AugsLanguageSelectionActivity.class).setup().get();
        // Unticking rows 1 to 4, the four saved languages, leaves nothing ticked, and saving then
        // removes the key instead of storing an empty value.
        for (int position = 1; position <= 4; position++) language(screen, position).performClick();
        screen.findViewById(R.id.save_languages_button).performClick();
        assertFalse(prefs.contains("selected_languages"));
    }

    @Test
    public void numberStringsLoadAndAreSavedWhenTheScreenLeaves() {
        // Each key num_string_N fills the edit field num_string_N_edit.
        prefs.edit().putString("num_string_3", "three").commit();
        ActivityController<StringsForNumbersActivity> controller = Robolectric.buildActivity(StringsForNumbersActivity.class).setup();
        StringsForNumbersActivity screen = controller.get();
        assertEquals("three", ((EditText) screen.findViewById(R.id.num_string_3_edit)).getText().toString());
        ((EditText) screen.findViewById(R.id.num_string_9_edit)).setText("nine");
        screen.findViewById(R.id.save_button).performClick();
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(AugsMainSettingsActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The stored values are read only after pause, when the screen leaves; the untouched
        // num_string_3 keeps its seeded value.
        controller.pause();
        assertEquals("nine", prefs.getString("num_string_9", null));
        assertEquals("three", prefs.getString("num_string_3", null));
    }

    @Test
    @Config(qualifiers = "h900dp") // all six rows on screen
    public void themePickIsStoredAndSettingsOpenTheKeyboard() throws Exception {
        // The layout is stored as a string index, and "2" must tick row 2.
        prefs.edit().putString("pref_keyboard_layout", "2").commit();
        AugsMainSettingsActivity settings = Robolectric.buildActivity(AugsMainSettingsActivity.class).setup().get();
        settings.findViewById(R.id.theme_button).performClick();
        // The settings screen opens themes for a result, so the test builds the theme screen from
        // the captured intent and later hands its result back.
        Intent toThemes = shadowOf(settings).getNextStartedActivityForResult().intent;
        Activity screen = Robolectric.buildActivity(AugsThemeSelectionActivity.class, toThemes).setup().get();
        RecyclerView list = screen.findViewById(R.id.theme_list);
        assertEquals(6, list.getAdapter().getItemCount());
        assertThemeChecked(screen, 2);
        for (int position = 0; position < 6; position++) {
            ImageView thumbnail = row(screen, R.id.theme_list, position).findViewById(R.id.keyboard_layout);
            // Thumbnails arrive asynchronously, so each row is polled every 20 ms with idling, up
            // to 100 tries, about two seconds.
            for (int wait = 0; wait < 100 && thumbnail.getDrawable() == null; wait++) {
                Thread.sleep(20);
                Host.idle();
            }
            assertNotNull(thumbnail.getDrawable());
        }
        RelativeLayout banner = screen.findViewById(R.id.banner_container);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Tapping row 4 stores "4", sets RESULT_OK and finishes the screen.
        row(screen, R.id.theme_list, 4).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list redraws the changed rows
        assertThemeChecked(screen, 4);
        assertEquals("4", prefs.getString("pref_keyboard_layout", null));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        // Once the result is delivered, the settings screen must focus its input field and show
        // the soft keyboard.
        shadowOf(settings).receiveResult(toThemes, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(settings.findViewById(R.id.input_field).hasFocus());
        InputMethodManager imm = (InputMethodManager) settings.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void screensFallBackToTheOtherAdNetwork() {
        // With the Facebook ids blank, the theme banner carries the AdMob view at index 1 and
        // saving languages shows the AdMob interstitial.
        AdIds.facebookBannerPlacement = "";
        AdIds.facebookInterstitialPlacement = "";
        Activity themes = Robolectric.buildActivity(AugsThemeSelectionActivity.class).setup().get();
        Host.idle();
        RelativeLayout banner = themes.findViewById(R.id.banner_container);
        assertTrue(banner.getChildAt(1) instanceof com.google.android.gms.ads.AdView);
        assertEquals(View.VISIBLE, banner.getVisibility());

        Activity languages = Robolectric.buildActivity(AugsLanguageSelectionActivity.class).setup().get();
        languages.findViewById(R.id.save_languages_button).performClick();
        Host.idle();
        assertEquals(1, Host.adLogs("AdMob interstitial shown"));

        AdIds.adMobBannerUnit = "";
        AdIds.adMobInterstitialUnit = "";
        languages = Robolectric.buildActivity(AugsLanguageSelectionActivity.class).setup().get();
        themes = Robolectric.buildActivity(AugsThemeSelectionActivity.class).create().get(); // leaves the ads' answers queued
        languages.findViewById(R.id.save_languages_button).performClick();
        assertTrue(Host.settles(50)); // both fail: each network is tried once, then no more requests
        // Two children means one view per network and no retry added a third.
        assertEquals(2, ((RelativeLayout) themes.findViewById(R.id.banner_container)).getChildCount());
    }
}
