/*
 * Formats an event's date range as day and short month in the default locale.
 */
package com.fenlara.lib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringHelper {

    public static String eventToString(Date startDate, Date endDate) {
        String date = "";
        if (startDate != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());
            date = dateFormat.format(startDate);
            // A missing or equal end date gives one day, otherwise "dd MMM - dd MMM"; a null start
            // gives an empty string.
            if (endDate != null && !endDate.equals(startDate)) {
                date = date + " - " + dateFormat.format(endDate);
            }
        }
        return date;
    }

}
