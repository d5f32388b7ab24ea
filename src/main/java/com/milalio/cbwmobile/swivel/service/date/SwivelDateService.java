/*
 * Builds HoursOfOperation windows for one day from an opening-hours string, and checks whether an
 * instant falls inside any of them. The string is split on '/' into windows. OpenCloseTimeParser
 * parses each window into hours and minutes, and setHourMinute places them on the calendar day of
 * the supplied date. An overload then shifts both ends of each window between two time zones with
 * the inherited modifyDateFromTimezoneToTimezone.
 */
package com.milalio.cbwmobile.swivel.service.date;

import android.util.Log;

import com.milalio.cbwmobile.core.service.date.AbstractDateService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class SwivelDateService extends AbstractDateService {

    public static final String TAG = "SwivelDateService";
    public static final String NAME = "SwivelDateService";

    public SwivelDateService(){
        super();
    }

    public HoursOfOperation[] getHoursOfOperation(String rawHoursOfOperations, Date date) throws Exception {
        // Example: "9:00am-12:00pm/1:00pm-5:00pm" yields two windows. A window that fails to parse
        // aborts the whole call with its exception.
        String[] hoursOfOperationsArray = rawHoursOfOperations.split(OpenCloseTimeParser.DELIM_HOURSOFOPERATIONS);
        HoursOfOperation[] hoursOfOperationArray = new HoursOfOperation[hoursOfOperationsArray.length];
        for (int i = 0; i < hoursOfOperationsArray.length; i++) {
            int[] openCloseTimes = OpenCloseTimeParser.parse(hoursOfOperationsArray[i]);
            Date open = setHourMinute(openCloseTimes[OpenCloseTimeParser.OPEN_HOUR], openCloseTimes[OpenCloseTimeParser.OPEN_MINUTE], date);
            Date close = setHourMinute(openCloseTimes[OpenCloseTimeParser.CLOSE_HOUR], openCloseTimes[OpenCloseTimeParser.CLOSE_MINUTE], date);
            // The day of week comes from the input date, so every window in the result carries the
            // same value.
            int dayOfWeek = getDayOfWeek(date);
            HoursOfOperation hoursOfOperation = new HoursOfOperation(open, close, dayOfWeek);
            hoursOfOperationArray[i] = hoursOfOperation;
        }

        return hoursOfOperationArray;
    }

    /**
     * Returns true at the first window that contains the date, with inclusive ends. An empty array
     * gives false.
     */
    public boolean isOpen(HoursOfOperation[] hoursOfOperationArray, Date date) {
        for (HoursOfOperation hoursOfOperation : hoursOfOperationArray) {
            if (hoursOfOperation.isOpenAtDate(date)) {
                return true;
            }
        }
        return false;
    }

    public int getDayOfWeek(Date date) {
        // Uses the default time zone and locale, so the result is Calendar's 1-7 day constant
        // (SUNDAY is 1) as seen in the device's zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    @Override
    public Date setHourMinute(int hour, int minute, Date date) {
        // The calendar uses the default time zone, so hour and minute are set as local wall-clock
        // time on the date's local day. Seconds and milliseconds are zeroed so window bounds fall
        // exactly on the minute.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    public void printDateAtTimezone(Date date, TimeZone timeZone) {
        DateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
        sdf.setTimeZone(timeZone);
        String timeString = sdf.format(date);
        Log.i(TAG, "Date At Timezone (" + timeZone.getID() + "): " + timeString);
    }

    public HoursOfOperation[] getHoursOfOperation(String hoursOfOperationString, Date date, TimeZone fromTimezone, TimeZone toTimezone) throws Exception {
        // Windows are first built in the default zone, then the open and close of each new window
        // are replaced with their converted values.
        HoursOfOperation[] hoursOfOperation = getHoursOfOperation(hoursOfOperationString, date);
        for (int i = 0; i < hoursOfOperation.length; i++) {
            hoursOfOperation[i].setOpen(modifyDateFromTimezoneToTimezone(hoursOfOperation[i].getOpen(), fromTimezone, toTimezone));
            hoursOfOperation[i].setClose(modifyDateFromTimezoneToTimezone(hoursOfOperation[i].getClose(), fromTimezone, toTimezone));
        }

        return hoursOfOperation;
    }

    @Override
    public String getName() {
        return NAME;
    }
}
