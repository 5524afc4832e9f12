/*
 * Builds and posts a notification when an alarm's broadcast arrives. Text comes from the intent's
 * "title" and "message" extras. Tapping the notification opens the app's launch activity.
 */
package com.teltavel.engine;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Shows the notification of an alarm set by App.notify; the alarm's extras are the script's user
 * info, whose "title" and "message" give the text.
 */
public class ModLocalNotificationReceiver extends BroadcastReceiver
{
	private static final String CHANNEL_ID = "local";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String title = intent.getStringExtra("title");
		// With no "title" extra, the app's label is used as the title.
		if (title == null)
			title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();

		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// From API 26 a notification must name a channel. The channel takes its display name
			// from this notification's title.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		}
		else
		{
			builder = new Notification.Builder(context);
		}

		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		builder.setSmallIcon(android.R.drawable.sym_def_app_icon)
			.setContentTitle(title)
			.setContentText(intent.getStringExtra("message"))
			.setAutoCancel(true)
			.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));

		ModLog.i("ModLocalNotificationReceiver: showing " + title);
		// The id is the current time modulo Integer.MAX_VALUE, so it fits an int. For example,
		// 2147483650 ms gives id 3. Notifications at different milliseconds get different ids and
		// so do not replace one another.
		manager.notify((int)(System.currentTimeMillis() % Integer.MAX_VALUE), builder.build());
	}
}
