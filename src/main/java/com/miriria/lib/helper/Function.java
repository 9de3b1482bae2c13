/*
 * Static helpers for compact number strings, int parsing with a fallback, bitmap decoding,
 * screen-size lookups and dp/px conversion. coolFormat2 picks its suffix from the sorted suffixes
 * map, and coolFormat recurses through suffixChars. Every screen method reads its metrics through
 * getDisplay, which needs an Activity.
 */
package com.miriria.lib.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class Function {

    private static final NavigableMap<Long, String> suffixes = new TreeMap<Long, String>();

    static {
        suffixes.put(1000L, "k");
        suffixes.put(1000000L, "M");
        suffixes.put(1000000000L, "G");
        suffixes.put(1000000000000L, "T");
        suffixes.put(1000000000000000L, "P");
        suffixes.put(1000000000000000000L, "E");
    }

    /**
     * Example: 1234 floors to the 1000 entry and truncated = 1234 / 100 = 12, which is under 100
     * and not whole at one decimal, giving 1.2k. For 123456, truncated is 1234, so the decimal is
     * dropped and the result is 123k. Negative values recurse on the absolute value.
     */
    public static String coolFormat2(long value) {
        //Long.MIN_VALUE == -Long.MIN_VALUE so we need an adjustment here
        if (value == Long.MIN_VALUE) return coolFormat2(Long.MIN_VALUE + 1);
        if (value < 0) return "-" + coolFormat2(-value);
        if (value < 1000) return Long.toString(value); //deal with easy case

        Map.Entry<Long, String> e = suffixes.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        long truncated = value / (divideBy / 10); //the number part of the output times 10
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }

    private static char[] suffixChars = new char[] {'k', 'm', 'b', 't'};

    /**
     * Call with iteration 0; each recursion divides by 1000 and moves one step along suffixChars.
     * Example: n = 1500 gives d = 15 / 10.0 = 1.5, which is not round and not above 9.99, so the
     * result is 1.5k. n = 1500000 gives d = 1500, which recurses to 1.5m. Values under 1000 still
     * get a suffix: 500 gives 0.5k.
     */
    public static String coolFormat(double n, int iteration) {
        double d = ((long) n / 100) / 10.0;
        boolean isRound = (d * 10) %10 == 0;//true if the decimal part is equal to 0 (then it's trimmed anyway)
        return (d < 1000? //this determines the class, i.e. 'k', 'm' etc
                ((d > 99.9 || isRound || (!isRound && d > 9.99)? //this decides whether to trim the decimals
                        (int) d * 10 / 10 : d + "" // (int) d * 10 / 10 drops the decimal
                ) + "" + suffixChars[iteration])
                : coolFormat(d, iteration+1));

    }

    /**
     * Returns -1 for null or for any value whose toString is not an int, so a real -1 cannot be
     * told apart from a failure.
     */
    public static int getInt(Object obj){

        if(obj == null) return -1;

        int result = -1;

        try {
            result = Integer.parseInt(obj.toString());
        }catch(Exception ex){
            return result;
        }

        return result;
    }

    /**
     * Decodes at full size in RGB_565, which uses two bytes per pixel and has no alpha. Returns
     * null on any exception or OutOfMemoryError.
     */
    public static Bitmap getBitmapFromFile(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            return BitmapFactory.decodeFile(path, options);

        } catch (Exception ex) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * context must be an Activity; any other context fails the cast with ClassCastException.
     */
    public static DisplayMetrics getDisplay(Context context){
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        return  dm;
    }

    /**
     * The result is in dp: the raw pixel height divided by the resource density, rounded.
     */
    public static int getScreenH(Context context){
        DisplayMetrics dm = getDisplay(context);

        float scale = context.getResources().getDisplayMetrics().density;
        return Math.round(dm.heightPixels / scale);
    }

    public static int getScreenW(Context context){
        DisplayMetrics dm = getDisplay(context);
        float scale = context.getResources().getDisplayMetrics().density;
        return Math.round(dm.widthPixels / scale);
    }

    /**
     * Raw pixel width, with no scaling.
     */
    public static int getScreenW1(Context context){
        DisplayMetrics dm = getDisplay(context);
        return dm.widthPixels;
    }

    public static int getScreenH1(Context context){
        DisplayMetrics dm = getDisplay(context);

        return dm.heightPixels;
    }

    /**
     * Scales by the horizontal physical dpi over the 160 baseline rather than by density. Example:
     * xdpi 320 turns 10 dp into 20 px.
     */
    public static int dpToPx(int dp, Context context){
        DisplayMetrics dm = getDisplay(context);

        float scale = dm.xdpi / DisplayMetrics.DENSITY_DEFAULT;
        return Math.round(dp * scale);
    }

    public static int pxToDp(int px, Context context){
        DisplayMetrics dm = getDisplay(context);
        float scale = dm.xdpi / DisplayMetrics.DENSITY_DEFAULT;
        return Math.round(px / scale);
    }

    /**
     * Zero decimals with locale grouping; for example, 1234567.8 gives 1,234,568 where the default
     * locale groups with commas.
     */
    public static String getDoubleStringFormat(double number) {
        return String.format("%1$,.0f", number);
    }
}
