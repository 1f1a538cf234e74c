/*
 * Static, unsynchronized state that LiveTvActivity1 writes on the UI thread; playingIndex must
 * stay inside channels.
 */
package com.zalrovia.prime.model;

import java.util.ArrayList;

/**
 * The channels of the open live category and the index of the one playing.
 */
public class LivePlaylist {
    public static ArrayList<LiveChannel> channels = new ArrayList<>();
    public static int playingIndex;
}
