package com.jallevan.Quantofa.Libraries;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateParser {

    public static final String dateFormat = "yyyy-MM-dd HH:mm:ss.SSSZ";
    public static final TimeZone utc = TimeZone.getTimeZone("UTC");

    /**
     * Converts a Date to a String using the default format.
     * @param date a Date
     * @return a String representation of the date, or null if the date is null
     */
    public static String dateToString(Date date) {
        if (date == null) {
            return null;
        }
        DateFormat df = new SimpleDateFormat(DateParser.dateFormat);
        df.setTimeZone(DateParser.utc);
        return df.format(date);
    }

    /**
     * Converts a String to a Date using the default format.
     * @param dateAsString a String representation of the date, in UTC format
     * @return a Date that corresponds to the given String, or null if it cannot be parsed
     */
    public static Date stringToDate(String dateAsString) {
        Date date = null;
        try {
            DateFormat df = new SimpleDateFormat(DateParser.dateFormat);
            df.setTimeZone(DateParser.utc);
            date = df.parse(dateAsString);
        }
        catch (ParseException | NullPointerException e) {}
        return date;
    }
}
