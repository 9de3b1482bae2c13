/*
 * Static helpers for null-or-empty string checks, alert dialogs, toasts, the telephony device ID
 * and decimal rounding.
 */
package com.miriria.lib.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.widget.Toast;

public class Helper {

    /**
     * True for null or a length of zero; a string of spaces counts as non-empty.
     */
    public static Boolean isNullOrEmpty(String str){
        if(str == null)
            return true;
        if(str.length()<1)
            return true;

        return false;
    }

    /**
     * The second setMessage replaces the HTML-styled message, so the plain msg is what the dialog
     * shows. The OK button has a null listener, so it only closes the dialog.
     */
    public static void showAlert(Context context, String msg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setMessage(Html.fromHtml("<b><font color=#ff0000> " + msg
                + "</font></b><br>"));
        alert.setMessage(msg);

        alert.setPositiveButton("  OK  ", null);
        alert.create().show();
    }

    public static void showToast(Context context, String msg){
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * shortMsg selects LENGTH_SHORT; otherwise this behaves like the two-argument overload.
     */
    public static void showToast(Context context, String msg, boolean shortMsg){
        Toast toast;
        if(shortMsg) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        }
        toast.show();
    }

    /**
     * Reads the ID through the TelephonyManager system service.
     */
    public static String getDeviceID(Context context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        return tm.getDeviceId();
    }

    /**
     * Rounds half up to the given places. Example: round(2.46, 1) uses factor 10, so 24.6 rounds
     * to 25, giving 2.5. Zero or negative places round to a whole number.
     */
    public static double round(double value, int places) {
        double factor = 1.0;

        while(places-- > 0) {
            factor *= 10;
        }

        // Math.round returns a long, and dividing by the double factor restores the fraction.
        return Math.round(value * factor) / factor;
    }
}
