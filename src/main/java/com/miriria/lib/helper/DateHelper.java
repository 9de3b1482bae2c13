/*
 * Date helpers that read a date string as wall-clock time in the fixed GMT-03:00 zone and return
 * it as a Date instant, and that give the current device time. getFirstDateWorldCup builds a
 * device-zone Calendar from one hard-coded timestamp through convertToDeviceTimeZone.
 */
package com.miriria.lib.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateHelper {

    static TimeZone deviceTZ = TimeZone.getDefault();
    static TimeZone brazilTZ = TimeZone.getTimeZone("GMT-03:00");

    public static final String DBDateFormat = "yyyy-MM-dd HH:mm:ss";
    public static final String SimpleDateFormat = "dd/MM/yyyy HH:mm:ss";

    public static Calendar getFirstDateWorldCup() {

        Calendar calendar = new GregorianCalendar(deviceTZ);
        calendar.setTime(convertToDeviceTimeZone("12/06/2014 17:00:00", "dd/MM/yyyy HH:mm:ss"));
        return calendar;
    }

    /**
     * Parses with fromFormat in GMT-03:00, then formats and reparses in the device zone at second
     * precision, which keeps the same instant but drops any milliseconds. If the string fails to
     * parse, the stack trace is printed and the current time is returned.
     */
    public static Date convertToDeviceTimeZone(String date, String fromFormat){
        Date d = new Date();

        try {

            SimpleDateFormat simpleDateFormat;
            simpleDateFormat = new SimpleDateFormat(fromFormat);
            simpleDateFormat.setTimeZone(brazilTZ);
            d = simpleDateFormat.parse(date);

            simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            simpleDateFormat.setTimeZone(deviceTZ);
            d = simpleDateFormat.parse(simpleDateFormat.format(d));
        } catch (ParseException e) {

            e.printStackTrace();
        }

        return  d;
    }

    public static Date getCurrentDateDevice(){
        Calendar calendar = Calendar.getInstance(deviceTZ);
        return calendar.getTime();
    }
}
