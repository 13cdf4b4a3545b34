/*
 * The contract entries call back into: they ask whether their menu is visible and report taps
 * together with their action value.
 */
package de.pelsavia.framework.module.navigation.presenter.general;

import de.pelsavia.framework.module.navigation.menu.MenuType;
import de.pelsavia.framework.module.navigation.view.listentry.BaseListEntry;

/**
 * What the menus' view and entries ask of their presenter.
 */
public interface IPresenter {

	boolean isShown(MenuType type);

	/** A tapped entry: its action value says what to do. */
	void triggerAction(BaseListEntry entry, String actionValue);
}
