/*
 * Implemented by the menu views. MainBrowserMenuPresenterImpl calls injectMenuValues once the
 * menus are parsed, then drives open, close and toogle by MenuType and asks isShown before
 * changing the bottom bar.
 */
package de.pelsavia.framework.module.navigation.view.general;

import de.pelsavia.framework.module.navigation.menu.FcmsMenu;
import de.pelsavia.framework.module.navigation.menu.MenuType;
import de.pelsavia.framework.module.navigation.presenter.general.IPresenter;

import java.util.List;

/**
 * The view side of the menus: builds them from their data and opens, closes and reports them.
 */
public interface IMenuView {

	void injectMenuValues(List<FcmsMenu> list);

	void onOrientationChange();

	void showToastMessage(String message);

	boolean isShown(MenuType type);

	void setPresenter(IPresenter presenter);

	IPresenter getPresenter();

	void close(MenuType type);

	void open(MenuType type);

	void toogle(MenuType type);

	void setDrawerLockMode();

	/** The menu of that type, null when there is none. */
	FcmsMenu getMenuByType(MenuType type);
}
