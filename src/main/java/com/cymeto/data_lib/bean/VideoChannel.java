/*
 * Immutable channel entry with an index string and a display name, both fixed at construction;
 * ChannelAdapter shows only the name.
 */
package com.cymeto.data_lib.bean;

public class VideoChannel {
    private final String channelInd;
    private final String name;

    public VideoChannel(String channelInd, String name) {
        this.channelInd = channelInd;
        this.name = name;
    }

    public String getChannelInd() {
        return channelInd;
    }

    public String getName() {
        return name;
    }
}
