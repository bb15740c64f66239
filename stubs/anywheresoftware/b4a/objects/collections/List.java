// Stand-in for the tool's runtime class List.
package anywheresoftware.b4a.objects.collections;

public class List extends java.util.ArrayList<Object> {
	public void Initialize() {
		clear();
	}
	public int getSize() {
		return size();
	}
	public void Clear() {
		clear();
	}
	public void Add(Object item) {
		add(item);
	}
	public Object Get(int index) {
		return get(index);
	}
}
