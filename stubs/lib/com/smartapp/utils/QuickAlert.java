// Stand-in for the maker's utility library com.smartapp.utils (not served by any registry):
// a short message dialog built on android.app.AlertDialog.
package com.smartapp.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class QuickAlert {

	private final AlertDialog.Builder mBuilder;
	private AlertDialog mDialog;

	public QuickAlert(Context context) {
		mBuilder = new AlertDialog.Builder(context);
	}

	public void setMessage(CharSequence message) {
		mBuilder.setMessage(message);
	}

	/** A null listener just closes the dialog; so do the other buttons. */
	public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
		mBuilder.setPositiveButton(text, listener);
	}

	public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
		mBuilder.setNegativeButton(text, listener);
	}

	public void setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
		mBuilder.setNeutralButton(text, listener);
	}

	public void setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
		mBuilder.setNeutralButton(textId, listener);
	}

	public void setCancelable(boolean cancelable) {
		mBuilder.setCancelable(cancelable);
	}

	public void show() {
		mDialog = mBuilder.show();
	}

	public void dismiss() {
		if (mDialog != null)
			mDialog.dismiss();
	}
}
