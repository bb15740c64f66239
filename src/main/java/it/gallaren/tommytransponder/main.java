/*
 * Launch activity: onCreate inflates the layout named init through LayoutBuilder and then starts
 * the dogps service, while initializeProcessGlobals runs dogps._process_globals once per process,
 * the static flag keeping later calls from resetting it.
 */
package it.gallaren.tommytransponder;

public class main extends android.app.Activity {
	private static boolean processGlobalsRun = false;
	public static Class<?> getObject() {
		return main.class;
	}
	public static void initializeProcessGlobals() {
		if (!main.processGlobalsRun) {
			main.processGlobalsRun = true;
			try {
				dogps._process_globals();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			anywheresoftware.b4a.keywords.LayoutBuilder.loadLayout(this, "init");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		startService(new android.content.Intent(this, dogps.class));
	}
}
