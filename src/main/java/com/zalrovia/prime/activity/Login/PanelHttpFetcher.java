package com.zalrovia.prime.activity.Login;

import android.content.Context;

import com.zalrovia.prime.model.UserInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain GETs to the panel whose API address the user info holds.
 */
public final class PanelHttpFetcher {
    private PanelHttpFetcher() {}

    public static String fetchPanelGetConfig(Context ctx) {
        return fetchUrlToString(new UserInfo(ctx).getApiUrl() + "?action=get_config");
    }

    /** The body as UTF-8 on HTTP 200; null on any other status or an I/O failure. */
    public static String fetchUrlToString(String url) {
        byte[] body = fetchBytes(url);
        return body != null ? new String(body, StandardCharsets.UTF_8) : null;
    }

    static byte[] fetchBytes(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            try {
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
                try (InputStream in = conn.getInputStream()) {
                    return in.readAllBytes();
                }
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
