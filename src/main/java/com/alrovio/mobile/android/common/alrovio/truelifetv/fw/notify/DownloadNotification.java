/*
 * Posts one notification under the given id and reissues it on each update, finished or failed
 * call. Reusing the id makes each post replace the last. The single builder is changed in place,
 * so settings from earlier calls carry forward unless overwritten.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.util.HashMap;

/**
 * The status-bar notification of one download: its progress, then finished or failed. The
 * content's data is not shown.
 */
public class DownloadNotification {

	private static final String CHANNEL = "download";

	private NotificationManager manager = null;
	private Notification.Builder builder = null;
	/**
	 * Every notify uses this id, so there is one entry per instance.
	 */
	private int id = 0;

	public DownloadNotification(Context context, int id, String title, HashMap<String,Object> data) {
		this.id = id;
		this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Android 8.0 and later need a channel; low importance keeps it silent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Downloads", NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		// Ongoing stops it being swiped away mid-download; the bar starts at 0 of 100.
		builder.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(title).setContentText("Downloading").setOngoing(true).setProgress(100, 0, false);
		manager.notify(id, builder.build());
	}

	public void update(int percent) {
		// The max is 100, so percent is read on that scale; 42 gives a bar at 42 and the text
		// "42%".
		builder.setProgress(100, percent, false).setContentText(percent + "%");
		manager.notify(id, builder.build());
	}

	public void finished() {
		// A max of 0 removes the bar, and turning off ongoing lets the user dismiss it. failed
		// does the same with an error icon.
		builder.setSmallIcon(android.R.drawable.stat_sys_download_done).setProgress(0, 0, false).setOngoing(false).setContentText("Download complete");
		manager.notify(id, builder.build());
	}

	public void failed() {
		builder.setSmallIcon(android.R.drawable.stat_notify_error).setProgress(0, 0, false).setOngoing(false).setContentText("Download failed");
		manager.notify(id, builder.build());
	}
}
