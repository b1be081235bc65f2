/*
 * Reads and writes strings in the app's private shared preferences.
 */
package com.milenor.lxtream.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.milenor.lxtream.App;

/** The app's plain key-value store. */
public class SP {
    private static SharedPreferences prefs() {
        return App.getContext().getSharedPreferences("lxtream", Context.MODE_PRIVATE);
    }

    public static String get(String key) {
        // A missing key reads as the empty string.
        return prefs().getString(key, "");
    }

    public static void put(String key, String value) {
        // apply saves in the background, but reads in this process see the new value at once.
        prefs().edit().putString(key, value).apply();
    }
}
