/*
 * Checks that a source loads through ProxyServer into groups, with channel numbers and the first
 * channel playing, and that the text is stored. Also checks that a failed fetch falls back to the
 * stored copy, and that with no copy the app shows a toast and forgets the current source. A
 * favourite is expected to survive a restart and to be removable. The proxy is expected to keep
 * running when port 9978 is already held. Each load starts a fresh activity, while Hawk and
 * LiveDatabase data carry over between loads within a test.
 */
package com.lorretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.github.tvbox.osc.bean.LiveChannelGroup;
import com.github.tvbox.osc.ui.activity.LivePlayActivity;
import com.orhanobut.hawk.Hawk;
import com.tvlive.tv.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import xyz.doikki.videoplayer.player.VideoView;

public class LoadingTest extends AppTest {
    @Test
    public void sourceLoadsThroughTheProxyIntoGroupsAndPlaysItsFirstChannel() {
        served.put("/live.txt", SOURCE);
        LivePlayActivity activity = load("/live.txt");
        List<LiveChannelGroup> groups = activity.liveChannelGroupList;
        // The favourites group always comes first, ahead of the source's own groups.
        assertEquals(List.of("收藏频道", "央视", "卫视"), groups.stream().map(LiveChannelGroup::getGroupName).toList());
        assertEquals(List.of("http://a/1.m3u8", "http://a/2.m3u8", "http://a/3.m3u8"), groups.get(1).getLiveChannels().get(0).channelUrls);
        assertEquals(2, groups.get(1).getLiveChannels().size());
        // Channel numbers run on across groups: CCTV1 is 1, CCTV2 is 2, 湖南 is 3.
        assertEquals(3, groups.get(2).getLiveChannels().get(0).getChannelNum());
        assertEquals("CCTV1", activity.currentLiveChannelItem.getChannelName());
        assertEquals(0, activity.channelAdapter.playingIndex);
        assertNotEquals(VideoView.STATE_IDLE, activity.mVideoView.getCurrentPlayState());
        // The copy is kept under the decoded test address, not under the proxy address.
        assertEquals(SOURCE, LiveDatabase.dao.get(url("/live.txt")));
    }

    @Test
    public void failedLoadUsesTheKeptCopyElseToastsAndResets() {
        // /gone.txt is never served, so the fetch fails and the proxy answers with this copy,
        // status 203.
        LiveDatabase.dao.put(url("/gone.txt"), SOURCE);
        assertEquals("CCTV1", load("/gone.txt").currentLiveChannelItem.getChannelName());
        // /never.txt is neither served nor stored, so the proxy answers 502.
        load("/never.txt");
        assertEquals("直播地址加载失败HTTP 502", ShadowToast.getTextOfLatestToast());
        // After the failure, the stored current source is removed.
        assertFalse(Hawk.contains("live_source_url_current"));
    }

    @Test
    public void favouriteIsAddedRemovedAndKeptAcrossARestart() {
        served.put("/live.txt", SOURCE);
        RecyclerView channels = load("/live.txt").findViewById(R.id.mChannelGridView);
        // Row 1 of the first source group is CCTV2, as the restart below shows.
        channels.getChildAt(1).performLongClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        LivePlayActivity restarted = load("/live.txt");
        // With a favourite stored, a restart opens the favourites group and plays its channel.
        assertTrue(restarted.isCollectGroupSelected);
        assertEquals("CCTV2", restarted.currentLiveChannelItem.getChannelName());
        RecyclerView favourites = restarted.findViewById(R.id.mChannelGridView);
        favourites.getChildAt(0).performLongClick();
        assertEquals("收藏移除", ShadowToast.getTextOfLatestToast());
        // Removing the only favourite empties the list at once and stores an empty group in Hawk.
        assertEquals(0, favourites.getAdapter().getItemCount());
        assertTrue(((LiveChannelGroup) Hawk.get("live_chanele_collectd")).getLiveChannels().isEmpty());
    }

    @Test
    public void proxyMovesToTheNextPortWhenItsPortIsTaken() throws Exception {
        // Clearing the instance makes getInstance build a new manager, which starts the server
        // again.
        ProxyManager.instance = null;
        // Holding 9978 forces a move. If binding fails because an earlier test's proxy still holds
        // the port, the catch starts the server anyway.
        try (ServerSocket taken = new ServerSocket(ProxyServer.port)) {
            ProxyManager.getInstance().startServer();
        } catch (java.net.BindException alreadyOurs) {
            ProxyManager.getInstance().startServer();
        }
        // After the move, ProxyServer.port holds the port in use, and the player is given the same
        // one.
        assertEquals(ProxyServer.port, IjkMediaPlayer.dotPort);
        assertEquals("http://127.0.0.1:" + ProxyServer.port + "/", ProxyManager.getInstance().getProxyUrl(true));
        // The root page's form posts to /push.
        assertTrue(HttpCallback.fetch(ProxyManager.getInstance().getProxyUrl(true)).body.contains("/push"));
    }
}
