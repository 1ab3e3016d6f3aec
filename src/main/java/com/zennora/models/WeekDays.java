/*
 * Maps each day of the week to a numeric id from 0 (Sunday) to 6 (Saturday) and to full and short
 * display-name string resources. The names are resolved through an Android Context on each call
 * rather than stored.
 */
package com.zennora.models;

import android.content.Context;

import com.zennora.dev.R;

public enum WeekDays {
    SUNDAY(0, R.string.week_day_sunday, R.string.week_day_sunday_short),
    MONDAY(1, R.string.week_day_monday, R.string.week_day_monday_short),
    TUESDAY(2, R.string.week_day_tuesday, R.string.week_day_tuesday_short),
    WEDNESDAY(3, R.string.week_day_wednesday, R.string.week_day_wednesday_short),
    THURSDAY(4, R.string.week_day_thursday, R.string.week_day_thursday_short),
    FRIDAY(5, R.string.week_day_friday, R.string.week_day_friday_short),
    SATURDAY(6, R.string.week_day_saturday, R.string.week_day_saturday_short);

    /**
     * Numeric day index that fromId searches on; the order starts with Sunday at 0.
     */
    private int id;
    private int nameId;
    private int shortNameId;

    WeekDays(int id, int nameId, int shortNameId){
        this.id = id;
        this.nameId = nameId;
        this.shortNameId = shortNameId;
    }

    public int getId(){
        return id;
    }

    /**
     * Reads the string resource at call time, so the result follows the given context's current
     * resources and locale.
     */
    public String getName(Context context){
        return context.getResources().getString(nameId);
    }

    public String getShortName(Context context) { return context.getResources().getString(shortNameId); }

    /**
     * Scans all seven days in order; an id outside 0 to 6, such as 7 or -1, returns null.
     */
    public static WeekDays fromId(int id) {
        for (WeekDays weekDay : WeekDays.values()) {
            if(weekDay.id == id) {
                return weekDay;
            }
        }
        return null;
    }
}
