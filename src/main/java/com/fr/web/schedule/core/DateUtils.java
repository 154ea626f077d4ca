package com.fr.web.schedule.core;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date texts of the schedule: log times and file names.
 */
public class DateUtils {

    private DateUtils() {
    }

    /**
     * Date and time to the millisecond with no separators, e.g. 20240131235959123; used in file names.
     */
    public static String getDate2AllIncludeSSS(Date date) {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(date);
    }

    /**
     * Long date and time text, e.g. 2024-01-31 23:59:59.
     */
    public static String getDate2LStr(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
