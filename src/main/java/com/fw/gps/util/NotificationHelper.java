/*
 * Builds and posts one notification. It reads the alarm sound and vibration settings, picks or
 * creates the matching channel on Android 8 and later, and also sets those settings as defaults
 * for older versions.
 */
package com.fw.gps.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.fw.skdz.R;

/**
 * Posts the alarm and voice notifications. Sound and vibration follow the alarm settings
 * (AppConfig.isAlertSound / isAlertVibration).
 */
public class NotificationHelper {

	/**
	 * Tapping the notification opens target. A notification with the same id replaces the
	 * earlier one, and its PendingIntent takes the new extras.
	 */
	public static void showNotification(Context context, String title, String text, Intent target, int id) {
		boolean sound = AppConfig.getInstance(context).isAlertSound();
		boolean vibration = AppConfig.getInstance(context).isAlertVibration();
		// The id is also the request code below, so each id gets its own PendingIntent, and
		// FLAG_UPDATE_CURRENT refreshes only that one's extras.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= 31) {
			// From API 31 every PendingIntent has to state whether it is mutable.
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, target, flags);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A channel's sound and vibration can't change once it exists, so each combination of
		// the two settings has its own channel.
		String channelId = "alert_" + (sound ? 1 : 0) + (vibration ? 1 : 0);
		// Example: sound on and vibration off gives channel "alert_10". Creating a channel that
		// already exists leaves its settings as they were.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(channelId,
					context.getString(R.string.alarmAlert), NotificationManager.IMPORTANCE_HIGH);
			if (!sound) {
				channel.setSound(null, null);
			}
			channel.enableVibration(vibration);
			manager.createNotificationChannel(channel);
		}
		// The defaults matter only before Android 8; from then on the channel decides sound and
		// vibration.
		int defaults = (sound ? Notification.DEFAULT_SOUND : 0) | (vibration ? Notification.DEFAULT_VIBRATE : 0);
		Notification notification = new NotificationCompat.Builder(context, channelId)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(pendingIntent)
				.setDefaults(defaults)
				.setAutoCancel(true)
				.setWhen(System.currentTimeMillis()).build();
		manager.notify(id, notification);
	}
}
