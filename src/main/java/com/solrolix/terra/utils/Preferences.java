/*
 * Stores the pro flag under "pro" in default shared preferences; apply updates memory at once and
 * writes to disk later.
 */
package com.solrolix.terra.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class Preferences {
    public static void setPRO(Context context, boolean pro) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pro", pro).apply();
    }
}
