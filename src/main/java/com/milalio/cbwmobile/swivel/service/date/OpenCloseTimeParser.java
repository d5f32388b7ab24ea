/*
 * Converts an opening-hours text such as "9:00 am - 5:30 pm" into four 24-hour integers laid out
 * by the OPEN_/CLOSE_ index constants, here [9, 0, 17, 30]. parseHours normalizes the text, splits
 * it on '-' and hands each half to parseTime, which reads the hour and minute and applies the
 * am/pm suffix. The '/' delimiter is not used in this class: callers split multiple windows on it
 * before calling parse.
 */
package com.milalio.cbwmobile.swivel.service.date;

public class OpenCloseTimeParser {
    public static final String DELIM_OPENCLOSE = "-";
    public static final String DELIM_HOURMINUTE = ":";
    public static final String DELIM_HOURSOFOPERATIONS = "/";

    public static final int OPEN_HOUR = 0;
    public static final int OPEN_MINUTE = 1;

    public static final int CLOSE_HOUR = 2;
    public static final int CLOSE_MINUTE = 3;

    public static final int HOUR = 0;
    public static final int MINUTE = 1;

    public static int[] parse(String hoursString) throws Exception {
        return parseHours(hoursString);
    }

    protected static int[] parseHours(String hoursString) throws Exception {
        // Whitespace and dots are removed, so "9:00 a.m." becomes "9:00am". Only the first two
        // pieces of the split are read, so extra '-' segments are ignored, and a text without '-'
        // throws ArrayIndexOutOfBoundsException at times[1].
        String[] times = hoursString.replaceAll("\\s+","").toLowerCase().replaceAll("\\.","").split(DELIM_OPENCLOSE);

        int[] openTime = parseTime(times[0]);
        int[] closeTime = parseTime(times[1]);

        int[] openCloseTimes = new int[4];
        openCloseTimes[OPEN_HOUR] = openTime[HOUR];
        openCloseTimes[OPEN_MINUTE] = openTime[MINUTE];
        openCloseTimes[CLOSE_HOUR] = closeTime[HOUR];
        openCloseTimes[CLOSE_MINUTE] = closeTime[MINUTE];

        // Rejects a window whose hours are equal and whose open minute is not before the close
        // minute, e.g. 9:30am-9:15am or 9:00am-9:00am.
        if (openCloseTimes[OPEN_HOUR] == openCloseTimes[CLOSE_HOUR] && openCloseTimes[OPEN_MINUTE] >= openCloseTimes[CLOSE_MINUTE]) {
            throw new Exception("The open time needs to be before the close time in string " + hoursString + ". Found " + openCloseTimes[OPEN_HOUR] + " and " + openCloseTimes[CLOSE_HOUR]);
        }

        // Rejects a close hour earlier than the open hour, so a window that passes midnight, such
        // as 10:00pm-2:00am (hours 22 and 2), cannot be expressed.
        if (openCloseTimes[OPEN_HOUR] > openCloseTimes[CLOSE_HOUR]) {
            throw new Exception("The close hour needs to be after the open hour in string " + hoursString + ". Found " + openCloseTimes[OPEN_HOUR] + " and " + openCloseTimes[CLOSE_HOUR]);
        }

        return openCloseTimes;
    }

    protected static int[] parseTime(String timeString) throws Exception {
        String[] hourMinutePair = timeString.split(DELIM_HOURMINUTE);
        int[] times = new int[2];

        // Requires exactly one ':', so "9am" without minutes is rejected.
        if (hourMinutePair.length != 2) {
            throw new Exception("Time requires the format h:m a, found '" + timeString + "'");
        }

        // 12 o'clock maps to hour 0 before the am/pm offset
        if (hourMinutePair[1].contains("am")) {
            times[HOUR] = Integer.parseInt(hourMinutePair[0]) % 12;
            // The suffix is stripped from the minute part before parsing, and any other leftover
            // text makes parseInt throw NumberFormatException.
            times[MINUTE] = Integer.parseInt(hourMinutePair[1].replace("am", ""));
        } else if (hourMinutePair[1].contains("pm")) {
            // Example: "12:30pm" gives 0 + 12 = 12, and "1:30pm" gives 13.
            times[HOUR] = Integer.parseInt(hourMinutePair[0]) % 12 + 12; // 12 hours for pm
            times[MINUTE] = Integer.parseInt(hourMinutePair[1].replace("pm", ""));
        } else {
            throw new Exception("Time Period (am/pm) not found in time '" + timeString + "'");
        }

        return times;
    }
}
