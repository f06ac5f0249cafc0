/*
 * Toggles a live channel's favourite state on a long press and keeps the favourites group in step
 * with it. The code treats the first entry of the activity's group list as the favourites group.
 * Collecting appends a clone of the item, with its index set to the clone's slot at the end of the
 * list. Un-collecting removes the item, renumbers the rest, and refreshes the list view only when
 * the favourites group is the one showing. Either way, the whole group is then written to Hawk
 * under "live_chanele_collectd".
 */
package com.lorretec;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.github.tvbox.osc.bean.LiveChannelGroup;
import com.github.tvbox.osc.bean.LiveChannelItem;
import com.github.tvbox.osc.ui.activity.LivePlayActivity;
import com.orhanobut.hawk.Hawk;

import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class ChannelCollectListener implements RecyclerAdapter.OnItemChildLongClickListener {

    public final LivePlayActivity activity;

    public ChannelCollectListener(LivePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemChildLongClick(RecyclerAdapter baseQuickAdapter, View view, int position) {
        // The item is looked up through the activity's channel adapter rather than the adapter
        // passed in, so position must index that adapter's list.
        LiveChannelItem liveChannelItem = (LiveChannelItem)activity.channelAdapter.getItem(position);
        if (liveChannelItem == null) {
            // Returning true consumes the long press even when the position has no item.
            return true;
        }
        liveChannelItem.isCollected = !liveChannelItem.isCollected;
        LiveChannelGroup collectedChannelGroup = activity.liveChannelGroupList.get(0);
        List<LiveChannelItem> collectedChannels = collectedChannelGroup.getLiveChannels();

        if (liveChannelItem.isCollected) {
            // The clone, not the shown item, is stored, so it can carry its own favourites index.
            // For example, with two favourites already stored, the clone becomes the third and
            // gets index 2.
            LiveChannelItem clone = liveChannelItem.clone();
            collectedChannelGroup.getLiveChannels().add(clone);
            int lastIndex = collectedChannels.size() - 1;
            clone.setChannelIndex(lastIndex < 0 ? 0 : lastIndex);

            ToastUtils utils = new ToastUtils();
            utils.OooO00o(Gravity.CENTER, 0, 0);
            utils.OooO0o = AutoSizeUtils.mm2px(activity.mContext, 10);
            ToastUtils.OooO0O0("收藏成功", utils.OooO0oO ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT, utils);
        } else {
            ToastUtils utils = new ToastUtils();
            utils.OooO00o(Gravity.CENTER, 0, 0);
            utils.OooO0o = AutoSizeUtils.mm2px(activity.mContext, 10);
            ToastUtils.OooO0O0("收藏移除", utils.OooO0oO ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT, utils);

            collectedChannels.remove(liveChannelItem);
            // Renumbers so each remaining favourite's channel index equals its list position. For
            // example, removing the first of three leaves indices 0 and 1.
            for (int i = 0; i < collectedChannels.size(); i++) {
                collectedChannels.get(i).setChannelIndex(i);
            }

            // Rows are notified only when the channel list is showing the favourites group,
            // because otherwise the visible rows belong to another group.
            if (activity.isCollectGroupSelected) {
                activity.channelAdapter.notifyItemRemoved(position);
                activity.channelAdapter.notifyItemRangeChanged(position, collectedChannels.size() - position);
                activity.channelAdapter.notifyItemChanged(position);
            }
        }

        Hawk.put("live_chanele_collectd", collectedChannelGroup);
        return true;
    }
}
