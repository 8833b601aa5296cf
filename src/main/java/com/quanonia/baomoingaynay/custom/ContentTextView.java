/*
 * A TextView whose three constructors all set padding from Common.getRealDP applied to 7 for left
 * and right and 2 for top and bottom, and set the text colour to the platform black. An added int
 * overload of setTextSize always sizes the text in sp.
 */
package com.quanonia.baomoingaynay.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.quanonia.baomoingaynay.core.Common;

public class ContentTextView extends TextView {

	public ContentTextView(Context context) {
		super(context);
		this.setPadding(Common.getRealDP(7, context),Common.getRealDP(2, context), Common.getRealDP(7, context), Common.getRealDP(2, context));
		this.setTextColor(getResources().getColor(android.R.color.black));
	}

	public ContentTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both settings come after the super constructor reads the XML attributes, so padding and
		// text colour given in layout XML are replaced here.
		this.setPadding(Common.getRealDP(7, context),Common.getRealDP(2, context), Common.getRealDP(7, context), Common.getRealDP(2, context));
		this.setTextColor(getResources().getColor(android.R.color.black));
	}

	public ContentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.setPadding(Common.getRealDP(7, context),Common.getRealDP(2, context), Common.getRealDP(7, context), Common.getRealDP(2, context));
		this.setTextColor(getResources().getColor(android.R.color.black));
	}
	
	/**
	 * A call with an int argument resolves to this overload rather than TextView's
	 * setTextSize(float). The value is passed on with COMPLEX_UNIT_SP, so it is scaled by the
	 * user's font-size setting.
	 */
	public void setTextSize(int textSize){
		super.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	}

}
