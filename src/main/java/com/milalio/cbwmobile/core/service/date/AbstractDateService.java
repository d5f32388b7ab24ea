/*
 * Date helpers built on Calendar; the shown ones compute each result in a fresh Calendar and
 * return a new Date, leaving the argument untouched. Timezone conversion shifts the instant by the
 * difference of the two zones' raw offsets, and the add methods all route through adjustTime.
 * Listener registration and dispatch are forwarded to its own EventDispatcher, and setFramework
 * does nothing, so no framework events are subscribed. Subclasses supply setHourMinute and
 * getName.
 */
package com.milalio.cbwmobile.core.service.date;

import com.milalio.cbwmobile.core.EventDispatcher;
import com.milalio.cbwmobile.core.IEvent;
import com.milalio.cbwmobile.core.IEventDispatcher;
import com.milalio.cbwmobile.core.IEventListener;
import com.milalio.cbwmobile.core.IFramework;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public abstract class AbstractDateService implements IDateService {
	
	protected IEventDispatcher eventDispatcher = new EventDispatcher();
	
	
	@Override
	public void setFramework(IFramework framework) {
	}
	
	@Override
	public String getRole() {
		return "SERVICE_DATE";
	}

	
	
	@Override
	public Date getNow() {
		return new Date();
	}
	
	
	@Override
	public TimeZone getTimezone() {
		// Calendar.getInstance uses the device default zone, so this returns that zone.
		Calendar cal = Calendar.getInstance();
		return cal.getTimeZone();
	}
	
	@Override
	abstract public Date setHourMinute(int hour, int minute, Date date);
	
	
	@Override
	public Date modifyLocalDateToTimezone(Date date, TimeZone timezone) {
		return modifyDateFromTimezoneToTimezone(date, getTimezone(), timezone);
	}
	
	@Override
	public Date modifyDateFromTimezoneToTimezone(Date date, TimeZone from, TimeZone to) {
		// Raw offsets leave out daylight saving; for example from UTC (0) to a zone at +2 hours
		// (7,200,000 ms) gives diff 7,200,000, moving the date two hours later.
		int fromOffset = from.getRawOffset();
		int toOffset = to.getRawOffset();
		int diff = toOffset - fromOffset;
		
		Calendar localCal =  Calendar.getInstance();
		localCal.setTime(date);
		localCal.add(Calendar.MILLISECOND, diff);
		
		return localCal.getTime();
	}

	@Override
	abstract public String getName();
	
	
	/** 
	 * IEventDispatcher Interface
	 */
	
	@Override
	public void dispatchEvent(IEvent event) {
		eventDispatcher.dispatchEvent(event);
	}

	@Override
	public void dispatchEvent(IEvent event, boolean onMainThread) {
		eventDispatcher.dispatchEvent(event, onMainThread);
	}

	@Override
	public void addEventListener(String eventName, IEventListener listener) {
		eventDispatcher.addEventListener(eventName, listener);
	}

	@Override
	public void addEventListener(String eventName, IEventListener listener,
			int priority) {
		eventDispatcher.addEventListener(eventName, listener, priority);
	}

	@Override
	public void removeEventListener(String eventName, IEventListener listener) {
		eventDispatcher.removeEventListener(eventName, listener);
	}
	
	@Override
	public Date addSecondsToDate(int seconds, Date date) {
		return adjustTime(Calendar.SECOND, seconds, date); 
	}
	
	@Override
	public Date addMinutesToDate(int minutes, Date date) {
		return adjustTime(Calendar.MINUTE, minutes, date); 
	}
	
	@Override
	public Date addHoursToDate(int hours, Date date) {
		return adjustTime(Calendar.HOUR, hours, date); 
	}
	
	@Override
	public Date addDaysToDate(int days, Date date) {
		// Days become hours, so 2 days adds 48 hours; a negative count moves the date back.
		return adjustTime(Calendar.HOUR, (days * 24), date); 
	}
	
	/**
	 * Adds number units of the Calendar field to a copy of date; negative numbers subtract.
	 */
	protected Date adjustTime(int field, int number, Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date); 
		cal.add(field, number);
		
		return cal.getTime();
	}
	
	
	
}
