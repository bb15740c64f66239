// Stand-in for the tool's runtime class IntentWrapper.
package anywheresoftware.b4a.objects;

public class IntentWrapper {
	private android.content.Intent intent;
	public void setObject(android.content.Intent intent) {
		this.intent = intent;
	}
}
