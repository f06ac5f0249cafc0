/*
 * One channel with its source URLs; clone gives the copy its own URL list, and equality ignores
 * index, number and the collected flag.
 */
package com.github.tvbox.osc.bean;

import java.util.ArrayList;
import java.util.Objects;

public class LiveChannelItem implements Cloneable {
    public int channelIndex;
    /**
     * channelNum counts new channels across all groups of a source, starting at 1; channelIndex is
     * the position inside its own group.
     */
    public int channelNum;
    public String channelName;
    public ArrayList<String> channelUrls = new ArrayList<>();
    public boolean isCollected;

    public int getChannelIndex() {
        return channelIndex;
    }

    public void setChannelIndex(int channelIndex) {
        this.channelIndex = channelIndex;
    }

    public int getChannelNum() {
        return channelNum;
    }

    public String getChannelName() {
        return channelName;
    }

    @Override
    public LiveChannelItem clone() {
        try {
            LiveChannelItem item = (LiveChannelItem) super.clone();
            // super.clone shares the list, so a fresh ArrayList keeps URL changes on the clone
            // from reaching the original.
            item.channelUrls = new ArrayList<>(channelUrls);
            return item;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** A favourite is a clone with its own index, so only the name and the URLs count. */
    @Override
    public boolean equals(Object o) {
        return o instanceof LiveChannelItem && Objects.equals(channelName, ((LiveChannelItem) o).channelName)
                && channelUrls.equals(((LiveChannelItem) o).channelUrls);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so hash-based collections agree with
        // equals.
        return Objects.hash(channelName, channelUrls);
    }
}
