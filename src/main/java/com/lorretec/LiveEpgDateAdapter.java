/*
 * Adapter for the programme guide's date selector, reusing the channel-group row layout. The
 * selected date is drawn in the highlight colour unless it is also focused; every other date uses
 * the actionbar_share colour. setSelectedPosition redraws the old and new rows.
 */
package com.lorretec;

import android.graphics.Color;
import android.widget.TextView;

import com.github.tvbox.osc.bean.LiveEpgDate;
import com.tvlive.tv.R;

import java.util.ArrayList;

public class LiveEpgDateAdapter extends RecyclerAdapter {
    public int selectedIndex;
    public int focusedIndex;

    public LiveEpgDateAdapter() {
        super(R.layout.item_live_channel_group, new ArrayList());
        this.selectedIndex = -1;
        this.focusedIndex = -1;
    }

    @Override
    public void convert(RecyclerViewHolder holder, Object obj) {
        LiveEpgDate liveEpgDate = (LiveEpgDate)obj;
        TextView textView = (TextView) holder.getView(R.id.tvChannelGroupName);
        textView.setText(liveEpgDate.getDatePresented());

        // The background is reset on every bind, so a recycled view never keeps an earlier
        // background.
        textView.setBackgroundColor(Color.TRANSPARENT);

        // Compares the date item's own index with the selected and focused indexes, not the
        // adapter position.
        if (liveEpgDate.getIndex() == this.selectedIndex && liveEpgDate.getIndex() != this.focusedIndex) {
            textView.setTextColor(context.getResources().getColor(R.color.color_1890FF));
        }else{
            textView.setTextColor(context.getResources().getColor(R.color.actionbar_share));
        }
    }

    public void setSelectedPosition(int position) {
        int previous = this.selectedIndex;
        // Re-selecting the current date does nothing.
        if (position == previous) {
            return;
        }
        this.selectedIndex = position;
        if (previous != -1) {
            notifyItemChanged(previous);
        }
        if (position != -1) {
            notifyItemChanged(position);
        }
    }

}
