/*
 * Channel-list adapter that shows each channel's number and name and highlights the playing
 * channel. It keeps a playing index and a focused index, where -1 means none. Each setter notifies
 * the rows it affects so convert recolours them. The playing row is drawn in the highlight colour
 * only while it is not the focused row.
 */
package com.lorretec;

import android.graphics.Color;
import android.widget.TextView;

import com.github.tvbox.osc.bean.LiveChannelItem;
import com.tvlive.tv.R;

import java.util.ArrayList;

public class LiveChannelAdapter extends RecyclerAdapter {

    public int playingIndex;
    public int focusedIndex;

    public LiveChannelAdapter() {
        super(R.layout.item_live_channel, new ArrayList());
        this.playingIndex = -1;
        this.focusedIndex = -1;
    }

    public void setPlayingIndex(int index) {
        int previous = this.playingIndex;
        // Setting the same playing index again does nothing.
        if (index == previous) {
            return;
        }
        this.playingIndex = index;
        if (previous != -1) {
            notifyItemChanged(previous);
        }
        if (index != -1) {
            notifyItemChanged(index);
        }
    }

    @Override
    public void convert(RecyclerViewHolder holder, Object obj) {
        LiveChannelItem liveChannelItem = (LiveChannelItem)obj;
        TextView textView = (TextView) holder.getView(R.id.tvChannelNum);
        TextView textView2 = (TextView) holder.getView(R.id.tvChannelName);
        textView.setText(String.format("%s", Integer.valueOf(liveChannelItem.getChannelNum())));
        textView2.setText(liveChannelItem.getChannelName());
        // Matching uses the item's own channel index, not the adapter position. For the
        // notifications to redraw the right rows, channel indexes must equal list positions.
        int channelIndex = liveChannelItem.getChannelIndex();

        // For example, with channel 4 playing and focus on 2, row 4 is blue. When focus moves onto
        // 4, it turns white.
        if (channelIndex == this.playingIndex && channelIndex != this.focusedIndex) {
            textView.setTextColor(context.getResources().getColor(R.color.color_1890FF));
            textView2.setTextColor(context.getResources().getColor(R.color.color_1890FF));
        }else{
            textView.setTextColor(Color.WHITE);
            textView2.setTextColor(Color.WHITE);
        }
    }

    public void setFocusedIndex(int index) {
        int previous = this.focusedIndex;
        this.focusedIndex = index;
        if (previous != -1) {
            notifyItemChanged(previous);
        }
        if (index != -1) {
            notifyItemChanged(index);
        } else if (this.playingIndex != -1) {
            notifyItemChanged(this.playingIndex);
        }
    }
}
