// Stand-in for the maker's utility library com.smartapp.utils (not served by any registry):
// the small helpers the app calls.
package com.smartapp.utils;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

public class Utils {

	private Utils() {
	}

	/** true for null or "". */
	public static boolean isNullOrEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/** true when the view's text is null or "". */
	public static boolean isNullOrEmpty(TextView view) {
		CharSequence text = view.getText();
		return text == null || text.length() == 0;
	}

	/** dip to pixels on this device's screen. */
	public static float dipToPixels(Context context, float dip) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}
}
