/*
 * Shows a short toast of a string resource through the application context.
 */
package com.milenor.lxtream.Utils;

import android.widget.Toast;

import com.milenor.lxtream.App;

public class GToast {
    public static void show(int resId) {
        Toast.makeText(App.getContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
