/*
 * Models one shift as a sorted set of week days plus a from time and a to time. It converts to and
 * from a map entry whose key is a time range such as "08.30-17.00" and whose value is a list of
 * day ids. fromWorkingHour parses such an entry and toWorkingHour rebuilds it, both through
 * WeekDays ids and an HH:mm pattern. The getDaysString and getTimesString methods format the shift
 * for display.
 */
package com.zennora.models;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Data model for Schedule of each shift
 */
public class Schedule {
    /**
     * A TreeSet keeps days sorted and free of duplicates, so display and conversion follow the
     * set's ordering rather than insertion order.
     */
    private SortedSet<WeekDays> days = new TreeSet<>();
    private Date from;
    private Date to;

    /**
     * One formatter shared by every Schedule, used for display and for toWorkingHour.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

    /**
     * Joins each day's short name with ", " between entries and none after the last; a null or
     * empty set gives an empty string.
     */
    public String getDaysString(Context context) {
        String ret = "";
        if (days == null) return ret;
        Iterator<WeekDays> it = days.iterator();
        while (it.hasNext()) {
            WeekDays day = it.next();
            ret += day.getShortName(context);
            if (it.hasNext()) {
                ret += ", ";
            }
        }
        return ret;
    }

    public String getTimesString(Context context) {
        // Gives an empty string unless both times are set, otherwise text such as "08:30 - 17:00".
        if (from == null || to == null) return "";
        return sdf.format(from) + " - " + sdf.format(to);
    }

    public SortedSet<WeekDays> getDays() {
        return days;
    }

    public void setDays(SortedSet<WeekDays> days) {
        this.days = days;
    }

    public Date getFrom() {
        return from;
    }

    public void setFrom(Date from) {
        this.from = from;
    }

    public Date getTo() {
        return to;
    }

    public void setTo(Date to) {
        this.to = to;
    }

    public static Schedule fromWorkingHour(Map.Entry<String, List<Integer>> workingHour) {

        // We assume the initial format is HH.mm-HH.mm, convert to normal time string

        String[] times = workingHour.getKey().split("-");
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");

        Date dateFrom = new Date();
        Date dateTo = new Date();

        try {
            // Swapping dots for colons turns "08.30" into "08:30" for the HH:mm pattern; if only
            // the second part fails, from keeps its parsed time while to stays at the current
            // moment.
            dateFrom = formatter.parse(times[0].replace(".",":"));
            dateTo = formatter.parse(times[1].replace(".",":"));
        } catch (Exception ex){ /* malformed key: keep the current date */ }

        // Get the days
        List<Integer> days = workingHour.getValue();
        SortedSet<WeekDays> weekDays = new TreeSet<>();
        // Each id maps through WeekDays.fromId, and ids naming the same day collapse into one
        // entry.
        for(Integer day : days) {
            WeekDays weekDay = WeekDays.fromId(day);
            weekDays.add(weekDay);
        }

        Schedule shift = new Schedule();
        shift.setDays(weekDays);
        shift.setFrom(dateFrom);
        shift.setTo(dateTo);
        return shift;
    }

    /**
     * Reverses fromWorkingHour: the times 08:30 and 17:00 give "08:30-17:00", and the colons then
     * become dots for the key "08.30-17.00"; day ids follow the set's sorted order.
     */
    public Map.Entry<String,List<Integer>> toWorkingHour() {

        // Convert into string
        String hourRange = sdf.format(from) + "-" + sdf.format(to);

        // Convert all the days into int
        List<Integer> daysInt = new ArrayList<>();
        for (WeekDays weekDay :days) {
            daysInt.add(weekDay.getId());
        }

        Map.Entry<String, List<Integer>> workingHour =  new AbstractMap.SimpleEntry<>(hourRange.replace(":","."), daysInt);
        return  workingHour;

    }

    /**
     * Replaces the current set with a new one holding all seven days.
     */
    public void setAllDays() {
        days = new TreeSet<>();
        days.add(WeekDays.SUNDAY);
        days.add(WeekDays.MONDAY);
        days.add(WeekDays.TUESDAY);
        days.add(WeekDays.WEDNESDAY);
        days.add(WeekDays.THURSDAY);
        days.add(WeekDays.FRIDAY);
        days.add(WeekDays.SATURDAY);
    }

    /**
     * A time of a day in the hour system (hour:minute)
     */
    public static class HourOfDay {
        private int hour;
        private int minute;
        /**
         * Left null by the constructor until setFormat is called.
         */
        private Format format;
        public HourOfDay(int hour,int minute){
            this.hour = hour;
            this.minute = minute;
        }

        public int getHour() {
            return hour;
        }

        public void setHour(int hour) {
            this.hour = hour;
        }

        public int getMinute() {
            return minute;
        }

        public void setMinute(int minute) {
            this.minute = minute;
        }

        public Format getFormat() {
            return format;
        }

        public void setFormat(Format format) {
            this.format = format;
        }

        public enum Format {
            AM,
            PM,
            H24
        }
    }
}
