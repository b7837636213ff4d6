package com.veltefen.bighealthjava.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Date helpers over the yyyy-MM-dd day strings the backend uses.
 */
public class DateUtils {

    /**
     * Whole days from beginDay to today, both yyyy-MM-dd: negative while the begin day is still
     * ahead, 0 on it and positive after it. For example ("2024-03-01", "2024-03-04") gives -3.
     * A day that does not parse counts as 0.
     */
    public static int getSpaceDays(String today, String beginDay) {
        // Both days are read as UTC midnights, so a daylight-saving change cannot cut a day short.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            long diff = format.parse(today).getTime() - format.parse(beginDay).getTime();
            return (int) TimeUnit.MILLISECONDS.toDays(diff);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Today as yyyy-MM-dd.
     */
    public static String getCurrentDay() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    /**
     * A millisecond time stamp as yyyy-MM-dd HH:mm:ss local time.
     */
    public static String stampToDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }
}
