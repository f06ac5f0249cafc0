/*
 * Runs the live TV screen: it turns a source text into channel groups, fills the group, channel,
 * guide-date, guide and settings lists, and plays the chosen channel in the VideoView. At startup
 * it reloads the saved source through LinkUtils or opens the source dialog.
 * LiveSourceHandler.handleResponse rebuilds the groups with the stored favourites as group 0 and
 * plays the first channel of the first non-empty group. Playing a channel records the shown group
 * as the playing group and loads today's guide; picking a guide entry either restarts live play or
 * seeks into the past. The settings persist through Hawk.
 */
package com.github.tvbox.osc.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.tvbox.osc.base.BaseActivity;
import com.github.tvbox.osc.bean.Epginfo;
import com.github.tvbox.osc.bean.LiveChannelGroup;
import com.github.tvbox.osc.bean.LiveChannelItem;
import com.github.tvbox.osc.bean.LiveEpgDate;
import com.github.tvbox.osc.bean.LiveSettingGroup;
import com.github.tvbox.osc.bean.LiveSourceBean;
import com.lorretec.ChannelCollectListener;
import com.lorretec.EpgAdapter;
import com.lorretec.HttpCallback;
import com.lorretec.HttpResponse;
import com.lorretec.LinkUtils;
import com.lorretec.LiveChannelAdapter;
import com.lorretec.LiveEpgDateAdapter;
import com.lorretec.LiveSettingClickListener;
import com.lorretec.LiveSettingGroupAdapter;
import com.lorretec.LiveSourceSelectDialog;
import com.lorretec.RecyclerAdapter;
import com.lorretec.RecyclerViewHolder;
import com.orhanobut.hawk.Hawk;
import com.tvlive.tv.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.IntConsumer;

import xyz.doikki.videoplayer.player.VideoView;

