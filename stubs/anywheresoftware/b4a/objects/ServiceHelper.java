// Stand-in for the tool's runtime class ServiceHelper.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;

public class ServiceHelper {
	private final android.app.Service service;
	public ServiceHelper(android.app.Service service) {
		this.service = service;
	}
	public static void init() {
	}
	public void StartForeground(int id, android.app.Notification notification) {
		service.startForeground(id, notification);
	}
	// this app has no starter service: every service goes on at once
	public static class StarterHelper {
		public static boolean startFromServiceCreate(BA ba, boolean inCreate) {
			return true;
		}
		public static boolean onStartCommand(BA ba, Runnable handleStart) {
			handleStart.run();
			return true;
		}
		public static void addWaitForLayout(Runnable r) {
			r.run();
		}
		public static void removeWaitForLayout() {
		}
	}
}
