/*
 * Connectivity checks that respond to a missing network with either a toast or a Quit dialog,
 * whose Exit button calls UIHelper.killApp(false).
 */
package com.miriria.lib.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {
	/**
	 * A network that is still connecting counts as available, so this can return true before the
	 * connection completes.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// if no network is available networkInfo will be null, otherwise check
		// if we are connected
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * The dialog has no negative button, so Exit is its only button.
	 */
	public static void showAlertExit(final Context context, String msg) {
		new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert).setTitle("Quit")
				.setMessage(msg)
				.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						UIHelper.killApp(false);
					}
				}).show();
	}

	/**
	 * Toast variant: it shows a warning and lets the caller carry on.
	 */
	public static void checkNetworkAvailable(Context context){
		if (!isNetworkAvailable(context)) {
			Helper.showToast(context, "Network is not available!. Please check network connection and try again.");
		}
	}

	/**
	 * Dialog variant: msg becomes the text of the Quit dialog.
	 */
	public static void checkNetworkAvailable(Context context, String msg){
		if (!isNetworkAvailable(context)) {
			showAlertExit(context, msg);
		}
	}
}