/** The live screen: channel groups and channels of the current source, the programme guide and the settings. */
public class LivePlayActivity extends BaseActivity {
    /**
     * Static, so every instance shares it and it survives a recreated activity; -1 means nothing
     * has played yet.
     */
    public static int currentChannelIndex = -1;
    public Context mContext;
    public VideoView mVideoView;
    /**
     * After handleResponse, index 0 holds the favourites group, and selectGroup reads it as such.
     */
    public final List<LiveChannelGroup> liveChannelGroupList = new ArrayList<>();
    public LiveChannelItem currentLiveChannelItem;
    /**
     * True exactly while group 0 is the group on display.
     */
    public boolean isCollectGroupSelected;
    public boolean floatWindowEnabled;
    public final LiveSourceHandler liveSourceHandler = new LiveSourceHandler();
    public final LiveChannelAdapter channelAdapter = new LiveChannelAdapter();
    public final LiveEpgDateAdapter epgDateAdapter = new LiveEpgDateAdapter();
    public final EpgAdapter epgAdapter = new EpgAdapter();
    public final LiveSettingGroupAdapter settingAdapter = new LiveSettingGroupAdapter();
    /**
     * Binds each group row to its name; the items are the LiveChannelGroup objects that
     * handleResponse hands over.
     */
    public final RecyclerAdapter groupAdapter = new RecyclerAdapter(R.layout.item_live_channel_group, new ArrayList()) {
        @Override
        public void convert(RecyclerViewHolder holder, Object obj) {
            ((TextView) holder.getView(R.id.tvChannelGroupName)).setText(((LiveChannelGroup) obj).getGroupName());
        }
    };
    /**
     * shownGroup is the group whose channels are listed and playingGroup the group the playing
     * channel came from; they differ once the user browses to another group.
     */
    private int shownGroup = -1;
    private int playingGroup = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_live_play);
        mVideoView = findViewById(R.id.mVideoView);
        // The default is true, so the float-play entry is listed until the user turns it off.
        floatWindowEnabled = Hawk.get("float_window_enabled", true);
        epgAdapter.showReplay = Hawk.get("epg_show_replay", false);
        setUpList(R.id.mGroupGridView, groupAdapter, null);
        setUpList(R.id.mChannelGridView, channelAdapter, channelAdapter::setFocusedIndex);
        setUpList(R.id.mEpgDateGridView, epgDateAdapter, null);
        setUpList(R.id.mEpgInfoGridView, epgAdapter, null);
        // A row that gains focus sets focusedIndex to its position, a row that loses it sets -1,
        // and the list then redraws.
        setUpList(R.id.mSettingGroupView, settingAdapter, index -> {
            settingAdapter.focusedIndex = index;
            settingAdapter.notifyDataSetChanged();
        });
        groupAdapter.onItemChildClickListener = (adapter, view, position) -> selectGroup(position);
        channelAdapter.onItemChildClickListener = (adapter, view, position) -> playChannel((LiveChannelItem) adapter.getItem(position));
        channelAdapter.onItemChildLongClickListener = new ChannelCollectListener(this);
        epgDateAdapter.onItemChildClickListener = (adapter, view, position) -> selectEpgDate(position);
        epgAdapter.onItemChildClickListener = (adapter, view, position) -> selectEpg((Epginfo) adapter.getItem(position));
        settingAdapter.onItemChildClickListener = new LiveSettingClickListener(this);

        // Seven days, today first, each step one day earlier; for example, index 2 is two days
        // ago. day.add runs after each entry is added, so index and date stay in step.
        List<LiveEpgDate> dates = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < 7; i++, day.add(Calendar.DATE, -1)) {
            // getTime returns a new Date on each call, so the entries don't share the Calendar
            // that keeps changing.
            dates.add(new LiveEpgDate(i, i == 0 ? "今天" : new SimpleDateFormat("M月d日").format(day.getTime()), day.getTime()));
        }
        epgDateAdapter.setNewData(dates);
        // buildSettings reads floatWindowEnabled, so it has to run after that value is loaded
        // above.
        buildSettings();

        // A saved source is reloaded; without one the spinner is hidden and the user has to pick a
        // source.
        LiveSourceBean current = Hawk.get("live_source_url_current", null);
        if (current != null) {
            LinkUtils.get().selectLiveUrlAndLoad(current);
        } else {
            hideLoading();
            resetLiveSource();
        }
    }

    /**
     * Gives a list a vertical layout and an adapter; when onFocus is given, each attached row
     * reports its adapter position when it gains focus and -1 when it loses it.
     */
    private void setUpList(int id, RecyclerAdapter adapter, IntConsumer onFocus) {
        RecyclerView list = findViewById(id);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        if (onFocus == null) return;
        list.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // The position is read when focus changes rather than when the row attaches,
                // because recycled rows move.
                view.setOnFocusChangeListener((row, hasFocus) -> onFocus.accept(hasFocus ? list.getChildAdapterPosition(row) : -1));
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                view.setOnFocusChangeListener(null);
            }
        });
    }

    public void hideLoading() {
        findViewById(R.id.iv_loading).setVisibility(View.GONE);
    }

    /** Forgets the current source and lets the user choose one. */
    public void resetLiveSource() {
        // Deleting first means that a restart without a new choice opens the dialog again instead
        // of reloading the old source.
        Hawk.delete("live_source_url_current");
        new LiveSourceSelectDialog(this).show();
    }

    /**
     * Needs a non-empty group list. Each channel's isCollected is matched against group 0 by name
     * and URLs (LiveChannelItem.equals), so a channel is marked even though its favourite copy has
     * another index.
     */
    public void selectGroup(int index) {
        LiveChannelGroup group = liveChannelGroupList.get(index);
        List<LiveChannelItem> favourites = liveChannelGroupList.get(0).getLiveChannels();
        for (LiveChannelItem item : group.getLiveChannels()) item.isCollected = favourites.contains(item);
        shownGroup = index;
        isCollectGroupSelected = index == 0;
        // The playing row is marked only in the group it was played from; for example, after
        // playing channel 3 of group 2 and then showing group 1, no row is marked.
        channelAdapter.playingIndex = index == playingGroup ? currentChannelIndex : -1;
        channelAdapter.setNewData(group.getLiveChannels());
    }

    /**
     * playingGroup is taken from shownGroup, and currentLiveChannelItem is set before the guide
     * reload at the end, which reads it. Only the first URL is played.
     */
    public void playChannel(LiveChannelItem item) {
        currentLiveChannelItem = item;
        currentChannelIndex = item.getChannelIndex();
        playingGroup = shownGroup;
        channelAdapter.setPlayingIndex(currentChannelIndex);
        play(item.channelUrls.get(0));
        selectEpgDate(0);
    }

    /**
     * Releases the previous stream before pointing the same view at the new URL.
     */
    private void play(String url) {
        mVideoView.release();
        mVideoView.setUrl(url);
        mVideoView.start();
    }

    /** Loads the guide of the playing channel for that date from the server of the setting "epg_url". */
    public void selectEpgDate(int position) {
        epgDateAdapter.setSelectedPosition(position);
        // The date highlight moves even when nothing is playing; without a channel there is no
        // guide to fetch.
        if (currentLiveChannelItem == null) return;
        // The same date string goes into the request and into every Epginfo built from the answer.
        String date = epgAdapter.dateFormat.format(((LiveEpgDate) epgDateAdapter.getItem(position)).getDate());
        String epgUrl = Hawk.get("epg_url", "");
        // Without a configured server, the placeholder entry is shown at once.
        if (epgUrl.isEmpty()) {
            showEpg(date, null);
            return;
        }
        // The channel name is encoded as UTF-8 so spaces and non-ASCII names survive in the query.
        // A 203 answer also reaches onLoadSuccess, through the default onLoadCache.
        HttpCallback.get(epgUrl + "?ch=" + URLEncoder.encode(currentLiveChannelItem.getChannelName(), StandardCharsets.UTF_8)
                + "&date=" + date, new HttpCallback() {
            @Override
            public void onLoadSuccess(HttpResponse<String> response) {
                showEpg(date, response.body);
            }

            @Override
            public void onLoadError(HttpResponse<String> response) {
                // super logs the failure, and the placeholder still replaces the previous guide.
                super.onLoadError(response);
                showEpg(date, null);
            }
        });
    }

    /**
     * Expects {"epg_data":[{"title","start","end"},...]} and numbers the entries by position. A
     * null body becomes the text "null", which fails as JSON. One bad item discards the whole
     * list, and an empty result gets one 00:00–23:59 placeholder, so the guide is never left
     * empty.
     */
    private void showEpg(String date, String json) {
        List<Epginfo> list = new ArrayList<>();
        try {
            JSONArray data = new JSONObject(String.valueOf(json)).getJSONArray("epg_data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                list.add(new Epginfo(date, item.getString("title"), item.getString("start"), item.getString("end"), i));
            }
        } catch (JSONException | IllegalArgumentException e) {
            list.clear();
        }
        if (list.isEmpty()) list.add(new Epginfo(date, "暂无节目信息", "00:00", "23:59", 0));
        epgAdapter.setNewData(list);
    }

    /** Now: live again; past, with replay on: the range by playseek; future: nothing but its badge. */
    private void selectEpg(Epginfo epg) {
        Date now = new Date();
        String url = currentLiveChannelItem.channelUrls.get(0);
        // Both bounds count as now, so an entry whose end is the current minute still restarts
        // live play.
        if (now.compareTo(epg.startdateTime) >= 0 && now.compareTo(epg.enddateTime) <= 0) {
            play(url);
            epgAdapter.setSelectedEpg(epg.index, false, null);
        } else if (now.compareTo(epg.enddateTime) > 0 && epgAdapter.showReplay) {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            // Adds & when the URL already has a query, otherwise ?; for example, an entry from
            // 20:00 to 21:00 gives playseek=<day>200000-<day>210000.
            play(url + (url.contains("?") ? "&" : "?") + "playseek=" + format.format(epg.startdateTime) + "-"
                    + format.format(epg.enddateTime));
            epgAdapter.setSelectedEpg(epg.index, true, epg.currentEpgDate);
        }
    }

    /**
     * Builds the entries with indexes equal to their positions and drops the float-play entry when
     * the float window is off. That entry comes after the first four, so positions 0 to 3, which
     * selectSettingItem handles, never shift.
     */
    private void buildSettings() {
        List<LiveSettingGroup> items = new ArrayList<>();
        for (String name : new String[]{"直播源", "收藏频道", "节目回看", "悬浮窗开关", "软件说明", "重置直播源", "悬浮窗播放", "退出"}) {
            if (floatWindowEnabled || !name.equals("悬浮窗播放")) items.add(new LiveSettingGroup(items.size(), name));
        }
        settingAdapter.setNewData(items);
    }

    /**
     * Marks the position as selected, and as focused when focus is true. It acts for positions 0
     * to 3: source dialog, favourites group, replay toggle, float-window toggle. Other positions
     * only move the highlight here.
     */
    public void selectSettingItem(int position, boolean focus) {
        settingAdapter.selectedIndex = position;
        if (focus) settingAdapter.focusedIndex = position;
        settingAdapter.notifyDataSetChanged();
        if (position == 0) {
            new LiveSourceSelectDialog(this).show();
        } else if (position == 1 && !liveChannelGroupList.isEmpty()) {
            selectGroup(0);
        } else if (position == 2) {
            // Saved and redrawn so the entries show the new replay state at once.
            epgAdapter.showReplay = !epgAdapter.showReplay;
            Hawk.put("epg_show_replay", epgAdapter.showReplay);
            epgAdapter.notifyDataSetChanged();
        } else if (position == 3) {
            floatWindowEnabled = !floatWindowEnabled;
            Hawk.put("float_window_enabled", floatWindowEnabled);
            // Rebuilding adds or removes the float-play entry.
            buildSettings();
        }
    }

    /** Reads a source text: "NAME,#genre#" starts a group, "NAME,URL[#URL...]" adds a channel or URLs to it. */
    public class LiveSourceHandler {
        /**
         * Skips lines with no comma or an empty side, and channel lines before the first genre
         * line. A name repeated within a group adds its URLs to the existing channel. For example,
         * "A,#genre#", "X,u1#u2", "X,u3" give group 1 "A" holding channel X, number 1, with the
         * URLs u1, u2 and u3.
         */
        public void handleResponse(HttpResponse<String> response) {
            liveChannelGroupList.clear();
            // The favourites come from storage, or an empty group 0 when none were saved.
            LiveChannelGroup favourites = Hawk.get("live_chanele_collectd", new LiveChannelGroup(0, "收藏频道"));
            liveChannelGroupList.add(favourites);
            LiveChannelGroup group = null;
            int number = 1;
            for (String line : String.valueOf(response.body).split("\n")) {
                // A limit of 2 keeps any later commas inside the URL part.
                String[] parts = line.split(",", 2);
                if (parts.length < 2 || parts[0].trim().isEmpty() || parts[1].trim().isEmpty()) continue;
                String name = parts[0].trim();
                String value = parts[1].trim();
                if (value.equals("#genre#")) {
                    group = new LiveChannelGroup(liveChannelGroupList.size(), name);
                    liveChannelGroupList.add(group);
                    continue;
                }
                if (group == null) continue;
                LiveChannelItem channel = null;
                // Only the current group is searched, so the same name in another group becomes a
                // separate channel; the last match wins.
                for (LiveChannelItem item : group.getLiveChannels()) if (item.channelName.equals(name)) channel = item;
                if (channel == null) {
                    channel = new LiveChannelItem();
                    channel.channelName = name;
                    channel.channelIndex = group.getLiveChannels().size();
                    channel.channelNum = number++;
                    group.getLiveChannels().add(channel);
                }
                for (String url : value.split("#")) if (!url.trim().isEmpty()) channel.channelUrls.add(url.trim());
            }
            // Plays the first channel of the first non-empty group, favourites included; when
            // there are no channels, nothing plays.
            groupAdapter.setNewData(liveChannelGroupList);
            for (int i = 0; i < liveChannelGroupList.size(); i++) {
                if (!liveChannelGroupList.get(i).getLiveChannels().isEmpty()) {
                    selectGroup(i);
                    playChannel(liveChannelGroupList.get(i).getLiveChannels().get(0));
                    break;
                }
            }
            hideLoading();
        }
    }
}
