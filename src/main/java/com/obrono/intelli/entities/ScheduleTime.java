/*
 * Holds a time of day as an hour and a minute. It can compare two such times, format one for
 * display, and convert to and from a four-digit "HHMM" string.
 */
package com.obrono.intelli.entities;

import android.content.Context;

import com.obrono.intelli.utility.AppDateAndTimeUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ScheduleTime {

	private int hour;
	
	private int min;
	/**
	 * Defaults to the device clock's current hour (0 to 23) and minute.
	 */
	public ScheduleTime() {
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		this.hour = hour;
		this.min = minute;
	}
	
	public ScheduleTime(int _hour , int _min) {
		this.hour = _hour;
		this.min = _min;
	}

	public int getHour() {
		return hour;
	}
	
	public int getMin() {
		return min;
	}

	public ScheduleTime setHour(int hour) {
		this.hour = hour;
		return this;
	}
	
	public ScheduleTime setMin(int min) {
		this.min = min;
		return this;
	}
	
	
	/**
	 * Orders by hour, then by minute: 9:30 against 10:05 gives -1, and 10:05 against 10:05 gives
	 * 0. A null argument throws.
	 */
	public int compareTo(ScheduleTime anotherCalendar) {
		if (anotherCalendar == null) {
			throw new NullPointerException("anotherCalendar == null");
		}

		int anotherHour = anotherCalendar.getHour();
		int anotherMin = anotherCalendar.getMin();
		int result;

		if (hour > anotherHour) {
			result = 1;
		} else if (hour < anotherHour) {
			result = -1;
		} else if (hour == anotherHour) {
			
			if (min > anotherMin) {
				result = 1;
			} else if(min < anotherMin) {
				result = -1;
			} else
				result = 0;
			
		} else {
			result = 0;			
		}
		
		return result;
	}
	
	/**
	 * Today's date with this hour and minute is formatted as "HH:mm" or "hh:mm a", depending on
	 * the device's 24-hour setting; e.g. 14:05 gives "14:05" or, in an English locale, "02:05 PM".
	 */
	public String getSimpleDateFormat(Context context) {

		String simpleDateFormatpattern = AppDateAndTimeUtil.is24HourFormat(context) ? "HH:mm" : "hh:mm a";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(simpleDateFormatpattern);

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, min);

		return simpleDateFormat.format(cal.getTime());
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		
		// Both parts are zero-padded to two digits, e.g. 9:05 becomes "0905", which convertToTime
		// can read back.
		if(hour < 10)
			str.append("0");
		
		str.append(hour);
		
		if(min<10)
			str.append("0");
		
		str.append(min);
		
		return str.toString();
	}
	
	public ScheduleTime  convertToTime(String s) {
		// The first two characters are the hour and the rest are the minute, e.g. "0905" sets 9
		// and 5. Input shorter than two characters or containing non-digits throws.
		String hh = s.substring(0, 2);
		String min = s.substring(2);

		this.setHour(Integer.valueOf(hh)).setMin(Integer.valueOf(min));
		
		return this;
	}
	
}
