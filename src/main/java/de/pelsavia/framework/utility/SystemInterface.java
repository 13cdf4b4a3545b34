/*
 * Static wrappers around toasts, notifications and layout inflation; showToast works from any
 * thread, and generateNotification creates its channel on Android 8 and newer before posting.
 */
package de.pelsavia.framework.utility;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import de.pelsavia.framework.module.push.NotificationIdFactory;

/**
 * The system's toasts, notifications and layout inflation.
 */
public class SystemInterface {

	private static final String CHANNEL = "push";

	/** Shows the toast on the main thread, from whatever thread it is called. */
	public static void showToast(final Context context, final String text, final int duration) {
		// Comparing loopers tells whether this is the main thread; a background thread without a
		// looper gives null, so its toast is posted.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, duration).show());
		}
	}

	public static View inflateLayout(Context context, int layout, ViewGroup root) {
		// attachToRoot is true, so the view is added to root, and for a non-null root it is root
		// that comes back.
		return LayoutInflater.from(context).inflate(layout, root, true);
	}

	/** A push message in the notification bar; tapping it sends the intent. */
	public static void generateNotification(Context context, PendingIntent intent, String title, String text, String ticker) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Channels exist since Android 8; creating an existing one again keeps it, so this
			// runs on every notification.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, title, NotificationManager.IMPORTANCE_DEFAULT));
		}
		// setAutoCancel removes the notification once it is tapped.
		manager.notify(NotificationIdFactory.getBreakingNewsId(), new NotificationCompat.Builder(context, CHANNEL)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentText(text)
				.setTicker(ticker)
				.setContentIntent(intent)
				.setAutoCancel(true)
				.build());
	}

	/**
	 * Cancels every notification this app has shown.
	 */
	public static void deleteAllNotifications(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}
}
