/*
 * Keeps the default video player choice as a string in the same preferences file as the category
 * settings, with the Exo mode as the default when unset, and offers toggling and a status label
 * built from it.
 */
package com.zalrovia.prime.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

public final class DefaultPlayerPrefs {
    private DefaultPlayerPrefs() {}

    private static final String PREF = "prefs_category_display";
    private static final String DEFAULT_PLAYER = "default_player";
    private static final String PLAYER_EXO = "exo";
    private static final String PLAYER_NATIVE = "native";

    public static SharedPreferences prefs(Context c) {
        return c.getApplicationContext().getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    public static String getMode(Context c) {
        return prefs(c).getString(DEFAULT_PLAYER, PLAYER_EXO);
    }

    public static boolean isNative(Context c) {
        // Only the exact value "native" counts as native; an unset value or any other stored
        // string is treated as Exo.
        return getMode(c).equals(PLAYER_NATIVE);
    }

    public static void setMode(Context c, String mode) {
        prefs(c).edit().putString(DEFAULT_PLAYER, mode).apply();
    }

    public static void toggleMode(Context c) {
        // Any non-native value, including an unknown one, toggles to native.
        if (isNative(c)) setMode(c, PLAYER_EXO);
        else setMode(c, PLAYER_NATIVE);
    }

    public static void refreshLabel(TextView tv) {
        // A null view does nothing; otherwise the mode is read through the view's own context.
        if (tv == null) return;
        tv.setText(isNative(tv.getContext())
                ? "Player padrão: Nativo (VideoView)"
                : "Player padrão: ExoPlayer (Media3)");
    }
}
