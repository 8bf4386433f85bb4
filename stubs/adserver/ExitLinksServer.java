// Stand-in for the ad-list server behind ExitActivity's exitlink, which can't be had here. It answers
// POST /exit/links.php with {"data":[...]} built from a JSON file that holds the array of entries.
// Start: java -cp target/classes adserver.ExitLinksServer entries.json (prints the exitlink to use).
package adserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class ExitLinksServer {
	public final HttpServer server;
	/** The form that the last POST carried. */
	public volatile String lastForm;

	public ExitLinksServer(Path entries) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/exit/links.php", exchange -> {
			lastForm = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] body = ("{\"data\":" + Files.readString(entries) + "}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/exit/links.php";
	}

	public static void main(String[] args) throws IOException {
		System.out.println(new ExitLinksServer(Path.of(args[0])).url());
	}
}
