/*
 * A toolbar whose content insets are zeroed in every constructor, since each constructor calls its
 * own super and none chains to another.
 */
package de.pelsavia.framework.module.mainbrowser.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

/**
 * The main screen's toolbar, holding its own views (menu, logo, search, refresh, login, more) edge to edge.
 */
public class FcmsToolbar extends Toolbar {

    public FcmsToolbar(Context context) {
        super(context);
        // Drops the default start and end insets so the child views reach both edges.
        setContentInsetsAbsolute(0, 0);
    }

    public FcmsToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContentInsetsAbsolute(0, 0);
    }

    public FcmsToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContentInsetsAbsolute(0, 0);
    }
}
