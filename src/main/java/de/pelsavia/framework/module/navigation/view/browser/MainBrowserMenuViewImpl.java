/*
 * Binds MenuView to the screen's root view group and looks up menus by their type.
 */
package de.pelsavia.framework.module.navigation.view.browser;

import android.view.ViewGroup;

import de.pelsavia.framework.module.navigation.menu.FcmsMenu;
import de.pelsavia.framework.module.navigation.menu.MenuType;
import de.pelsavia.framework.module.navigation.view.general.MenuView;

/**
 * The main screen's menus: the side drawer, the bottom bar and the overflow list under its root.
 */
public class MainBrowserMenuViewImpl extends MenuView {

	public MainBrowserMenuViewImpl(ViewGroup rootView) {
		super(rootView);
	}

	@Override
	public FcmsMenu getMenuByType(MenuType type) {
		// A linear scan of the menu list. With two menus of one type the first one wins, and no
		// match gives null.
		for (FcmsMenu menu : getMenuList()) {
			if (menu.getType() == type) {
				return menu;
			}
		}
		return null;
	}
}
