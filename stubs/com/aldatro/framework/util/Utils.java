package com.aldatro.framework.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the date helpers of the maker's framework, which can't be had here.
 */
public class Utils {
    public static Date getCurrentDate() {
        return new Date();
    }

    public static Date convertStringToDate(String date, String format) throws ParseException {
        return new SimpleDateFormat(format).parse(date);
    }

    public static String convertDateToString(Date date, String format) {
        return new SimpleDateFormat(format).format(date);
    }
}
