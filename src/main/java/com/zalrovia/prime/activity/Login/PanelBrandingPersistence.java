package com.zalrovia.prime.activity.Login;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the panel's branding (app name and logo address) and keeps the logo in the cache dir.
 */
public final class PanelBrandingPersistence {
    private PanelBrandingPersistence() {}

    private static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences("panel_branding", Context.MODE_PRIVATE);
    }

    /** Throws on a body that is not a JSON object; then nothing is saved. */
    public static void applyFromConfigJson(Context ctx, String raw) throws JSONException {
        JSONObject config = new JSONObject(raw);
        prefs(ctx).edit()
                .putString("app_name", config.optString("app_name", ""))
                .putString("logo_url", config.optString("logo_url", ""))
                .apply();
    }

    /** Downloads the saved logo, when there is one, into the cache file branding_logo. */
    public static void prefetchBrandingCache(Context ctx) throws IOException {
        String logoUrl = prefs(ctx).getString("logo_url", "");
        if (logoUrl.isEmpty()) return;
        byte[] logo = PanelHttpFetcher.fetchBytes(logoUrl);
        if (logo == null) return;
        try (FileOutputStream out = new FileOutputStream(new File(ctx.getCacheDir(), "branding_logo"))) {
            out.write(logo);
        }
    }
}
