package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the configuration server, on loopback: it serves the files under a folder
 * (stubs/content) by URL path, whatever the host, since the emulator reaches it as an HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT). A POST is printed and answered with the
 * document at its path, or with an empty 200 when there is none.
 * Run: java -cp target/test-classes stubs.ContentServer [port [folder]]
 */
public final class ContentServer implements HttpHandler {

	/** The body of the last POST, for the tests. */
	public static volatile String lastPost;

	private final File root;

	private ContentServer(File root) {
		this.root = root;
	}

	public static void start(int port, File root) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new ContentServer(root));
		server.start();
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream posted = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) != -1;) {
			posted.write(buffer, 0, n);
		}
		boolean post = exchange.getRequestMethod().equals("POST");
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " ("
				+ exchange.getRequestHeaders().getFirst("X-Handset-Type") + ", "
				+ exchange.getRequestHeaders().getFirst("X-Client-Version") + ")");
		if (post) {
			lastPost = posted.toString("UTF-8");
			System.out.println(lastPost);
		}
		File file = new File(root, path);
		byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
		exchange.sendResponseHeaders(file.isFile() || post ? 200 : 404, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		start(port, new File(args.length > 1 ? args[1] : "stubs/content"));
		System.out.println("Content server on 127.0.0.1:" + port);
	}
}
