/*
 * Settings-group list adapter that shows each group's name. A group is drawn in the highlight
 * colour when it is the selected group and not the focused one. Both indexes start at -1, meaning
 * none. They are public fields with no setters here, so whoever changes them must notify the
 * affected rows.
 */
package com.lorretec;

import android.graphics.Color;
import android.widget.TextView;

import com.github.tvbox.osc.bean.LiveSettingGroup;
import com.tvlive.tv.R;

import java.util.ArrayList;

public class LiveSettingGroupAdapter extends RecyclerAdapter {
    public int selectedIndex;
    public int focusedIndex;

    public LiveSettingGroupAdapter() {
        super(R.layout.item_live_setting_group, new ArrayList());
        this.selectedIndex = -1;
        this.focusedIndex = -1;
    }

    @Override
    public void convert(RecyclerViewHolder holder, Object obj) {
        TextView textView = (TextView) holder.getView(R.id.tvSettingGroupName);
        LiveSettingGroup liveSettingGroup = (LiveSettingGroup)obj;
        textView.setText(liveSettingGroup.getGroupName());
        // Uses the group's own index, not the adapter position, for both comparisons.
        int groupIndex = liveSettingGroup.getGroupIndex();

        if (groupIndex == this.selectedIndex && groupIndex != this.focusedIndex) {
            textView.setTextColor(context.getResources().getColor(R.color.color_1890FF));
        }else{
            textView.setTextColor(Color.WHITE);
        }
    }
}
