/*
 * One day that can be picked for the guide: its position in the date list, the label shown for it,
 * and the Date that is requested.
 */
package com.github.tvbox.osc.bean;

import java.util.Date;

public class LiveEpgDate {
    private final int index;
    private final String datePresented;
    private final Date date;

    /**
     * LivePlayActivity builds index 0 as today and gives each next index the day before.
     */
    public LiveEpgDate(int index, String datePresented, Date date) {
        this.index = index;
        this.datePresented = datePresented;
        this.date = date;
    }

    public int getIndex() {
        return index;
    }

    public String getDatePresented() {
        return datePresented;
    }

    public Date getDate() {
        return date;
    }
}
