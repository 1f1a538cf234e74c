/*
 * Plays the URI passed as intent data full screen, using the platform VideoView with a
 * MediaController. Playback starts once the media is prepared. A missing URI or a playback error
 * shows a short toast and closes the screen, and leaving the screen pauses playback.
 */
package com.zalrovia.prime.settings;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

public class NativeVideoPlayerActivity extends Activity {

    public VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is built in code, with the video view filling a frame layout.
        FrameLayout root = new FrameLayout(this);
        videoView = new VideoView(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        root.addView(videoView, lp);
        setContentView(root);

        Intent it = getIntent();
        Uri uri = (it != null) ? it.getData() : null;
        // Without data there is nothing to play, so the screen closes before any player setup.
        if (uri == null) {
            Toast.makeText(this, "URL inválida", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        MediaController mc = new MediaController(this);
        // Anchoring sets where the control bar is placed, relative to the video view.
        mc.setAnchorView(videoView);
        videoView.setMediaController(mc);

        videoView.setVideoURI(uri);
        // start is called only once preparation has completed.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                videoView.start();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Toast.makeText(NativeVideoPlayerActivity.this, "Erro no leitor nativo", Toast.LENGTH_SHORT).show();
                finish();
                // Returning true marks the error as handled, so VideoView does not run its own
                // error handling.
                return true;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // canPause guards against streams that report they can't be paused.
        if (videoView != null && videoView.canPause()) videoView.pause();
    }
}
