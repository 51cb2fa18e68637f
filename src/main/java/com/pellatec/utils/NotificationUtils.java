/*
 * Posts a system notification that opens an Intent and, while the app is active, also asks the
 * same question in a dialog. create wraps the intent in a PendingIntent and uses the request code
 * as the notification id. createNotification builds the notification. On Android O and later it
 * picks one of two channels by the sound flag and creates that channel only if it is absent. On
 * older versions, vibration, colour and sound are set on the builder itself. remove cancels by the
 * same id.
 */
package com.pellatec.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import com.pellatec.R;
import com.pellatec.service.AppService;
import com.pellatec.utils.generic.Constants;
import com.pellatec.utils.generic.GenericActivity;

public class NotificationUtils {

	/**
	 * SDK level of the running device, read once when the class loads.
	 */
	private static final int CURRENT_API_VERSION = android.os.Build.VERSION.SDK_INT;
	/**
	 * Channel "1" is used for notifications with sound, and channel "2" for silent ones.
	 */
	private static String CHANNEL_ID = "1";
	private static String CHANNEL_ID_NOSOUND = "2";

	/**
	 * The positive button cancels the notification and starts the intent. "Later" only closes the
	 * dialog, so the notification stays. With setCancelable(false), the dialog can only be closed
	 * with a button.
	 */
	public static void show(final Context context, final int requestCode, final Intent intent, final String message, final String question) {
		create(context, requestCode, intent, message, question, R.mipmap.ic_launcher, true);
		// The notification is always posted; the dialog is shown only while the app is active, on
		// the activity in front (a dialog needs an activity, and context may be the application).
		final Context activity = GenericActivity.CURRENT_CONTEXT;
		if (!AppService.IS_APP_ACTIVE || activity == null)
			return;
		// The intent is started from the front activity captured before the dialog was built.
		new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(question, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				remove(context, requestCode);
				activity.startActivity(intent);
			}
		}).setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setCancelable(false).show();

	}

	/**
	 * Cancels by requestCode, so it only matches notifications posted through create with that
	 * same code.
	 */
	public static void remove(Context context, int requestCode) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(requestCode);
	}

	public static void create(Context context, int requestCode, Intent intent, String message, String question, int iconId, boolean sound) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Without a notification service, nothing is posted.
		if (notificationManager == null)
			return;
		// requestCode is both the PendingIntent request code and the notification id, so reusing a
		// code replaces the earlier notification and its intent's extras.
		final Notification notification = createNotification(context, notificationManager, iconId, message, question, PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), sound);
		notificationManager.notify(requestCode, notification);
	}

	private static Notification createNotification(Context context, NotificationManager notificationManager, int iconId, String message, String question, PendingIntent contentIntent, boolean sound) {
		// From Android O on, sound and vibration come from the channel, not from the builder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channel = sound ? CHANNEL_ID : CHANNEL_ID_NOSOUND;
			// The channel is created once, so its name and description come from the first message
			// and question posted on it. Android keeps a channel's existing sound and importance
			// settings once it exists.
			if (notificationManager.getNotificationChannel(channel) == null) {
				NotificationChannel notificationChannel = new NotificationChannel(sound ? CHANNEL_ID : CHANNEL_ID_NOSOUND, message, NotificationManager.IMPORTANCE_HIGH);
				notificationChannel.setDescription(question);
				notificationChannel.enableLights(true);
				notificationChannel.setLightColor(Color.WHITE);
				if (!sound) {
					notificationChannel.setSound(null, null);
					notificationChannel.enableVibration(false);
					// Vibration patterns alternate wait and vibrate times in milliseconds. {0}
					// never vibrates, and {0, 200} vibrates for 200 ms at once.
					notificationChannel.setVibrationPattern(new long[] { 0 });
				} else {
					notificationChannel.enableVibration(true);
					notificationChannel.setVibrationPattern(new long[] { 0, 200 });
				}
				notificationManager.createNotificationChannel(notificationChannel);
			}

			// autoCancel removes the notification when it is tapped.
			return new Notification.Builder(context, channel).setAutoCancel(true).setSmallIcon(iconId).setContentTitle(message).setContentText(question).setContentIntent(contentIntent).setColor(Constants.COLOR_BLUE_DARK).build();
		} else {
			// Before O, the ticker text and timestamp are set here by hand.
			final Notification.Builder builder = new Notification.Builder(context).setAutoCancel(true).setSmallIcon(iconId).setContentTitle(message).setContentText(question).setContentIntent(contentIntent).setTicker(message).setWhen(System.currentTimeMillis());
			if (sound)
				builder.setVibrate(new long[] { 0, 200 });
			else
				builder.setVibrate(new long[] { 0 });
			// Colour and sound are applied only from Lollipop on; below it, a sound notification
			// only vibrates.
			if (CURRENT_API_VERSION >= Build.VERSION_CODES.LOLLIPOP) {
				builder.setColor(Constants.COLOR_BLUE_DARK);
				if (sound)
					builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			}
			return builder.build();
		}
	}
}
