/*
 * Tests the live-channel path against a local fake panel: fetching a category's channels, starting
 * LiveTvActivity1, and the error listener's moves between quality variants of one channel.
 * startPanel serves a fixed get_live_streams list under /p and a body that is not a list under
 * /bad, and saves the /p address with credentials as the login. Each test therefore starts with
 * the /p panel as the saved login.
 */
package com.zalrovia.prime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.zalrovia.prime.TestSupport;
import com.zalrovia.prime.asyncTask.LiveAutoReloadHelper;
import com.zalrovia.prime.asyncTask.LiveCategoryFallback;
import com.zalrovia.prime.model.LiveChannel;
import com.zalrovia.prime.model.LivePlaylist;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class LiveTvTest {

    /**
     * Category 7 has four entries, one without stream_id and one whose category_id is a string;
     * the fetch is expected to keep the three that have a stream id, in list order.
     */
    private static final String STREAMS = "["
            + "{\"name\":\"ESPN FHD\",\"stream_id\":10,\"category_id\":7},"
            + "{\"name\":\"Globo HD\",\"stream_id\":20,\"category_id\":8},"
            + "{\"name\":\"Sem stream\",\"category_id\":7},"
            + "{\"name\":\"ESPN HD\",\"stream_id\":11,\"category_id\":\"7\"},"
            + "{\"name\":\"ESPN SD\",\"stream_id\":12,\"category_id\":7}]";

    /**
     * Copy-on-write, because the server thread appends while the test thread reads.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer panel;
    private String api;

    @Before
    public void startPanel() throws Exception {
        // Each path serves its bytes and every other path gets 404.
        panel = TestSupport.panel(Map.of("/p/player_api.php", STREAMS.getBytes(StandardCharsets.UTF_8),
                "/bad/player_api.php", "{\"user_info\":{}}".getBytes(StandardCharsets.UTF_8)), requests);
        api = TestSupport.base(panel) + "/p/player_api.php";
        TestSupport.userInfo(api, "ana maria", "s3nha");
    }

    @After
    public void stopPanel() {
        // stop(0) closes the server at once, and the next test starts a new one on a fresh port.
        panel.stop(0);
    }

    private static List<String> names(List<?> channels) {
        List<String> out = new ArrayList<>();
        for (Object c : channels) out.add(((LiveChannel) c).name);
        return out;
    }

    /**
     * Builds the intent with the extra LiveTvActivity1 reads, runs the lifecycle to resumed, then
     * waits for the fetch and its UI post.
     */
    private LiveTvActivity1 start(String categoryId) throws Exception {
        Intent intent = new Intent(TestSupport.app(), LiveTvActivity1.class).putExtra("category_id", categoryId);
        LiveTvActivity1 activity = Robolectric.buildActivity(LiveTvActivity1.class, intent).setup().get();
        TestSupport.awaitLoads(activity);
        return activity;
    }

    /**
     * Checks the title and the exact URI playStream built: base, /p/live/, user, password, stream
     * id and .ts.
     */
    private void assertPlaying(LiveTvActivity1 activity, String name, String streamId) {
        assertEquals(name, activity.getTitle().toString());
        assertEquals(TestSupport.base(panel) + "/p/live/ana maria/s3nha/" + streamId + ".ts",
                ((ShadowVideoView) shadowOf(activity.videoView)).getVideoURIString());
    }

    @Test
    public void fetchKeepsTheCategorysPlayableChannels() {
        // The id is given with surrounding spaces and still matches category 7, whether the
        // entry's id is a number or a string.
        List<?> channels = LiveCategoryFallback.fetch(TestSupport.app(), " 7 ");
        assertEquals(List.of("ESPN FHD", "ESPN HD", "ESPN SD"), names(channels));
        assertEquals("11", ((LiveChannel) channels.get(1)).streamId);
        // The request carries the username (its space encoded as +), the password and the action
        // in the query of the saved API address.
        assertEquals("/p/player_api.php?username=ana+maria&password=s3nha&action=get_live_streams", requests.get(0));

        // An empty id yields an empty list.
        assertTrue(LiveCategoryFallback.fetch(TestSupport.app(), "").isEmpty());
        TestSupport.userInfo(TestSupport.base(panel) + "/bad/player_api.php", "ana", "s3nha");
        // A reply that is an object rather than a list also yields an empty list.
        assertTrue(LiveCategoryFallback.fetch(TestSupport.app(), "7").isEmpty());
    }

    @Test
    public void playsTheFirstChannelAndMovesToTheNextQualityOnErrors() throws Exception {
        // Category 7 opens with the first kept channel, stream 10, playing, and the playlist holds
        // the same three channels.
        LiveTvActivity1 activity = start("7");
        assertEquals(List.of("ESPN FHD", "ESPN HD", "ESPN SD"), names(LivePlaylist.channels));
        assertPlaying(activity, "ESPN FHD", "10");

        ShadowVideoView video = shadowOf(activity.videoView);
        // Each error moves on to the next quality of the same name: 10 to 11, then 12.
        video.getOnErrorListener().onError(null, 1, 0);
        assertPlaying(activity, "ESPN HD", "11");
        video.getOnErrorListener().onError(null, 1, 0);
        assertPlaying(activity, "ESPN SD", "12");
        video.getOnErrorListener().onError(null, 1, 0);
        // After the last variant the search wraps back to the first, stream 10.
        assertPlaying(activity, "ESPN FHD", "10");
    }

    @Test
    public void aCategoryWithoutChannelsCloses() throws Exception {
        // Category 99 matches no channel, so the activity finishes after a toast.
        LiveTvActivity1 activity = start("99");
        assertTrue(activity.isFinishing());
        assertEquals("Nenhum canal nesta categoria", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void similarMeansTheSameNameOnceQualityTagsAreDropped() throws Exception {
        // The activity is started only for its VideoView and title; the playlist is then replaced
        // with six channels whose stream ids equal their names, so visits can be compared by name.
        LiveTvActivity1 activity = start("7");
        LivePlaylist.channels = new ArrayList<>();
        // Entry 1 has a different base name and entry 5 is only a quality tag, so neither should
        // be visited from index 0.
        for (String name : new String[]{"ESPN FHD", "Fox HD", "ESPN SD", "ESPN² HD", "ESPN HD 2", "HD"}) {
            LivePlaylist.channels.add(new LiveChannel(name, name, "", "7", ""));
        }
        LivePlaylist.playingIndex = 0;
        List<String> visited = new ArrayList<>();
        // Four switches in a row, each expected to succeed, recording the stream id that plays
        // after each one.
        for (int i = 0; i < 4; i++) {
            assertTrue(LiveAutoReloadHelper.switchToNextSimilar(activity));
            visited.add(LiveTvActivity1.playingStreamId);
        }
        // Closest worse rank first (hd 2, hd² 3, sd 4), then back to the best.
        assertEquals(List.of("ESPN HD 2", "ESPN² HD", "ESPN SD", "ESPN FHD"), visited);

        // A name that is only a quality tag matches nothing.
        LivePlaylist.playingIndex = 5;
        // Going through the listener checks the fallback toast when switchToNextSimilar returns
        // false.
        shadowOf(activity.videoView).getOnErrorListener().onError(null, 1, 0);
        assertEquals("Canal indisponível", ShadowToast.getTextOfLatestToast());
    }
}
