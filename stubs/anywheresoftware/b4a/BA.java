// Stand-in for the BASIC-to-Java tool's runtime class BA.
package anywheresoftware.b4a;

import java.lang.reflect.Method;

public class BA {
	public static android.content.Context applicationContext;
	public final String className;
	public android.app.Service service;
	public java.util.HashMap<String, Method> htSubs = new java.util.HashMap<String, Method>();
	public BA(android.content.Context context, Object vg, BA sharedProcessBA, String packageName, String className) {
		applicationContext = context.getApplicationContext();
		this.className = className;
	}
	public static boolean isShellModeRuntimeCheck(BA ba) {
		return false;
	}
	public void loadHtSubs(Class<?> cls) {
		for (Method m : cls.getDeclaredMethods())
			if (m.getName().startsWith("_"))
				htSubs.put(m.getName().substring(1).toLowerCase(), m);
	}
	public Object raiseEvent(Object sender, String event, Object... params) {
		return raiseEvent2(sender, false, event, false, params);
	}
	public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissingSub, Object... params) {
		Method m = htSubs.get(event.toLowerCase());
		try {
			// A missing sub gives null here even when throwErrorIfMissingSub is true, whereas the
			// tool's runtime raises an error instead.
			return m == null ? null : m.invoke(null, params);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
	public boolean runHook(String hook, Object target, Object[] args) {
		return raiseEvent(target, hook, args) != null;
	}
	public void setActivityPaused(boolean value) {
	}
	public static void LogInfo(String message) {
		android.util.Log.i("app", message);
	}
	public static String ObjectToString(Object o) {
		return String.valueOf(o);
	}
	public static String NumberToString(float value) {
		return NumberToString(Double.parseDouble(Float.toString(value)));
	}
	public static String NumberToString(double value) {
		return new java.math.BigDecimal(Double.toString(value)).stripTrailingZeros().toPlainString();
	}
	// hidden strings stay hidden: nothing is decoded
	public static String __b(byte[] data, int key) {
		return "";
	}
}
