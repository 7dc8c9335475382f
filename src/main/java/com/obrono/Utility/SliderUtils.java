/*
 * Turns the span between two dates into the flattened index arrays that a History holds: the years
 * covered, the month number at each position in the span, a zero-based index for every day, each
 * year's last month position, and the position in the day list where each month ends. A null first
 * date makes the span the single day of the last date. The last date must not be null, because its
 * fields are read first.
 */
package com.obrono.Utility;

import com.obrono.Entity.History;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class SliderUtils
{
    public static History getRanges(Calendar calendarFirstMovie, Calendar calendarLastMovie) {
        int endYear;
        int endMonth;
        int endDay;
        int startYear;
        int startMonth;
        int startDay;
        int rangesStart;
        int[] normalMonths={0,1,2,3,4,5,6,7,8,9,10,11};
        int[] monthsInYearRanges;
        int[] lastMonthsInYearRanges;
        int[] newmonths;
        int[]daysInMonthRanges;
        List<Integer> mylist = new ArrayList<>();
        int[] days;
        Calendar calendar;
        int position = 0;
        int p=0;
        int j;
        int dayOfMonth;
        int e;
        int y;
        History history;

        endYear =  calendarLastMovie.get(Calendar.YEAR);
        endMonth =  calendarLastMovie.get(Calendar.MONTH);
        endDay =  calendarLastMovie.get(Calendar.DAY_OF_MONTH);

        startYear = endYear;
        startMonth = endMonth;
        startDay = endDay;

        if(calendarFirstMovie!=null) {
            startYear = calendarFirstMovie.get(Calendar.YEAR);
            startMonth = calendarFirstMovie.get(Calendar.MONTH);
            startDay = calendarFirstMovie.get(Calendar.DAY_OF_MONTH);
        }

        // Inclusive month count. From 2020-11-15 to 2021-02-10 it is 1*12 + (1-10) + 1 = 4, and
        // yearRanges is 2.
        int monthRanges = (endYear-startYear)*12+(endMonth-startMonth)+1;

        int yearRanges = endYear - startYear + 1;

        // When the first month is after the last, there are no month ranges. In that case a History
        // of single-zero arrays is returned.
        if(yearRanges<0 || monthRanges<=0)
        {
             history = new History(new int[]{0},new int[]{0},new int[]{0},new int[]{0},new int[]{0});
        } else {
            monthsInYearRanges = new int[yearRanges];
            lastMonthsInYearRanges = new int[yearRanges];

             newmonths = new int[monthRanges];

             daysInMonthRanges = new int[monthRanges];

            for (int t = 0; t < yearRanges; t++) {
                monthsInYearRanges[t] = startYear + t;
            }
             j = startMonth;//month start

            // remember the index of the last month of every year
            for (e = 0; e < monthRanges; e++) {
                {
                    // Walks month numbers from startMonth and wraps after 11. In the example
                    // newmonths becomes {10, 11, 0, 1}, and the wrap after December records index
                    // 1 as the last month of 2020.
                    newmonths[e] = normalMonths[j];
                    j++;
                    if (j == 12) {
                        j = 0;
                        lastMonthsInYearRanges[position] = e;
                        position++;
                    }
                }
            }
            // Fills the last year's slot with the final month index (3 in the example) when the
            // span does not end in December. If it does end in December, the wrap has already
            // filled every slot and position equals the length.
            if(position<lastMonthsInYearRanges.length)
                lastMonthsInYearRanges[position]=e-1;

            // day values are zero-based, the first month begins at the start day
            rangesStart = startDay - 1;
            for (int k = 0; k < yearRanges; k++) {
                // p carries the next month index across years, so each year's inner loop resumes
                // where the previous one stopped and ends at that year's recorded last month.
                for(int q=p;q<=lastMonthsInYearRanges[k];q++) {
                    p++;
                    int currentMonth = newmonths[q];
                    calendar = new GregorianCalendar(monthsInYearRanges[k], currentMonth, 1); //day
                                 dayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                    // Only the final month of the whole span is cut at endDay. Because a starts
                    // from zero, the bound endDay keeps indices up to endDay - 1, which is the end
                    // date itself.
                    if(q==lastMonthsInYearRanges[yearRanges-1])
                    {
                        dayOfMonth=endDay;
                    }
                    // Every month appends its day indices to one shared list; the first month
                    // starts at startDay - 1 and later months at 0. In the example November adds
                    // 14..29, December 0..30, January 0..30 and February 0..9.
                    for (int a = rangesStart; a < dayOfMonth; a++) {
                        {
                            mylist.add(a);
                        }
                    }
                    rangesStart = 0;
                    // Records the list index of this month's last day: 15, 46, 77 and 87 in the
                    // example. A month's days therefore run from the previous entry plus one up to
                    // its own entry.
                    daysInMonthRanges[q] = mylist.size()-1;
                }
                              daysInMonthRanges[monthRanges-1] = mylist.size()-1;
            }
            days = new int[mylist.size()];
            for(y=0;y<mylist.size();y++)
            {
                days[y]=mylist.get(y);

            }
           history = new History(monthsInYearRanges, newmonths, days, lastMonthsInYearRanges, daysInMonthRanges);
         }
        return history;
        }
}
