package com.zalrovia.prime.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.zalrovia.prime.asyncTask.LiveAutoReloadHelper;
import com.zalrovia.prime.asyncTask.LiveCategoryFallback;

import d4.a_2;

import i4.f_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import n4.d_2;

/**
 * Plays the live channels of the category given in the extra category_id.
 */
public class LiveTvActivity1 extends Activity {

    /** Stream id of the channel playing. */
    public static String Y;

    public VideoView videoView;
    private final ExecutorService pool = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout root = new FrameLayout(this);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        setContentView(root);

        videoView.setOnPreparedListener(mediaPlayer -> videoView.start());
        videoView.setOnErrorListener((mediaPlayer, what, extra) -> {
            // Tries another quality of the same channel before giving up.
            if (!LiveAutoReloadHelper.switchToNextSimilar(this)) {
                Toast.makeText(this, "Canal indisponível", Toast.LENGTH_SHORT).show();
            }
            return true;
        });

        String categoryId = getIntent().getStringExtra("category_id");
        pool.execute(() -> {
            @SuppressWarnings("unchecked")
            List<f_2> channels = LiveCategoryFallback.fetch(this, categoryId);
            runOnUiThread(() -> {
                if (channels.isEmpty()) {
                    Toast.makeText(this, "Nenhum canal nesta categoria", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                a_2.q = new ArrayList<>(channels);
                a_2.p = 0;
                Y = channels.get(0).q;
                n();
                m();
            });
        });
    }

    /** Stops playback. */
    public void j() {
        videoView.stopPlayback();
    }

    /** Plays the stream Y from the panel whose API address the user info holds. */
    public void n() {
        d_2 userInfo = new d_2(this);
        String api = userInfo.a();
        String base = api.substring(0, api.lastIndexOf('/') + 1);
        videoView.setVideoURI(Uri.parse(base + "live/" + userInfo.f() + "/" + userInfo.d() + "/" + Y + ".ts"));
    }

    /** Shows the playing channel's name as the title. */
    public void m() {
        setTitle(a_2.q.get(a_2.p).p);
    }

    @Override
    protected void onDestroy() {
        pool.shutdownNow();
        super.onDestroy();
    }
}
