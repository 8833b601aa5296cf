/*
 * An ImageView that, in each of its three constructors, sets its padding from Common.getRealDP
 * applied to 15 for left and right and 2 for top and bottom.
 */
package com.quanonia.baomoingaynay.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quanonia.baomoingaynay.core.Common;

public class ContentImageView extends ImageView {

	public ContentImageView(Context context) {
		super(context);
		this.setPadding(Common.getRealDP(15, context),Common.getRealDP(2, context), Common.getRealDP(15, context), Common.getRealDP(2, context));
	}

	public ContentImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This runs after the super constructor has applied the XML attributes, so any padding
		// given in layout XML is replaced by these values.
		this.setPadding(Common.getRealDP(15, context),Common.getRealDP(2, context), Common.getRealDP(15, context), Common.getRealDP(2, context));
	}

	public ContentImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.setPadding(Common.getRealDP(15, context),Common.getRealDP(2, context), Common.getRealDP(15, context), Common.getRealDP(2, context));
	}

}
