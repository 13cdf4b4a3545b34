/*
 * Drawer layout for the sideways menu that keeps two toolbar views in step with the drawer. The
 * active view is shown while the drawer is open and the inactive one while it is closed. The
 * drawer slides from the start edge, and its open state is read from that same edge.
 */
package de.pelsavia.framework.module.navigation.view.general;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import de.pelsavia.framework.utility.ui.UiHelperClass;
import de.pelsavia.webapp.oon.R;

public class SideWaysNavigation extends DrawerLayout {

	public SideWaysNavigation(@NonNull Context context) {
		super(context);
	}

	public SideWaysNavigation(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public SideWaysNavigation(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void close() {
		UiHelperClass uiHelperClass = new UiHelperClass();
		// The context is cast to Activity, so this view must be created from an Activity. The
		// toolbar views are swapped before the drawer starts to move.
		uiHelperClass.showView(((Activity) SideWaysNavigation.this.getContext()).findViewById(R.id.toolbar_menu_inactive));
		uiHelperClass.hide(((Activity) SideWaysNavigation.this.getContext()).findViewById(R.id.toolbar_menu_active));
		this.closeDrawer(Gravity.START);
	}

	public void open() {
		UiHelperClass uiHelperClass = new UiHelperClass();
		uiHelperClass.showView(((Activity) SideWaysNavigation.this.getContext()).findViewById(R.id.toolbar_menu_active));
		uiHelperClass.hide(((Activity) SideWaysNavigation.this.getContext()).findViewById(R.id.toolbar_menu_inactive));
		this.openDrawer(Gravity.START);
	}

	public void toggle() {
		if (this.isNavigationShown()) {
			this.close();
		} else {
			this.open();
		}
	}

	public boolean isNavigationShown() {
		return this.isDrawerOpen(Gravity.START);
	}
}
