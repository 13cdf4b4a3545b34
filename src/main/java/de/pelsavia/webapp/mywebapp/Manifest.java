/*
 * Holds one permission name constant in a nested permission class.
 */
package de.pelsavia.webapp.mywebapp;

public final class Manifest {

	public static final class permission {

		public static final String C2D_MESSAGE = "de.pelsavia.webapp.oon.permission.C2D_MESSAGE";
	}
}
