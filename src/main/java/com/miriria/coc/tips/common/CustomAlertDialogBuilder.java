/*
 * Wraps an AlertDialog.Builder whose icon and cancelable settings are fixed at construction, plus
 * a build call that sets a fixed title, the message and up to three buttons, and show, which
 * displays the dialog. build must run before show, or the dialog appears with no message or
 * buttons. The shorter build overloads pass nulls down to the seven-argument one, and a button is
 * added only when its listener is non-null, so a null listener drops that button and its label.
 */
package com.miriria.coc.tips.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.miriria.coc.tips.R;

/**
 * Custom {@link AlertDialog} class
 */
public class CustomAlertDialogBuilder {

	private final AlertDialog.Builder alertDialog;
	private final boolean enabledIcon;
	private final boolean isCancelable;

	private CharSequence message;
	private CharSequence yesButtonLabel;
	private DialogInterface.OnClickListener yesListener;
	private CharSequence neutralButtonLabel;
	private DialogInterface.OnClickListener neutralListener;
	private CharSequence noButtonLabel;
	private DialogInterface.OnClickListener noListener;
	
	/**
	 * -1 means no custom icon. Only values above 0 are used; otherwise the launcher icon is shown
	 * when the icon is enabled.
	 */
	private int iconId = -1;

	/**
	 * Listener that cancels the dialog
	 */
	private static final DialogInterface.OnClickListener CANCEL_DIALOG = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	};

	/**
	 * Defaults to no icon and not cancelable, so the back key or a tap outside won't dismiss the
	 * dialog.
	 */
	public CustomAlertDialogBuilder(Context ctx) {
		this(ctx, false);
	}

	public CustomAlertDialogBuilder(Context ctx, boolean enabledIcon) {
		this(ctx, enabledIcon, false);
	}

	public CustomAlertDialogBuilder(Context ctx, boolean enabledIcon, boolean isCancelable) {
		this.alertDialog = new AlertDialog.Builder(ctx);
		this.enabledIcon = enabledIcon;
		this.isCancelable = isCancelable;
	}

	public CustomAlertDialogBuilder(Context ctx, boolean enabledIcon, boolean isCancelable, int iconId) {
		this.alertDialog = new AlertDialog.Builder(ctx);
		this.enabledIcon = enabledIcon;
		this.isCancelable = isCancelable;
		this.iconId = iconId;
	}

	public void build(CharSequence message) {
		// A single OK button that cancels the dialog.
		this.build(message, "OK", CANCEL_DIALOG);
	}

	public void build(CharSequence message, CharSequence yesButtonLabel, DialogInterface.OnClickListener yesListener) {
		this.build(message, yesButtonLabel, yesListener, null, null);
	}

	public void build(CharSequence message, CharSequence yesButtonLabel, DialogInterface.OnClickListener yesListener,
			CharSequence noButtonLabel, DialogInterface.OnClickListener noListener) {
		this.build(message, yesButtonLabel, yesListener, null, null, noButtonLabel, noListener);
	}

	public void build(CharSequence message, CharSequence yesButtonLabel, DialogInterface.OnClickListener yesListener,
			CharSequence neutralButtonLabel, DialogInterface.OnClickListener neutralListener,
			CharSequence noButtonLabel, DialogInterface.OnClickListener noListener) {

		this.message = message;
		this.yesButtonLabel = yesButtonLabel;
		this.yesListener = yesListener;

		this.neutralButtonLabel = neutralButtonLabel;
		this.neutralListener = neutralListener;

		this.noButtonLabel = noButtonLabel;
		this.noListener = noListener;
		
		// Every dialog this class builds gets the same fixed title.
		alertDialog.setTitle("Unlimited Free Gems for you now!");
		alertDialog.setMessage(this.message);

		if (this.enabledIcon) {
			if (iconId > 0) {
				alertDialog.setIcon(iconId);
			} else {
				alertDialog.setIcon(R.mipmap.ic_launcher);
			}
		}

		alertDialog.setCancelable(isCancelable);

		// Setting YES Button
		if (yesListener != null) {
			// The same Builder is reused, so a second build call keeps any earlier button whose
			// new listener is null.
			alertDialog.setPositiveButton(yesButtonLabel, yesListener);
		}

		// Setting neutral Button
		if (neutralListener != null) {
			alertDialog.setNeutralButton(neutralButtonLabel, neutralListener);
		}

		// Setting CANCEL Button
		if (noListener != null) {
			alertDialog.setNegativeButton(noButtonLabel, noListener);
		}
	}

	public void show() {
		// Showing AlertDialog Message
		if (this.alertDialog != null) {
			this.alertDialog.show();
		}
	}

}
