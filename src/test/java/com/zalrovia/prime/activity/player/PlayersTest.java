/*
 * Robolectric tests of how the player activities route a URL. A "native" mode stored through
 * DefaultPlayerPrefs makes PlayerMovieActivity and PlayerEpisodesActivity pass the intent's URL to
 * NativeVideoPlayerActivity and finish. The default mode plays the URL in the activity's own
 * videoView. The mode is written before each launch because the assertions run right after setup.
 * The last two tests check that the native player closes when it gets no URL, and that toggling an
 * unrecognised mode lands on native.
 */
package com.zalrovia.prime.activity.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zalrovia.prime.TestSupport;
import com.zalrovia.prime.settings.DefaultPlayerPrefs;
import com.zalrovia.prime.settings.NativeVideoPlayerActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    private static final String URL = "http://127.0.0.1:8080/movie/ana/s3nha/42.mp4";

    /**
     * Runs the whole lifecycle through setup() with data as the intent's Uri; a null data gives an
     * intent with no URL, as the native-player test needs.
     */
    private static <T extends Activity> T start(Class<T> type, Uri data) {
        return Robolectric.buildActivity(type, new Intent(TestSupport.app(), type).setData(data)).setup().get();
    }

    @Test
    public void nativeModeHandsTheUrlToTheNativePlayer() {
        DefaultPlayerPrefs.setMode(TestSupport.app(), "native");
        // PlayerEpisodesActivity is put through the same assertions, read through its
        // PlayerMovieActivity type.
        for (Class<? extends PlayerMovieActivity> type : List.of(PlayerMovieActivity.class, PlayerEpisodesActivity.class)) {
            PlayerMovieActivity activity = start(type, Uri.parse(URL));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(NativeVideoPlayerActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(URL, next.getDataString());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void defaultModePlaysTheUrlItself() {
        for (Class<? extends PlayerMovieActivity> type : List.of(PlayerMovieActivity.class, PlayerEpisodesActivity.class)) {
            PlayerMovieActivity activity = start(type, Uri.parse(URL));
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertFalse(activity.isFinishing());
            // ShadowVideoView records the URI given to the view, which is how playing in place is
            // observed.
            assertEquals(URL, ((ShadowVideoView) shadowOf(activity.videoView)).getVideoURIString());
        }
    }

    @Test
    public void nativePlayerWithoutUrlCloses() {
        NativeVideoPlayerActivity activity = start(NativeVideoPlayerActivity.class, null);
        assertEquals("URL inválida", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toggleTurnsAnUnknownModeIntoNative() {
        DefaultPlayerPrefs.setMode(TestSupport.app(), "vlc");
        DefaultPlayerPrefs.toggleMode(TestSupport.app());
        assertTrue(DefaultPlayerPrefs.isNative(TestSupport.app()));
    }
}
