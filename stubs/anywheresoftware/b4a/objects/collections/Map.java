// Stand-in for the tool's runtime class Map.
package anywheresoftware.b4a.objects.collections;

public class Map {
	public static class MyMap extends java.util.LinkedHashMap<Object, Object> {
	}
	private MyMap map;
	public void Initialize() {
		map = new MyMap();
	}
	public void setObject(MyMap map) {
		this.map = map;
	}
	public Object Get(Object key) {
		return map.get(key);
	}
	public Object GetDefault(Object key, Object defaultValue) {
		return map.getOrDefault(key, defaultValue);
	}
}
