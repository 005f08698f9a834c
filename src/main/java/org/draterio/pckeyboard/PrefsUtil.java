/*
 * Two static helpers that finish a SharedPreferences.Editor, one through apply and one through
 * commit, so callers choose whether to wait for the write.
 */
package org.draterio.pckeyboard;

import android.content.SharedPreferences;

/**
 * Stores the changes gathered in a preferences editor.
 */
public class PrefsUtil {

    /**
     * Stores the changes in memory at once and on disk in the background.
     */
    public static void save(SharedPreferences.Editor editor) {
        editor.apply();
    }

    /**
     * Stores the changes on disk before returning.
     */
    public static void commitPrefs(SharedPreferences.Editor editor) {
        editor.commit();
    }
}
