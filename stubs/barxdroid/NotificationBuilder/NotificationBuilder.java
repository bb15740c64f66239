// Stand-in for the NotificationBuilder library, over Android's notifications.
package barxdroid.NotificationBuilder;

import android.app.*;
import anywheresoftware.b4a.BA;

public class NotificationBuilder {
	private Notification.Builder nb;
	private static NotificationManager manager() {
		return BA.applicationContext.getSystemService(NotificationManager.class);
	}
	public void Initialize(BA ba) {
		manager().createNotificationChannel(new NotificationChannel("default", anywheresoftware.b4a.keywords.Common.Application.getLabelName(), NotificationManager.IMPORTANCE_LOW));
		nb = new Notification.Builder(BA.applicationContext, "default");
	}
	public boolean IsInitialized() {
		return nb != null;
	}
	public void setActivity(BA ba, Object activity) {
		nb.setContentIntent(PendingIntent.getActivity(BA.applicationContext, 0, new android.content.Intent(BA.applicationContext, (Class<?>) activity), PendingIntent.FLAG_IMMUTABLE));
	}
	// the channel decides these from Android 8 on
	public void setDefaultLight(boolean on) {
	}
	/**
	 * Like setDefaultLight, this and setDefaultSound ignore their argument, where the real library
	 * adds the matching default to the notification.
	 */
	public void setDefaultVibrate(boolean on) {
	}
	public void setDefaultSound(boolean on) {
	}
	public void setOnGoingEvent(boolean on) {
		nb.setOngoing(on);
	}
	public void setAutoCancel(boolean on) {
		nb.setAutoCancel(on);
	}
	public void setSmallIcon(String drawable) {
		nb.setSmallIcon(BA.applicationContext.getResources().getIdentifier(drawable, "drawable", BA.applicationContext.getPackageName()));
	}
	public void setContentTitle(String text) {
		nb.setContentTitle(text);
	}
	public void setContentText(String text) {
		nb.setContentText(text);
	}
	public void setContentInfo(String text) {
		nb.setContentInfo(text);
	}
	public void setSubText(String text) {
		nb.setSubText(text);
	}
	public Notification GetNotification(BA ba) {
		return nb.build();
	}
	public void Notify(BA ba, int id) {
		manager().notify(id, nb.build());
	}
	public void Cancel(BA ba, int id) {
		manager().cancel(id);
	}
}
