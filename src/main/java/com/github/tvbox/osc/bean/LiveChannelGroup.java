/*
 * A named group of channels; groupIndex is its position in LivePlayActivity's group list, where
 * position 0 is the favourites group.
 */
package com.github.tvbox.osc.bean;

import java.util.ArrayList;
import java.util.List;

public class LiveChannelGroup {
    public int groupIndex;
    public String groupName;
    private final List<LiveChannelItem> liveChannels = new ArrayList<>();

    public LiveChannelGroup(int groupIndex, String groupName) {
        this.groupIndex = groupIndex;
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * Returns the live list itself, so callers add channels to it directly.
     */
    public List<LiveChannelItem> getLiveChannels() {
        return liveChannels;
    }
}
