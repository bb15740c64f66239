// Stand-in for the tool's runtime class RuntimePermissions.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;

public class RuntimePermissions {
	public boolean Check(String permission) {
		return BA.applicationContext.checkSelfPermission(permission) == android.content.pm.PackageManager.PERMISSION_GRANTED;
	}
}
