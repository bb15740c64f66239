// Stand-in for the tool's runtime class JSONParser, over Android's org.json.
package anywheresoftware.b4a.objects.collections;

import org.json.*;

public class JSONParser {
	private String text;
	public void Initialize(String text) {
		this.text = text;
	}
	public List NextArray() throws JSONException {
		JSONArray a = new JSONArray(text);
		List l = new List();
		for (int i = 0; i < a.length(); i++) {
			Object o = a.get(i);
			if (o instanceof JSONObject) {
				Map.MyMap m = new Map.MyMap();
				for (java.util.Iterator<String> k = ((JSONObject) o).keys(); k.hasNext();) {
					String key = k.next();
					// Nested values stay org.json objects here, whereas the tool's parser turns
					// them into maps and lists too.
					m.put(key, ((JSONObject) o).get(key));
				}
				o = m;
			}
			l.Add(o);
		}
		return l;
	}
}
