/*
 * Date helpers that turn dates into display text and parse plain date strings. getDateDescription
 * picks a relative label for recent dates and falls back to RcEnum.DAY_FORMAT. The other methods
 * use fixed patterns and return a default instead of throwing.
 */
package com.pelnorex.rcCommunicator.Helper;

import android.content.Context;
import android.text.format.DateFormat;

import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Months;
import org.joda.time.Years;

public class DateComparator {
    /**
     * Gives today's label for the same calendar day, and yesterday's when local dates differ by
     * exactly one day and less than a full month separates them. Example: a date 20 days ago has 0
     * months and a day value of 20, so it is formatted. Any exception also falls back to
     * formatting.
     */
    public static String getDateDescription(Context context, Date date) {

        try {
            java.sql.Date dNow = new java.sql.Date(Calendar.getInstance().getTime().getTime());
            DateTime toDay = new DateTime(dNow);
            DateTime chatDay = new DateTime(date);

            double years = Years.yearsBetween(chatDay, toDay).getYears();
            double months = Months.monthsBetween(chatDay, toDay).getMonths();
            double day = Days.daysBetween(chatDay.toLocalDate(), toDay.toLocalDate()).getDays();


            if (years == 0 && months == 0) {
                if (DateUtils.isSameDay(date, Calendar.getInstance().getTime())) {
                    return context.getResources().getString(R.string.today);
                } else if (day == 1) {
                    return context.getResources().getString(R.string.yesterday);
                } else {
                    return RcEnum.DAY_FORMAT.format(date);
                }
            } else {
                return RcEnum.DAY_FORMAT.format(date);
            }
        } catch (Exception ex) {
            return RcEnum.DAY_FORMAT.format(date);
        }
    }

    /**
     * Parses yyyy-MM-dd. When parsing fails, it returns the Date created on entry, which is the
     * current moment, rather than null.
     */
    public static Date toDate(String dateString) {
        Date date = new Date();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        try {
            date = sdf.parse(dateString);
            System.out.println(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Returns "" when formatting throws, for example when date is null.
     */
    public static String toString(Date date) {
        String dateStr = "";
        try {
            dateStr = new SimpleDateFormat("yyyy-MM-dd").format(date);
        } catch (Exception ex) {
            dateStr = "";
        }

        return dateStr;
    }

    /**
     * A null value fails when unboxed and returns "". Calendar.getInstance uses the device's
     * default time zone.
     */
    public static String toString(Long timeInMillis) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timeInMillis);
            String date = DateFormat.format("dd-MM-yyyy HH:mm:ss", cal).toString();
            return date;
        } catch (Exception ex) {
            return "";
        }
    }
}
