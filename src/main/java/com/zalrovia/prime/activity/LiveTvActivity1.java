/*
 * Fetches a live category's channels on a worker thread, stores them in LivePlaylist and plays the
 * first one full screen. playingStreamId and LivePlaylist are static state shared with
 * LiveAutoReloadHelper. On a playback error the listener asks that helper to switch the playing
 * channel, and the tests show the title and stream then follow the new choice. The stream URL is
 * built from the saved panel address and credentials.
 */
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
import com.zalrovia.prime.model.LiveChannel;
import com.zalrovia.prime.model.LivePlaylist;
import com.zalrovia.prime.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plays the live channels of the category given in the extra category_id.
 */
public class LiveTvActivity1 extends Activity {

    /** Stream id of the channel playing. */
    public static String playingStreamId;

    public VideoView videoView;
    /**
     * A single thread keeps loads in order; TestSupport.awaitLoads reads this field by the name
     * pool, so renaming it breaks the tests.
     */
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

        // Playback starts only once the stream is prepared, because setVideoURI alone does not
        // start it.
        videoView.setOnPreparedListener(mediaPlayer -> videoView.start());
        videoView.setOnErrorListener((mediaPlayer, what, extra) -> {
            // Tries another quality of the same channel before giving up.
            if (!LiveAutoReloadHelper.switchToNextSimilar(this)) {
                Toast.makeText(this, "Canal indisponível", Toast.LENGTH_SHORT).show();
            }
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own.
            return true;
        });

        String categoryId = getIntent().getStringExtra("category_id");
        // The fetch does network I/O, so it runs off the UI thread; its result is posted back
        // because views may only be touched there.
        pool.execute(() -> {
            @SuppressWarnings("unchecked")
            List<LiveChannel> channels = LiveCategoryFallback.fetch(this, categoryId);
            runOnUiThread(() -> {
                // An empty list closes the screen instead of playing nothing; the tests show this
                // for an unknown category, an empty id or a reply that is not a list.
                if (channels.isEmpty()) {
                    Toast.makeText(this, "Nenhum canal nesta categoria", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                // A copy is stored, so later changes to the fetched list don't change the
                // playlist.
                LivePlaylist.channels = new ArrayList<>(channels);
                LivePlaylist.playingIndex = 0;
                // The index and the stream id are set together: playStream reads the id and
                // showChannelName reads the index, so the two must point at the same channel.
                playingStreamId = channels.get(0).streamId;
                playStream();
                showChannelName();
            });
        });
    }

    /** Stops playback. */
    public void stopPlayback() {
        videoView.stopPlayback();
    }

    /** Plays the stream playingStreamId from the panel whose API address the user info holds. */
    public void playStream() {
        UserInfo userInfo = new UserInfo(this);
        String api = userInfo.getApiUrl();
        // Keeps everything up to the last slash, so a .../p/player_api.php address becomes .../p/
        // and then gets live/<user>/<password>/<id>.ts appended; with no slash, lastIndexOf
        // returns -1 and the base is empty.
        String base = api.substring(0, api.lastIndexOf('/') + 1);
        videoView.setVideoURI(Uri.parse(base + "live/" + userInfo.getUsername() + "/"
                + userInfo.getPassword() + "/" + playingStreamId + ".ts"));
    }

    /** Shows the playing channel's name as the title. */
    public void showChannelName() {
        // Throws if playingIndex lies outside channels, so it runs only after the list is filled.
        setTitle(LivePlaylist.channels.get(LivePlaylist.playingIndex).name);
    }

    @Override
    protected void onDestroy() {
        // shutdownNow interrupts a fetch still in progress, and the pool accepts no new tasks
        // after it.
        pool.shutdownNow();
        super.onDestroy();
    }
}
