/*
 * Contract for a date service: current time and zone, timezone shifting, setting an hour and
 * minute, and adding seconds, minutes, hours or days to a date.
 */
package com.milalio.cbwmobile.core.service.date;

import com.milalio.cbwmobile.core.IService;

import java.util.Date;
import java.util.TimeZone;

public interface IDateService extends IService {
	public Date getNow();
	public TimeZone getTimezone();
	public Date setHourMinute(int hour, int minute, Date date);
	public Date modifyLocalDateToTimezone(Date date, TimeZone timezone);
	public Date modifyDateFromTimezoneToTimezone(Date date, TimeZone from, TimeZone to);
	public Date addSecondsToDate(int seconds, Date date);
	public Date addMinutesToDate(int minutes, Date date);
	public Date addHoursToDate(int hours, Date date);
	public Date addDaysToDate(int days, Date date);
	
}
