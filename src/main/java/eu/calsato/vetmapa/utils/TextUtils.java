/*
 * Static string helpers cover several jobs: a blank check that also counts non-breaking spaces,
 * date parsing and formatting with dotted day.month.year patterns, reading a stream into text, and
 * cutting text around markers when parsing RSS content. The date methods log parse failures
 * instead of throwing them, then return an empty string or null.
 */
package eu.calsato.vetmapa.utils;

import android.util.Log;
import android.util.Pair;

import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TextUtils {

    public static final String EMPTY_STRING = "";

    public static boolean isNullOrTrimEmpty(String text){
        return ((text == null) || (text.replace('\u00A0', ' ').trim().length() == 0) );
    }

    public static int stringToInt(String s){
        // Throws NumberFormatException for null or non-numeric text.
        return Integer.parseInt(s);
    }


    public static String rssPubDateToString(String s){

        // Tue, 17 Jun 2014 05:54:07 +0000

        String result = "";

        // The English locale lets names like "Mon" and "Mar" parse on any device. "Mon, 3 Mar 2014
        // 10:00:00 +0000" becomes "[3.03.2014]".
        SimpleDateFormat inputFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        SimpleDateFormat outputFormat = new SimpleDateFormat("d.MM.yyyy", Locale.ENGLISH);
        try {
            Date d = inputFormat.parse(s);
            result = outputFormat.format(d);
            result = "[" + result + "]";
        } catch (ParseException e) {
            // On failure the result stays "".
            Log.e("rss date parser", "PubDate Parse error: " + e.getMessage());
        }
        return result;
    }

    public static String convertStreamToString(java.io.InputStream is, String coding)
            throws java.io.IOException {

        final int bufferSize = 1024;
        final char[] buffer = new char[bufferSize];
        final StringWriter out = new StringWriter();
        java.io.Reader in = null;

        try{
            in = new java.io.BufferedReader(new java.io.InputStreamReader(is, coding));
            for (;;) {
                int rsz = in.read(buffer, 0, buffer.length);
                if (rsz < 0)
                    break;
                out.write(buffer, 0, rsz);
            }
        } finally {
            // The caller's stream is closed even when reading fails.
            is.close();
        }
        return out.toString();
    }

    // -- metody pro parsovani rss kanalu --

    public static String getStringFrom(String from, String text){
        // Returns the text after the first match, without the marker. For example, ("-",
        // "1.02.2014 - 5.02.2014") gives " 5.02.2014".
        return ( text.contains(from) ) ? text.substring(text.indexOf(from) + from.length(), text.length()) : "";
    }

    public static String getStringTo(String to, String text){
        // Returns the text before the first match, or "" when there is none.
        return ( text.contains(to) ) ? text.substring(0, text.indexOf(to)) : "";
    }

    public static Pair<Date,Date> getDatesFromInterval(String s){
        // With no hyphen, both parts are empty and fail to parse, so null is returned.
        String first = getStringTo("-", s).trim();
        String second = getStringFrom("-", s).trim();
        Pair<Date,Date> pair = null;
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        try {
            Date from = sdf.parse(first);
            Date to = sdf.parse(second);
            pair = new Pair<Date, Date>(from, to);
        } catch (ParseException e) {
            Log.e("date interval parse", "Could not parse Interval: " + e.getMessage());
        }
        return pair;
    }

    public static String dateToString(Date d){
        SimpleDateFormat sdf = new SimpleDateFormat("d.MM.yyyy");
        return sdf.format(d);
    }

    public static String dateToStringWithoutYear(Date d){
        SimpleDateFormat sdf = new SimpleDateFormat("d.MM.", Locale.ENGLISH);
        return sdf.format(d);
    }

    public static String moveToNext(String to, String text){
        // Unlike getStringFrom, this keeps the marker: ("<a", "x<ab") gives "<ab".
        return ( text.contains(to) ) ? text.substring(text.indexOf(to), text.length()) : "";
    }

    public static String removeWhiteSpaces(String text){
        String result = text;
        // For example, "a\n\tb  c " becomes "a b  c " after these replacements, then "a b c " and
        // finally "a b c".
        result = result.replace("\n", " ");
        result = result.replace("\t", "");
        result = result.replaceAll ("\\s+"," ");
        result = result.trim();
        return result;
    }
}
