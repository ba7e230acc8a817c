package com.zalnotra.utils;

/**
 * Date and time helpers.
 */
public class DataUtil {

    private static final long TWO_HOURS_MILLIS = 2L * 60 * 60 * 1000;

    /**
     * True when more than two hours have passed since time (epoch milliseconds, as from
     * System.currentTimeMillis). A time of 0, meaning "never saved", is always more than two
     * hours ago.
     */
    public static boolean moreThan2Hours(long time) {
        return System.currentTimeMillis() - time > TWO_HOURS_MILLIS;
    }
}
