/*
 * A PreferenceCategory that recolors its header title to the app's main color each time its view
 * is bound. The three constructors only forward, so it can be created in code or inflated from
 * XML.
 */
package de.pelsavia.framework.module.settings;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import de.pelsavia.framework.utility.ui.UiHelperClass;
import de.pelsavia.webapp.oon.R;

public class FcmsPreferenceCategory extends PreferenceCategory {

    public FcmsPreferenceCategory(Context context) {
        super(context);
    }

    public FcmsPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FcmsPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // super.onBindView has to run first so the title text is in place. The bound layout must
        // contain the standard android.R.id.title view.
        TextView titleView = view.findViewById(android.R.id.title);
        titleView.setTextColor(new UiHelperClass().getColor(view.getContext(), R.color.mainColor));
    }
}
