/*
 * Reuses the movie player and only changes which NativePlayerRouter entry decides whether the URL
 * goes to the native player.
 */
package com.zalrovia.prime.activity.player;

import com.zalrovia.prime.settings.NativePlayerRouter;

/**
 * Plays an episode's stream URL, as the movie player does.
 */
public class PlayerEpisodesActivity extends PlayerMovieActivity {

    @Override
    protected boolean route(String url) {
        return NativePlayerRouter.tryStartEpisodes(this, url);
    }
}
