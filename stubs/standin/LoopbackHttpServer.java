// The shared plumbing of the HTTP stand-ins (AntiTheftServer, ManagementServer).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An HttpServer on 127.0.0.1 with a cached thread pool over a data folder; a request that fails is logged and,
 * when nothing has been sent yet, answered 500.
 */
abstract class LoopbackHttpServer {

	public static final String ANSWERS_FILE = "answers.properties";

	final File dataDir;
	private final String name;
	final HttpServer server;
	private final ExecutorService executor;

	/** Binds 127.0.0.1 (port 0 takes any free port) over the canonical data folder; {@link #started} starts it. */
	LoopbackHttpServer(String name, int port, File dataDir) throws IOException {
		this.name = name;
		this.dataDir = dataDir.getCanonicalFile();
		if (!this.dataDir.isDirectory()) {
			throw new IOException("data folder not found: " + this.dataDir);
		}
		server = HttpServer.create(
				new InetSocketAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), port), 50);
		executor = Executors.newCachedThreadPool();
		server.createContext("/", this::serve);
		server.setExecutor(executor);
	}

	static <T extends LoopbackHttpServer> T started(T stand) {
		stand.server.start();
		return stand;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	abstract void handle(HttpExchange exchange) throws IOException;

	private void serve(HttpExchange exchange) throws IOException {
		try {
			handle(exchange);
		} catch (IOException | RuntimeException e) {
			System.err.println(name + " stand-in: " + e);
			if (exchange.getResponseCode() == -1) {
				sendText(exchange, 500, "", false);
			}
		} finally {
			exchange.close();
		}
	}

	Properties readAnswers() throws IOException {
		Properties answers = new Properties();
		File file = new File(dataDir, ANSWERS_FILE);
		if (file.isFile()) {
			try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
				answers.load(reader);
			}
		}
		return answers;
	}

	static void sendText(HttpExchange exchange, int code, String text, boolean head) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		if (head || bytes.length == 0) {
			if (head) {
				exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
			}
			exchange.sendResponseHeaders(code, -1);
			return;
		}
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
