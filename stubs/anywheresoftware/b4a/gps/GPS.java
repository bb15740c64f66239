// Stand-in for the tool's GPS library, over Android's LocationManager.
package anywheresoftware.b4a.gps;

import android.location.*;
import android.os.Looper;
import anywheresoftware.b4a.BA;

public class GPS {
	private String eventName;
	private BA ba;
	private final LocationListener listener = location -> ba.raiseEvent(this, eventName + "_locationchanged", new LocationWrapper(location));
	private final GnssStatus.Callback status = new GnssStatus.Callback() {
		public void onSatelliteStatusChanged(GnssStatus s) {
			anywheresoftware.b4a.objects.collections.List satellites = new anywheresoftware.b4a.objects.collections.List();
			for (int i = 0; i < s.getSatelliteCount(); i++)
				satellites.Add(s.getSvid(i));
			ba.raiseEvent(this, eventName + "_gpsstatus", satellites);
		}
	};
	private static LocationManager manager() {
		return BA.applicationContext.getSystemService(LocationManager.class);
	}
	public void Initialize(String eventName) {
		this.eventName = eventName;
	}
	public boolean getGPSEnabled() {
		return manager().isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	public void Start(BA ba, long minimumTime, float minimumDistance) {
		this.ba = ba;
		manager().requestLocationUpdates(LocationManager.GPS_PROVIDER, minimumTime, minimumDistance, listener, Looper.getMainLooper());
		manager().registerGnssStatusCallback(status, new android.os.Handler(Looper.getMainLooper()));
	}
	public void Stop() {
		manager().removeUpdates(listener);
		manager().unregisterGnssStatusCallback(status);
	}
}
