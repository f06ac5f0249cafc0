/*
 * Serves SOURCE and a JSON guide for CCTV1 on one date, points epg_url at the test server, turns
 * replay on, and loads the source. One test checks the badges on today's rows. The other starts
 * with a date that has no guide, picks that date from the date list, then clicks a past row. That
 * click is expected to replay the channel's first address with a playseek range.
 */
package com.lorretec;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.tvbox.osc.ui.activity.LivePlayActivity;
import com.orhanobut.hawk.Hawk;
import com.tvlive.tv.R;

import org.junit.Test;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import xyz.doikki.videoplayer.player.BaseVideoView;

public class EpgTest extends AppTest {
    static final String DAY = "yyyy-MM-dd";
    LivePlayActivity activity;
    RecyclerView rows;

    void open(String date, String guide) {
        served.put("/live.txt", SOURCE);
        // The guide is expected at epg_url plus "?ch=CCTV1&date=" and the date, formatted
        // yyyy-MM-dd.
        served.put("/epg?ch=CCTV1&date=" + date, "{\"epg_data\":[" + guide + "]}");
        Hawk.put("epg_url", url("/epg"));
        Hawk.put("epg_show_replay", true);
        activity = load("/live.txt");
        rows = activity.findViewById(R.id.mEpgInfoGridView);
    }

    String row(int index, int id) {
        // Rows appear after the guide loads, so each read waits for the row to exist.
        waitFor(() -> rows.getChildCount() > index);
        return ((TextView) rows.getChildAt(index).findViewById(id)).getText().toString();
    }

    @Test
    public void todaysGuideShowsPastNowAndFutureBadges() {
        // Row a ended at 00:00, b runs to 23:59, and c starts at 23:59. The expected badges hold
        // only while the clock is past 00:00 and before 23:59.
        open(new SimpleDateFormat(DAY).format(new Date()), "{\"start\":\"00:00\",\"end\":\"00:00\",\"title\":\"a\"},"
                + "{\"start\":\"00:00\",\"end\":\"23:59\",\"title\":\"b\"},{\"start\":\"23:59\",\"end\":\"23:59\",\"title\":\"c\"}");
        waitFor(() -> rows.getChildCount() == 3);
        assertEquals("回看 直播中 预约", row(0, R.id.shiyi) + " " + row(1, R.id.shiyi) + " " + row(2, R.id.shiyi));
    }

    @Test
    public void chosenDateLoadsItsGuideAndAPastRowReplaysItsRange() throws Exception {
        // 86400000 ms is one day.
        Date yesterday = new Date(System.currentTimeMillis() - 86400000L);
        open(new SimpleDateFormat(DAY).format(yesterday), "{\"start\":\"08:00\",\"end\":\"09:30\",\"title\":\"新闻\"}");
        // Today's guide is not served and answers 404, so the list first shows its empty row.
        assertEquals("暂无节目信息", row(0, R.id.tv_epg_name));
        ((RecyclerView) activity.findViewById(R.id.mEpgDateGridView)).getChildAt(1).performClick();
        // The date list's second child is expected to be yesterday.
        waitFor(() -> row(0, R.id.tv_epg_name).equals("新闻"));
        rows.getChildAt(0).performClick();
        waitFor(() -> row(0, R.id.shiyi).equals("回看中"));
        Field played = BaseVideoView.class.getDeclaredField("mUrl");
        played.setAccessible(true);
        String day = new SimpleDateFormat("yyyyMMdd").format(yesterday);
        // The range joins yesterday's yyyyMMdd with the row's start and end as HHmmss; for a day D
        // it is D080000-D093000.
        assertEquals("http://a/1.m3u8?playseek=" + day + "080000-" + day + "093000", played.get(activity.mVideoView));
    }
}
