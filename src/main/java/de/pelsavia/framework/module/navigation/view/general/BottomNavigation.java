/*
 * A LinearLayout with no behavior of its own. Each constructor only passes its arguments on, so
 * orientation and weights come from the layout or the caller.
 */
package de.pelsavia.framework.module.navigation.view.general;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The bottom bar: a horizontal row of menu entries of equal width.
 */
public class BottomNavigation extends LinearLayout {

	public BottomNavigation(Context context) {
		super(context);
	}

	public BottomNavigation(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BottomNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
