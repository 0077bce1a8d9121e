/*
 * Converts between DateMidnight values and day.month.year text such as 5.3.2014, with null and
 * empty text standing for a missing date.
 */
package eu.calsato.vetmapa.utils;

import org.joda.time.DateMidnight;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class JodaTimeUtils {

    public static String dateMidnightStringToString(DateMidnight date){
        String s = "";
        if(date == null){
            return s;
        }
        DateTimeFormatter fmt = DateTimeFormat.forPattern("d.M.yyyy");
        s = fmt.print(date);
        return s;
    }


    public static DateMidnight stringToDateMidnight(String s){
        if (TextUtils.isNullOrTrimEmpty(s)){
            return null;
        }
        DateTimeFormatter fmt = DateTimeFormat.forPattern("d.M.yyyy");
        // Blank input has already returned null above, but other text that does not fit the
        // pattern makes parseMillis throw IllegalArgumentException.
        return new DateMidnight(fmt.parseMillis(s));
    }

}
