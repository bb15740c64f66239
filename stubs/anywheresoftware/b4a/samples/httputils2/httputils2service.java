// Stand-in for the HttpUtils2 service module: only its type is named.
package anywheresoftware.b4a.samples.httputils2;

public class httputils2service {
}
