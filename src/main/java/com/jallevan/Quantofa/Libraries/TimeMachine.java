package com.jallevan.Quantofa.Libraries;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeMachine {

    /**
     * Parses the date with the given pattern; returns null when it does not parse.
     */
    public static Date convertStringToDate(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(date);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }
}
