package utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Converts between "yyyy-MM-dd HH:mm:ss" strings and seconds since the epoch.
 */
public class TimeChange {

    // "yyyy-MM-dd HH:mm:ss", also accepted without the space ("yyyy-MM-ddHH:mm:ss")
    public static long getTime(String time) {
        String str = time;
        // Example: "2025-03-1212:00:00" becomes "2025-03-12 12:00:00". A string of 10 characters
        // or fewer is left as is and fails to parse.
        if (str.length() > 10 && str.charAt(10) != ' ') {
            str = str.substring(0, 10) + " " + str.substring(10);
        }
        try {
            // Parsed in the default time zone; an unparseable string returns 0.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str);
            return date.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getStrTime(long seconds) {
        // Formatted in the default time zone, the same one getTime parses in, so the two convert
        // back and forth.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }
}
