/*
 * A single static helper that passes an editor straight to apply, so callers finish their edits
 * without blocking.
 */
package org.draterio.pckeyboard;

import android.content.SharedPreferences;

/**
 * Stores the changes gathered in a preferences editor without waiting for the disk.
 */
public class SharedPreferencesCompat {

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
