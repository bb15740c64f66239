// Stand-in for the tool's runtime class LayoutBuilder.
package anywheresoftware.b4a.keywords;

import android.util.DisplayMetrics;
import android.view.*;
import java.util.LinkedHashMap;

public class LayoutBuilder {
	public static class ViewWrapperAndAnchor {
		public final View view;
		public ViewWrapperAndAnchor(View view) {
			this.view = view;
		}
	}
	private static double scaleRate;
	// res/layout/<name>.xml, its views by id name, then designerscripts.LS_<name>
	public static void loadLayout(android.app.Activity activity, String name) throws Exception {
		activity.setContentView(activity.getResources().getIdentifier(name, "layout", activity.getPackageName()));
		LinkedHashMap<String, ViewWrapperAndAnchor> views = new LinkedHashMap<String, ViewWrapperAndAnchor>();
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// Only direct children of the root view are collected, so nested views never reach the
		// designer script, whereas B4A passes every view of the layout.
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			if (v.getId() > 0)
				views.put(activity.getResources().getResourceEntryName(v.getId()), new ViewWrapperAndAnchor(v));
		}
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		Class.forName(activity.getPackageName() + ".designerscripts.LS_" + name).getMethod("LS_general", LinkedHashMap.class, int.class, int.class, float.class).invoke(null, views, dm.widthPixels, dm.heightPixels, dm.density);
	}
	public static void setScaleRate(double rate) {
		scaleRate = rate;
	}
	// factor = 1 + rate * ((width + height) / ((320 + 430) * density) - 1), sizes in pixels
	public static void scaleAll(LinkedHashMap<String, ViewWrapperAndAnchor> views) {
		for (ViewWrapperAndAnchor w : views.values()) {
			DisplayMetrics dm = w.view.getResources().getDisplayMetrics();
			float f = (float) (1 + scaleRate * ((dm.widthPixels + dm.heightPixels) / (750 * dm.density) - 1));
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) w.view.getLayoutParams();
			lp.setMargins(Math.round(lp.leftMargin * f), Math.round(lp.topMargin * f), lp.rightMargin, lp.bottomMargin);
			lp.width = Math.round(lp.width * f);
			lp.height = Math.round(lp.height * f);
			w.view.setLayoutParams(lp);
			if (w.view instanceof android.widget.TextView)
				((android.widget.TextView) w.view).setTextSize(0, ((android.widget.TextView) w.view).getTextSize() * f);
		}
	}
}
