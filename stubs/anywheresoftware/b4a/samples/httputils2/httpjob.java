// Stand-in for the HttpUtils2 job class.
package anywheresoftware.b4a.samples.httputils2;

import anywheresoftware.b4a.BA;

public class httpjob {
	public String _jobname = "";
	public boolean _success = false;
	public String _errormessage = "";
	private BA target;
	private int timeout = 30000;
	private byte[] response;
	// the target module's process BA, where JobDone is raised
	public String _initialize(BA ba, String name, Object target) throws ReflectiveOperationException {
		_jobname = name;
		this.target = (BA) ((Class<?>) target).getField("processBA").get(null);
		return "";
	}
	/**
	 * GetRequest gives the job itself here, so setTimeout sets the job's own field; in HttpUtils2
	 * it gives the job's HTTP request.
	 */
	public httpjob _getrequest() {
		return this;
	}
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	// sent after the current call returns, so that the timeout set after this call applies
	public String _poststring(final String link, final String text) {
		final android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
		main.post(() -> new Thread(() -> {
			try {
				java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(link).openConnection();
				c.setConnectTimeout(timeout);
				c.setReadTimeout(timeout);
				c.setDoOutput(true);
				c.getOutputStream().write(text.getBytes("UTF-8"));
				response = c.getInputStream().readAllBytes();
				_success = true;
			} catch (Exception e) {
				_success = false;
				_errormessage = e.toString();
			}
			main.post(() -> target.raiseEvent(this, "jobdone", this));
		}).start());
		return "";
	}
	public String _getstring2(String charset) throws java.io.UnsupportedEncodingException {
		return new String(response, charset);
	}
	public String _release() {
		response = null;
		return "";
	}
}
