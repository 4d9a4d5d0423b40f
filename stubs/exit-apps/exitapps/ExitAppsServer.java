// Stand-in for the exit screen's apps-list server (http://exit-apps.example/list.php), which can't
// be had here. It listens on loopback, on the port given at start.
//
//   java stubs/exit-apps/exitapps/ExitAppsServer.java PORT [stubs/exit-apps/apps.tsv]
//
// then run the app with -Dallapplink=http://127.0.0.1:PORT/list.php.
package exitapps;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * Reads its apps, a line each (name, package and icon file, split by tabs), from a data file at
 * start. A POST to /list.php answers {"data":[{"AppName":..,"PkgName":..,"AppIcon":..},..]}, where
 * AppIcon is this server's address of the icon; GET /icons/NAME serves that icon from the icons
 * folder beside the data file.
 */
public class ExitAppsServer {

	public static HttpServer start(int port, Path dataFile) throws IOException {
		List<String> apps = Files.readAllLines(dataFile, StandardCharsets.UTF_8);
		Path icons = dataFile.toAbsolutePath().resolveSibling("icons");
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/list.php", exchange -> {
			exchange.getRequestBody().readAllBytes();
			String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/icons/";
			StringBuilder json = new StringBuilder("{\"data\":[");
			for (String line : apps) {
				String[] app = line.split("\t");
				if (json.charAt(json.length() - 1) == '}') {
					json.append(',');
				}
				json.append("{\"AppName\":").append(quote(app[0])).append(",\"PkgName\":").append(quote(app[1]))
						.append(",\"AppIcon\":").append(quote(host + app[2])).append('}');
			}
			send(exchange, 200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/icons/", exchange -> {
			Path icon = icons.resolve(exchange.getRequestURI().getPath().substring("/icons/".length()));
			if (!Files.isRegularFile(icon)) {
				send(exchange, 404, "text/plain", "no such icon".getBytes(StandardCharsets.UTF_8));
				return;
			}
			send(exchange, 200, "image/png", Files.readAllBytes(icon));
		});
		server.start();
		return server;
	}

	private static String quote(String s) {
		return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		Path data = Paths.get(args.length > 1 ? args[1] : "stubs/exit-apps/apps.tsv");
		HttpServer server = start(Integer.parseInt(args[0]), data);
		System.out.println("Apps list at http://127.0.0.1:" + server.getAddress().getPort() + "/list.php");
	}
}
