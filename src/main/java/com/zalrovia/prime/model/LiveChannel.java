/*
 * Holds one live channel's fields as plain strings; LiveTvActivity1 uses name as the title and
 * streamId to build the stream URL, and the tests show a numeric stream_id such as 11 arriving as
 * "11".
 */
package com.zalrovia.prime.model;

/**
 * A live channel, as the panel's get_live_streams lists it.
 */
public class LiveChannel {
    public String name;
    public String streamId;
    public String streamIcon;
    public String categoryId;
    public String epgChannelId;

    public LiveChannel(String name, String streamId, String streamIcon, String categoryId, String epgChannelId) {
        this.name = name;
        this.streamId = streamId;
        this.streamIcon = streamIcon;
        this.categoryId = categoryId;
        this.epgChannelId = epgChannelId;
    }
}
