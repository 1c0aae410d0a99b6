/*
 * Formats a Unix-seconds timestamp given as text, and returns the current time in whole seconds.
 */
package com.dravovo.yunvd.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    public static String formatTimestamp(String vodsecond, String dateFormat) {
        SimpleDateFormat formatter;
        // The literal text "null" is treated like a missing value and yields an empty string.
        if (vodsecond == null || vodsecond.isEmpty() || vodsecond.equals("null")) {
            return "";
        }
        if (dateFormat == null || dateFormat.isEmpty()) {
            dateFormat = "yyyy-MM-dd HH:mm:ss";
        }
        formatter = new SimpleDateFormat(dateFormat);
        // 秒级时间戳补 "000" 转为毫秒
        Date date = new Date(Long.valueOf(vodsecond + "000").longValue());
        return formatter.format(date);
    }

    public static String currentTimeSeconds() {
        // Integer division drops the milliseconds, so 1234567 ms gives "1234".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
