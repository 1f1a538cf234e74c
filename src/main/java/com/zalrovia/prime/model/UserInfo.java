/*
 * Reads the login's saved panel address and credentials from the user_info preferences; each
 * getter returns an empty string when nothing was saved, and LiveTvActivity1 and PanelHttpFetcher
 * build URLs from these values.
 */
package com.zalrovia.prime.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user info that the login saves: the panel's API address and the credentials.
 */
public class UserInfo {

    private final SharedPreferences sp;

    public UserInfo(Context context) {
        sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    /** The panel's API address, a .../player_api.php URL. */
    public String getApiUrl() {
        return sp.getString("api_url", "");
    }

    public String getUsername() {
        return sp.getString("username", "");
    }

    public String getPassword() {
        return sp.getString("password", "");
    }
}
