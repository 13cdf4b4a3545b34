/*
 * Its name is sent as the location parameter when menus are fetched.
 */
package de.pelsavia.framework.module.navigation.menu;

/**
 * The screen a set of menus is built for.
 */
public enum MenuLocation {
	MAINBRROWSER
}
