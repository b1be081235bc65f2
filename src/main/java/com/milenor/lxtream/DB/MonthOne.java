package com.milenor.lxtream.DB;

import java.util.Calendar;

/** The choices of a card's expiry date: the months, and the years from the current one on. */
public class MonthOne {
    public static final String[] month = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
    public static final String[] years = new String[20];

    static {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 0; i < years.length; i++) {
            years[i] = String.valueOf(year + i);
        }
    }
}
