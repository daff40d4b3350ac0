package com.aldelix.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.aldelix.data.Consts;

/**
 * TextView drawn with the app font from the assets: the bold file when the layout asks for a bold
 * text style, the regular one otherwise.
 */
public class FontTextView extends TextView {

	public FontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Typeface current = getTypeface();
		boolean bold = current != null && current.isBold();
		setTypeface(Typeface.createFromAsset(context.getAssets(),
				bold ? Consts.FONT_PATH_BOLD : Consts.FONT_PATH));
	}
}
