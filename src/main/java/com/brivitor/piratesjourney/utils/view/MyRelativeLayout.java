/*
 * A RelativeLayout that adds nothing. Its (Context, AttributeSet) constructor is the one the
 * layout inflater calls.
 */
package com.brivitor.piratesjourney.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of game_layout: holds the splash and the GL view.
 */
public class MyRelativeLayout extends RelativeLayout {
	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
