/*
 * Names must match the menu data's type string exactly, since parsing uses valueOf.
 */
package de.pelsavia.framework.module.navigation.menu;

/**
 * Where a menu shows: the overflow list, the side drawer or the bottom bar.
 */
public enum MenuType {
	overflow,
	menuSideways,
	menuBottom
}
