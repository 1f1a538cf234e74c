/*
 * Sends playback to the built-in VideoView player when the saved default is native: it starts that
 * player with the URL as intent data and closes the calling activity. A false result means nothing
 * was started, so the caller goes on with its own player.
 */
package com.zalrovia.prime.settings;

import android.content.Intent;
import android.net.Uri;

import com.zalrovia.prime.activity.player.PlayerEpisodesActivity;
import com.zalrovia.prime.activity.player.PlayerMovieActivity;

public final class NativePlayerRouter {
    private NativePlayerRouter() {}

    /**
     * Typed entry points for the two player screens; both defer to tryStart.
     */
    public static boolean tryStartMovie(PlayerMovieActivity a, String url) {
        return tryStart(a, url);
    }

    public static boolean tryStartEpisodes(PlayerEpisodesActivity a, String url) {
        return tryStart(a, url);
    }

    public static boolean tryStart(android.app.Activity a, String url) {
        if (a == null || url == null || url.isEmpty()) return false;
        if (!DefaultPlayerPrefs.isNative(a)) return false;

        Intent i = new Intent(a, NativeVideoPlayerActivity.class);
        i.setData(Uri.parse(url));
        a.startActivity(i);
        // Because the caller is finished, going back from the native player does not return to it.
        a.finish();
        return true;
    }
}
