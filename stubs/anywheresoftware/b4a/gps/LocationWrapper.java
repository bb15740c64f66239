// Stand-in for the tool's GPS library: one fix.
package anywheresoftware.b4a.gps;

public class LocationWrapper {
	private final android.location.Location location;
	public LocationWrapper(android.location.Location location) {
		this.location = location;
	}
	public float getAccuracy() {
		return location.getAccuracy();
	}
	public double getLatitude() {
		return location.getLatitude();
	}
	public double getLongitude() {
		return location.getLongitude();
	}
	public float getSpeed() {
		return location.getSpeed();
	}
}
