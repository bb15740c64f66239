// Stand-in for the operator's server: records each track point posted to it (parametro to parametro6:
// speed, latitude, longitude, licence, start, km). It checks no licence.
package server;

import java.util.*;

public class OperatorServer {
	public final List<Map<String, String>> points = new java.util.concurrent.CopyOnWriteArrayList<Map<String, String>>();
	private final com.sun.net.httpserver.HttpServer http;

	public OperatorServer(int port) throws java.io.IOException {
		http = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", exchange -> {
			Map<String, String> form = new LinkedHashMap<String, String>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
				String[] field = pair.split("=", 2);
				form.put(field[0], field.length > 1 ? field[1] : "");
			}
			boolean ok = "WRITETRACCIA".equals(form.get("comando")) && (form.get("parametro2") + " " + form.get("parametro3")).matches("-?[0-9.]+ -?[0-9.]+");
			if (ok) {
				points.add(form);
				System.out.println(form);
			}
			byte[] answer = ("[{\"status\":\"" + (ok ? "OK" : "ERR") + "\"}]").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws java.io.IOException {
		new OperatorServer(Integer.parseInt(args[0]));
	}
}
