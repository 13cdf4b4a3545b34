/*
 * Keeps a checkbox preference's checked state and storage, and only swaps its widget for a radio
 * button layout. Keeping one of a group checked is left to the screen.
 */
package de.pelsavia.framework.utility.ui;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import de.pelsavia.webapp.oon.R;

/**
 * A checkbox preference shown as a radio button; the screen keeps one of a group checked.
 */
public class RadioButtonPreference extends CheckBoxPreference {

	public RadioButtonPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWidgetLayoutResource(R.layout.preference_widget_radiobutton);
	}
}
