package de.pelsavia.framework.module.push;

public class NotificationIdFactory {
	private static int notificationIdBreakingnews = -1;

	/**
	 * Liefert fortlaufend absteigende IDs für BreakingNews. Ist
	 * Integer.MIN_VALUE erreicht, wird wieder bei -1 begonnen.
	 */
	public static int getBreakingNewsId()
	{
		// The first call returns -2, because the start value is decremented before it is returned.
		// After MIN_VALUE the next call returns -1.
		if(notificationIdBreakingnews <= Integer.MIN_VALUE)
		{	
			notificationIdBreakingnews = -1;
			return notificationIdBreakingnews;

		}
		else
		{
			notificationIdBreakingnews--;
			return notificationIdBreakingnews;
		}
	}
}
