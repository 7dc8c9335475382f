/*
 * Maps a choice made in one of three date pickers (year, month or day) to matching positions in
 * the other two. years, months and days hold the values per position. monthsRange[i] is the last
 * month position of year i and daysRange[i] is the last day position of month i, so a month's
 * first day is daysRange[i-1]+1, or 0 for the first month. yearToDate moves the month and then
 * calls monthToDate to move the day. Each result is a DateItem holding both positions and
 * looked-up values.
 */
package com.obrono.Entity;

public class History {
	public int[] years;
	public int[] months;
	public int[] days;
	public int[] monthsRange;
	public int[] daysRange;
	
	public History(int[] years, int[] months, int[] days, int[] monthsRange, int[] daysRange) {
		this.years = years;
		this.months = months;
		this.days = days;
		this.monthsRange = monthsRange;
		this.daysRange = daysRange;
	}
	
	/**
	 * Finds the first month whose last-day index is at least position, then the first year whose
	 * last-month index is at least that month. For example, daysRange {30,58} and position 40 give
	 * month 1. If none match, 0 is used.
	 */
	public DateItem dayToDate(int position) {
		
		int monthPosistion = 0;
		for (int i = 0; i < daysRange.length; i++) {
			if (daysRange[i] >= position) {
				monthPosistion = i;
				break;
			}
		}
		int yearPosition = 0;
		for (int i = 0; i < monthsRange.length; i++) {
			if (monthsRange[i] >= monthPosistion) {
				yearPosition = i;
				break;
			}
		}
		return new DateItem(yearPosition, monthPosistion, position);
	}
	
	public DateItem monthToDate(int position, int dayPosition, int oldPosition)
	{
		int yearPosition = 0;
		
		int day = days[dayPosition];
		int newMaxDayPosition = daysRange[position];
		int oldMaxDayPosition = daysRange[oldPosition];
		int newMaxDay = days[newMaxDayPosition];
		int newMinDayPosition = position == 0 ? 0 : daysRange[position - 1] + 1;
		int newMinDay = days[newMinDayPosition];
		
		// Keeps a last-day selection on the last day. Otherwise the day is clamped into the new
		// month's first and last days, or offset from the month start by its distance from the first day.
		if (dayPosition == oldMaxDayPosition || day >= newMaxDay) {
			dayPosition = newMaxDayPosition;
		}
		else if (day <= newMinDay) {
			dayPosition = newMinDayPosition;
		}
		else {
			dayPosition = newMinDayPosition + (day - newMinDay);
		}
		
		for (int i = 0; i < monthsRange.length; i++) {
			if (monthsRange[i] >= position) {
				yearPosition = i;
				break;
			}
		}
		
		return new DateItem(yearPosition, position, dayPosition);
	}
	
	/**
	 * A month with the same value is kept where the new year has it. Otherwise the month is
	 * clamped to the new year's first or last month.
	 */
	public DateItem yearToDate(int position, int monthPosition, int dayPosition)
	{
		int oldMonthPosition = monthPosition;
		int minPosition = 0;
		if (position == 0) {
			minPosition = 0;
		}
		else {
			minPosition = monthsRange[position - 1] + 1;
		}
		int maxPosition = monthsRange[position];
		int minMonth = months[minPosition];
		int maxMonth = months[maxPosition];
		int month = months[monthPosition];

		if (month >= maxMonth) {
			monthPosition = maxPosition;
		}
		else if (month <= minMonth) {
			monthPosition = minPosition;
		}
		else {
			monthPosition = minPosition + (month - minMonth);
		}
		
		// minPosition + (month - minMonth) can pass the year's last month.
		if (monthPosition > maxPosition) {
			monthPosition = maxPosition;
		}

		// The month the day was in before the move is passed, so monthToDate can keep a last-day
		// selection on the last day.
		DateItem dateItem = monthToDate(monthPosition, dayPosition, oldMonthPosition);
		
		return new DateItem(position, monthPosition, dateItem.dayPosition);
	}
	
	public class DateItem {
		public int yearPosition;
		public int monthPosition;
		public int dayPosition;
		public int year;
		public int month;
		public int day;
		
		public DateItem(int yearPosition, int monthPosition, int dayPosition) {
			this.yearPosition = yearPosition;
			this.monthPosition = monthPosition;
			this.dayPosition = dayPosition;
			// Only the local copies are clamped for the value lookups. The position fields keep
			// the values as passed.
			yearPosition = yearPosition >= years.length ? years.length - 1 : yearPosition; 
			year = years[yearPosition];
			monthPosition = monthPosition >= months.length ? months.length - 1 : monthPosition; 
			month = months[monthPosition];
			dayPosition = dayPosition >= days.length ? days.length - 1 : dayPosition; 
			day = days[dayPosition];
		}
	}
}
