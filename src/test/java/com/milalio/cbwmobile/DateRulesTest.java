/*
 * Checks the opening-hours rules: parsing a window, building a day's windows and deciding whether
 * an instant is open. OpenCloseTimeParser.parse turns "h:mm am - h:mm pm" into 24-hour {open hour,
 * open minute, close hour, close minute}; getHoursOfOperation splits a "/"-separated string into
 * windows on a given day, and isOpen tests an instant against them. The last test moves a
 * device-clock instant into the location's zone before finding its weekday.
 */
package com.milalio.cbwmobile;

import com.milalio.cbwmobile.swivel.service.date.HoursOfOperation;
import com.milalio.cbwmobile.swivel.service.date.OpenCloseTimeParser;
import com.milalio.cbwmobile.swivel.service.date.SwivelDateService;

import org.junit.Test;

import java.time.Instant;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Opening hours: the parser and the open check behind the camera screen's closed image. */
public class DateRulesTest extends AppTestBase {

    private final SwivelDateService dates = new SwivelDateService();

    /**
     * Builds a Date from an ISO instant so every time is unambiguous UTC.
     */
    private static Date utc(String instant) {
        return Date.from(Instant.parse(instant));
    }

    @Test
    public void parserReadsTwelveHourWindowsAndRefusesMalformedOnes() throws Exception {
        assertArrayEquals(new int[]{7, 0, 18, 30}, OpenCloseTimeParser.parse("7:00 am - 6:30 pm"));
        // 12:00 am maps to hour 0, so midnight to 12:01 am gives {0, 0, 0, 1}.
        assertArrayEquals(new int[]{0, 0, 0, 1}, OpenCloseTimeParser.parse("12:00 am - 12:01 am"));
        // A leading space, no space after the dash and dotted upper-case markers are all accepted.
        assertArrayEquals(new int[]{9, 5, 12, 0}, OpenCloseTimeParser.parse(" 9:05 A.M. -12:00 P.M."));
        // Refused: no minutes, no am/pm, a window closing before it opens, and a zero-length
        // window.
        for (String bad : new String[]{"9am - 5pm", "9:00 - 5:00", "10:00 pm - 2:00 am", "9:00 am - 9:00 am"}) {
            try {
                OpenCloseTimeParser.parse(bad);
                fail("accepted " + bad);
            } catch (Exception expected) {
                // refused
            }
        }
    }

    @Test
    public void openOnlyWithinAWindowBoundsIncludedAcrossSplitDays() throws Exception {
        Date day = utc("2026-01-04T08:00:00Z");
        HoursOfOperation[] sunday = dates.getHoursOfOperation("9:00 am - 12:00 pm / 3:00 pm - 6:00 pm", day);
        assertEquals(2, sunday.length);
        assertTrue(dates.isOpen(sunday, utc("2026-01-04T10:00:00Z")));
        // Exactly noon is open, so a window's close bound counts as open.
        assertTrue(dates.isOpen(sunday, utc("2026-01-04T12:00:00Z")));
        // 1 pm falls in the gap between the two windows.
        assertFalse(dates.isOpen(sunday, utc("2026-01-04T13:00:00Z")));
        assertFalse(dates.isOpen(sunday, utc("2026-01-04T18:00:01Z")));
        // No windows means never open.
        assertFalse(dates.isOpen(new HoursOfOperation[0], day));
    }

    @Test
    public void hoursInTheLocationsZoneAreCheckedAgainstTheDevicesClock() throws Exception {
        // Denver's Monday 6:30 am - 7:00 pm, seen from a device in UTC (raw offset -7 h).
        TimeZone denver = TimeZone.getTimeZone("America/Denver");
        TimeZone device = TimeZone.getTimeZone("Etc/UTC");
        Date now = utc("2026-01-06T01:30:00Z"); // Monday 6:30 pm in Denver, already Tuesday in UTC
        Date local = dates.modifyDateFromTimezoneToTimezone(now, device, denver);
        assertEquals(java.util.Calendar.MONDAY, dates.getDayOfWeek(local));
        HoursOfOperation[] monday = dates.getHoursOfOperation("6:30 am - 7:00 pm", local, denver, device);
        // 6:30 am plus the 7-hour offset is 13:30 UTC; 7:00 pm plus 7 hours is 02:00 UTC the next
        // day.
        assertEquals(utc("2026-01-05T13:30:00Z"), monday[0].getOpen());
        assertEquals(utc("2026-01-06T02:00:00Z"), monday[0].getClose());
        // 01:30 UTC lies inside, while one minute before opening and one after closing do not.
        assertTrue(dates.isOpen(monday, now));
        assertFalse(dates.isOpen(monday, utc("2026-01-05T13:29:00Z")));
        assertFalse(dates.isOpen(monday, utc("2026-01-06T02:01:00Z")));
    }
}
