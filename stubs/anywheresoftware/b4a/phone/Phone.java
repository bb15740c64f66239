// Stand-in for the tool's Phone library.
package anywheresoftware.b4a.phone;

import android.os.PowerManager;
import android.telephony.TelephonyManager;
import anywheresoftware.b4a.BA;

public class Phone {
	public String GetDataState() {
		return new String[] {"DISCONNECTED", "CONNECTING", "CONNECTED", "SUSPENDED", "DISCONNECTING"}[Math.max(0, BA.applicationContext.getSystemService(TelephonyManager.class).getDataState())];
	}
	public String GetSettings(String name) {
		return String.valueOf(android.provider.Settings.Global.getString(BA.applicationContext.getContentResolver(), name));
	}
	public static class PhoneWakeState {
		private PowerManager.WakeLock partialLock;
		public void PartialLock(BA ba) {
			ReleasePartialLock();
			(partialLock = BA.applicationContext.getSystemService(PowerManager.class).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "app:partial")).acquire();
		}
		public void ReleasePartialLock() {
			if (partialLock != null && partialLock.isHeld())
				partialLock.release();
		}
	}
}
