/*
 * Holds one guide entry and turns its day plus its HH:mm start and end into Dates that selectEpg
 * compares with the current time.
 */
package com.github.tvbox.osc.bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** One programme of the guide on the date currentEpgDate (yyyy-MM-dd), from start to end (HH:mm). */
public class Epginfo {
    public int index;
    public String title;
    public String start;
    public String end;
    public Date startdateTime;
    public Date enddateTime;
    public String currentEpgDate;

    public Epginfo(String date, String title, String start, String end, int index) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        this.currentEpgDate = date;
        this.title = title;
        this.start = start;
        this.end = end;
        this.index = index;
        try {
            this.startdateTime = format.parse(date + " " + start);
            // An end of 00:00 parses to the start of the same day, which is earlier than the
            // start; nothing here reorders the two.
            this.enddateTime = format.parse(date + " " + end);
        } catch (ParseException e) {
            // Unparsable text surfaces as IllegalArgumentException, which showEpg catches before
            // it falls back to its all-day placeholder entry.
            throw new IllegalArgumentException(e);
        }
    }
}
