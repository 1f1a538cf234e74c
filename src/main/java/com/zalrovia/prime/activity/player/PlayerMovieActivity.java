/*
 * Gives the intent's URL to route first; only if route returns false does it build a full-screen
 * VideoView with media controls and start playback once prepared. Subclasses change the routing by
 * overriding route.
 */
package com.zalrovia.prime.activity.player;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zalrovia.prime.settings.NativePlayerRouter;

/**
 * Plays the stream URL given as the intent's data, unless the default-player choice hands it to
 * the native player.
 */
public class PlayerMovieActivity extends Activity {

    public VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        // A missing data URI is passed on as null; returning early leaves videoView null and sets
        // no content view.
        if (route(uri != null ? uri.toString() : null)) return;

        FrameLayout root = new FrameLayout(this);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        setContentView(root);

        // The controller is anchored to the video view, so its play, pause and seek bar attach
        // there.
        MediaController mc = new MediaController(this);
        mc.setAnchorView(videoView);
        videoView.setMediaController(mc);
        videoView.setOnPreparedListener(mediaPlayer -> videoView.start());
        // The URI is set last, after the listeners are in place, so the prepared callback is
        // registered before loading begins.
        videoView.setVideoURI(uri);
    }

    /** True when the native player took the URL and this activity is finishing. */
    protected boolean route(String url) {
        return NativePlayerRouter.tryStartMovie(this, url);
    }
}
