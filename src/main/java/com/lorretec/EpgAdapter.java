/*
 * Renders programme-guide rows and records which row is selected, for which date, and whether
 * playback mode is on. setSelectedEpg stores the selection and redraws the old and new rows.
 * convert then colours the selected row and picks a status label by comparing the programme's
 * start and end times with now. In playback mode it also overrides the label of the selected row.
 * showReplay decides whether ended programmes get a replay label.
 */
package com.lorretec;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.github.tvbox.osc.bean.Epginfo;
import com.tvlive.tv.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EpgAdapter extends RecyclerAdapter {
    /**
     * -1 means no row is selected.
     */
    public int selectedIndex;
    public boolean playbackMode;
    /**
     * Only kept in playback mode; it is null otherwise.
     */
    public String selectedDate;
    public boolean showReplay;
    /**
     * Formats today's date so it can be compared with each row's currentEpgDate string.
     */
    public SimpleDateFormat dateFormat;

    public EpgAdapter() {
        super(R.layout.epglist_item, new ArrayList());
        this.selectedIndex = -1;
        this.playbackMode = false;
        this.selectedDate = null;
        this.showReplay = false;
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    /**
     * The new row and the previously selected row are redrawn.
     */
    public void setSelectedEpg(int index, boolean playbackMode, String date) {
        int previous = this.selectedIndex;
        this.selectedIndex = index;
        // Dropping the date outside playback mode means a live selection can only match rows dated
        // today in convert.
        this.selectedDate = !playbackMode ? null : date;
        this.playbackMode = playbackMode;
        notifyItemChanged(index);
        if (previous != -1) notifyItemChanged(previous);
    }

    @Override
    public void convert(RecyclerViewHolder holder, Object obj) {
        Epginfo epginfo = (Epginfo)obj;
        TextView textView = (TextView) holder.getView(R.id.tv_epg_name);
        TextView textView2 = (TextView) holder.getView(R.id.tv_epg_time);
        TextView textView_shiyi = (TextView) holder.getView(R.id.shiyi);
        // Highlighting needs a matching index and a row date equal to the playback date or to
        // today. For example, with index 3 selected live, row 3 of yesterday stays white.
        if (epginfo.index == this.selectedIndex && this.selectedIndex != -1 && (epginfo.currentEpgDate.equals(this.selectedDate) || epginfo.currentEpgDate.equals(this.dateFormat.format(new Date())))) {
            textView.setTextColor(context.getResources().getColor(R.color.color_1890FF));
            textView2.setTextColor(context.getResources().getColor(R.color.color_1890FF));
        }else{
            textView.setTextColor(Color.WHITE);
            textView2.setTextColor(Color.WHITE);
        }



        // Label cases, checked in order: now within start..end inclusive gives the live label;
        // already ended with showReplay gives the replay label; not yet started gives the
        // reservation label; an ended programme without replay hides the label.
        if (new Date().compareTo(epginfo.startdateTime) >= 0 && new Date().compareTo(epginfo.enddateTime) <= 0) {
            textView_shiyi.setVisibility(View.VISIBLE);
            textView_shiyi.setBackgroundColor(Color.YELLOW);
            textView_shiyi.setText("直播中");
            textView_shiyi.setTextColor(Color.RED);
        } else if (new Date().compareTo(epginfo.enddateTime) > 0 && showReplay) {
            textView_shiyi.setVisibility(View.VISIBLE);
            textView_shiyi.setBackgroundColor(Color.BLUE);
            textView_shiyi.setTextColor(Color.WHITE);
            textView_shiyi.setText("回看");
        } else if (new Date().compareTo(epginfo.startdateTime) < 0) {
            textView_shiyi.setVisibility(View.VISIBLE);
            textView_shiyi.setBackgroundColor(Color.GRAY);
            textView_shiyi.setTextColor(Color.BLACK);
            textView_shiyi.setText("预约");
        } else {
            textView_shiyi.setVisibility(View.GONE);
        }

        textView.setText(epginfo.title);
        textView2.setText(epginfo.start + "--" + epginfo.end);


        // Outside playback mode, the label chosen above is final.
        if (!this.playbackMode) {
            Date date = new Date();
           if (date.compareTo(epginfo.startdateTime) >= 0 && date.compareTo(epginfo.enddateTime) <= 0) {
               textView.setFreezesText(true);
               textView2.setFreezesText(true);
            }
            return;
        }

        // In playback mode, the selected row on the playback date gets the "回看中" label. If that
        // programme is still airing, the live label is put back.
        if (epginfo.index == this.selectedIndex && epginfo.currentEpgDate.equals(this.selectedDate)) {
            textView.setFreezesText(true);
            textView2.setFreezesText(true);
            textView_shiyi.setText("回看中");
            textView_shiyi.setTextColor(Color.RED);
            textView_shiyi.setBackgroundColor(Color.rgb(12, 255, 0));
            if (new Date().compareTo(epginfo.startdateTime) >= 0 && new Date().compareTo(epginfo.enddateTime) <= 0) {
                textView_shiyi.setVisibility(View.VISIBLE);
                textView_shiyi.setBackgroundColor(Color.YELLOW);
                textView_shiyi.setText("直播中");
                textView_shiyi.setTextColor(Color.RED);
            }
        }
    }
}
