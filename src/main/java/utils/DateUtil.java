/*
 * Date helpers that share one static SimpleDateFormat, which formatDate and formatDateStr replace
 * whenever they are given a pattern.
 */
package utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static Date calcDate(Date srcDate,Integer type,Integer count){
        Calendar cal = Calendar.getInstance();
        cal.add(type,count);
        return cal.getTime();
    }

    public static String formatDate(Date srcDate,String format){
        if(format!=null && format!=""){
            // The replacement persists, so a later call with a null format uses the last pattern
            // set rather than the initial one.
            sdf = new SimpleDateFormat(format);
        }
        return sdf.format(srcDate);
    }

    public static String formatDateStr(String dateStr,String srcFormat,String format){
        try {
            sdf = new SimpleDateFormat(srcFormat);
            Date date = sdf.parse(dateStr);
            sdf = new SimpleDateFormat(format);
            dateStr = sdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // If parsing fails, the input string is returned unchanged.
        return dateStr;
    }

}
