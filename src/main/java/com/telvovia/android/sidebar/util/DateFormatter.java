package com.telvovia.android.sidebar.util;

import android.content.Context;

import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatter {
    /**
     * Return a friendly date, but with human (fewer form) for the user.
     * eg: 'now' or '5 min ago'.
     * The parameter *must* be in seconds, not milliseconds.
     * @param timestamp in seconds
     */
    public static CharSequence friendlyDate(long timestamp) {
        Context context = Application.getInstance().getApplicationContext();

        // The current time is truncated to whole seconds to match the seconds-based timestamp.
        long now = (new Date().getTime() / 1000);
        long secondsSinceNow = now - timestamp;

        // A future timestamp gives a negative difference and also shows "now".
        if (secondsSinceNow < 60) {
            // less than 1 minute ago
            return context.getString(R.string.global_now);
        } else if (secondsSinceNow < 60 * 60) {
            // less than 1 hour ago
            return (secondsSinceNow / 60) + " " + context.getString(R.string.global_min_ago);
        } else {
            // more than 1 hour ago
            Date dateObj = new Date(timestamp * 1000);

            Calendar nowCal = Calendar.getInstance();
            int nowWeekOfYear = nowCal.get(Calendar.WEEK_OF_YEAR);
            int nowDayOfYear = nowCal.get(Calendar.DAY_OF_YEAR);

            DateFormatSymbols symbols = new DateFormatSymbols();
            // Lower-case am/pm strings replace the locale defaults, so times read like "3:05pm".
            symbols.setAmPmStrings(new String[]{"am", "pm"});

            Calendar timestampCal = Calendar.getInstance();
            timestampCal.setTime(dateObj);

            
            // The today, yesterday and same-week checks run only within the last seven days. Older
            // entries fall through to the month-and-day format.
            if (secondsSinceNow < 60 * 60 * 24 * 7) {
                // the entry was made less than one week ago
                SimpleDateFormat timeFormat = new SimpleDateFormat("h:mma");
                timeFormat.setDateFormatSymbols(symbols);

                // check if the entry was made today
                if (nowDayOfYear == timestampCal.get(Calendar.DAY_OF_YEAR)) {
                    return context.getString(R.string.global_today) + " @ " + timeFormat.format(dateObj);
                }

                // check if the entry was made yesterday
                timestampCal.setTime(new Date(dateObj.getTime() + (1000L * 60L * 60L * 24L)));
                if (nowDayOfYear == timestampCal.get(Calendar.DAY_OF_YEAR)) {
                    return context.getString(R.string.global_yesterday) + " @ " + timeFormat.format(dateObj);
                }

                timestampCal.setTime(dateObj);

                // entry made in the last week
                if (nowWeekOfYear == timestampCal.get(Calendar.WEEK_OF_YEAR)) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("EEE @ h:mma");
                    dateFormat.setDateFormatSymbols(symbols);
                    return dateFormat.format(dateObj);
                }
            }

            // entry made more than a week ago
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d @ h:mma");
            dateFormat.setDateFormatSymbols(symbols);
            return dateFormat.format(dateObj);
        }
    }


    /**
     * Return a more concise friendly date, but with human (fewer form) for listings
     * eg: 'now' or '5m'.
     * The parameter *must* be in seconds, not milliseconds.
     * @param timestamp in seconds
     * @param suffix the suffix to put on the date
     */
    public static CharSequence friendlyShortDate(long timestamp, String suffix) {
        Context context = Application.getInstance().getApplicationContext();
        long now = (new Date().getTime() / 1000);
        long secondsSinceNow = now - timestamp;

        // A zero or negative age, such as clock skew, shows "now" without the suffix.
        if (secondsSinceNow <= 0) {
            return context.getString(R.string.global_now);
        }

        else if (secondsSinceNow < 60) {
            // less than 1 minute ago returns i.e. "5s"
            return secondsSinceNow + "s" + suffix;
        } else if (secondsSinceNow < 60 * 60) {
            // less than 1 hour ago returns i.e. "5m"
            return (secondsSinceNow / 60) + "m" + suffix;
        } else if (secondsSinceNow < 60 * 60 * 24) {
            // less than 1 day ago returns i.e. "5h"
            return (secondsSinceNow / 3600) + "h" + suffix;
        } else{
            //less than 1 week ago return i.e. "5d"
            //otherwise return i.e. "5w"
            if (secondsSinceNow < 60 * 60 * 24 * 7) {
                return (secondsSinceNow / 86400) + "d" + suffix;
            }
            else {
                // Example: 1,300,000 seconds is 15 days, which gives "2w" because of integer
                // division by 604800.
                return (secondsSinceNow / 604800) + "w" + suffix;
            }
        }
    }

    /**
     * Return the start of the day the given utc timestamp falls on
     * @param timestamp the utc datetime stamp
     * @return the seconds at the start of that day
     */
    public static long getDayOfDate(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp*1000);
        // HOUR together with AM_PM AM sets midnight. MILLISECOND is left unchanged, and the
        // division below drops it.
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.AM_PM, Calendar.AM);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        return calendar.getTimeInMillis()/1000;
    }


    /**
     * Formats a timestamp in seconds as an absolute day.
     */
    public static CharSequence absDay(long timestamp){
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d yyyy");
        // The format uses the default time zone and locale.
        return sdf.format(timestamp*1000);
    }
}
