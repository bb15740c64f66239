// Stand-in for the tool's runtime keywords.
package anywheresoftware.b4a.keywords;

import android.app.AlarmManager;
import android.app.PendingIntent;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.Map;
import java.text.SimpleDateFormat;

public class Common {
	public static final boolean True = true, False = false;
	/**
	 * Density is never set here, so it reads 0, unlike the tool's runtime, where it holds the
	 * screen's density.
	 */
	public static float Density;
	public static class DateTime {
		private static String dateFormat = "", timeFormat = "";
		public static void setDateFormat(String pattern) {
			dateFormat = pattern;
		}
		public static void setTimeFormat(String pattern) {
			timeFormat = pattern;
		}
		public static long getNow() {
			return System.currentTimeMillis();
		}
		public static String Date(long ticks) {
			return new SimpleDateFormat(dateFormat).format(ticks);
		}
		public static String Time(long ticks) {
			return new SimpleDateFormat(timeFormat).format(ticks);
		}
	}
	public static class File {
		public static String getDirInternal() {
			return BA.applicationContext.getFilesDir().toString();
		}
		public static boolean Exists(String dir, String fileName) {
			return new java.io.File(dir, fileName).exists();
		}
		public static Map ReadMap(String dir, String fileName) throws java.io.IOException {
			java.util.Properties p = new java.util.Properties();
			try (java.io.Reader r = new java.io.FileReader(new java.io.File(dir, fileName), java.nio.charset.StandardCharsets.UTF_8)) {
				p.load(r);
			}
			Map.MyMap m = new Map.MyMap();
			m.putAll(p);
			Map map = new Map();
			map.setObject(m);
			return map;
		}
	}
	public static class Application {
		public static String getLabelName() {
			return BA.applicationContext.getApplicationInfo().loadLabel(BA.applicationContext.getPackageManager()).toString();
		}
	}
	public static double Cos(double radians) {
		return Math.cos(radians);
	}
	public static double Sin(double radians) {
		return Math.sin(radians);
	}
	public static double ACos(double value) {
		return Math.acos(value);
	}
	public static double Round2(double number, int decimalPlaces) {
		return Math.round(number * Math.pow(10, decimalPlaces)) / Math.pow(10, decimalPlaces);
	}
	public static void Log(String message) {
		BA.LogInfo(message);
	}
	// this app shows no progress dialog
	public static void ProgressDialogHide() {
	}
	// an alarm for the calling service's receiver: the app names no other service
	public static void StartServiceAt(BA ba, Object service, long time, boolean duringSleep) throws ClassNotFoundException {
		Class<?> receiver = Class.forName(ba.className + "$" + ba.className.substring(ba.className.lastIndexOf('.') + 1) + "_BR");
		PendingIntent pi = PendingIntent.getBroadcast(BA.applicationContext, 1, new android.content.Intent(BA.applicationContext, receiver), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		BA.applicationContext.getSystemService(AlarmManager.class).set(duringSleep ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC, time, pi);
	}
}
