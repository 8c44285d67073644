// Stand-in for the organisation's device-management server (the console the app enrols with and syncs from:
// communication/GeneralFunctions, additional/SyncThread, antivirus/UpdateService, antivirus/ApkDownloaderService,
// additional/AppStoreThread, appstore/*, contentLibrary/*, communication/CommunicateWithLocalServerCloud,
// backup/RestoreContactServiceForGCM). Plain HTTP on 127.0.0.1; answers come from its data folder.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Data folder layout:
 * <ul>
 * <li>answers.properties: one line per answered path, e.g. {@code /isinmanage=OK|Enrolled}. The value is sent as
 * the body of a 200 reply to GET (and HEAD without body). The file is read on every request.</li>
 * <li>every other file is served as is to GET and HEAD (with Content-Length) at its path under the folder.</li>
 * <li>received/: what the app uploads (POST or PUT bodies). A multipart body is split and each part is stored;
 * other bodies are stored whole. Names are {@code <sequence>-<path with '/' as '_'>[-<part file name>]}.</li>
 * <li>GET {@code /mdm/event?param=<event>} (one event, as communication/CommunicateWithLocalServer sends it):
 * the event text is stored in received/ like an upload and answered OK.</li>
 * </ul>
 * {@code /ValidateLicense} is a licence check and is always refused with {@code NOTLICENSED}.
 */
public final class ManagementServer extends LoopbackHttpServer {

	public static final String RECEIVED_FOLDER = "received";
	private static final String LICENSE_CHECK_PATH = "/ValidateLicense";
	private static final String LICENSE_REFUSAL = "NOTLICENSED";
	private static final String EVENT_PATH = "/mdm/event";

	private final File receivedDir = new File(dataDir, RECEIVED_FOLDER);

	private ManagementServer(int port, File dataDir) throws IOException {
		super("management", port, dataDir);
	}

	/** Starts the server on 127.0.0.1; port 0 takes any free port. */
	public static ManagementServer start(int port, File dataDir) throws IOException {
		return started(new ManagementServer(port, dataDir));
	}

	public File receivedDir() {
		return receivedDir;
	}

	/** The stored uploads, oldest first. */
	public List<File> received() {
		File[] files = receivedDir.listFiles(File::isFile);
		if (files == null) {
			return new ArrayList<File>();
		}
		List<File> list = new ArrayList<File>(Arrays.asList(files));
		list.sort((a, b) -> a.getName().compareTo(b.getName()));
		return list;
	}

	@Override
	void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod().toUpperCase();
		String path = exchange.getRequestURI().getPath();
		if (method.equals("GET") || method.equals("HEAD")) {
			answer(exchange, path, method.equals("HEAD"));
		} else if (method.equals("POST") || method.equals("PUT")) {
			store(exchange, path);
			sendText(exchange, 200, "OK", false);
		} else {
			sendText(exchange, 405, "", false);
		}
	}

	private void answer(HttpExchange exchange, String path, boolean head) throws IOException {
		if (path.equalsIgnoreCase(LICENSE_CHECK_PATH)) {
			sendText(exchange, 200, LICENSE_REFUSAL, head);
			return;
		}
		String event = queryParameter(exchange.getRequestURI().getRawQuery(), "param");
		if (!head && path.equals(EVENT_PATH) && event != null) {
			synchronized (ManagementServer.class) {
				receivedDir.mkdirs();
				write("mdm_event", event.getBytes(StandardCharsets.UTF_8));
			}
			sendText(exchange, 200, "OK", head);
			return;
		}
		String answer = readAnswers().getProperty(path);
		if (answer != null) {
			sendText(exchange, 200, answer, head);
			return;
		}
		File file = new File(dataDir, path).getCanonicalFile();
		if (!file.toPath().startsWith(dataDir.toPath()) || !file.isFile()) {
			sendText(exchange, 404, "", head);
			return;
		}
		long length = file.length();
		if (head) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
			exchange.sendResponseHeaders(200, -1);
			return;
		}
		exchange.sendResponseHeaders(200, length == 0 ? -1 : length);
		if (length > 0) {
			try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
				in.transferTo(out);
			}
		}
	}

	private void store(HttpExchange exchange, String path) throws IOException {
		byte[] body;
		try (InputStream in = exchange.getRequestBody()) {
			body = in.readAllBytes();
		}
		String baseName = path.replaceAll("^/+", "").replaceAll("[^A-Za-z0-9._-]", "_");
		String fileName = queryParameter(exchange.getRequestURI().getRawQuery(), "FileName");
		String boundary = boundary(exchange.getRequestHeaders().getFirst("Content-Type"), body);
		synchronized (ManagementServer.class) {
			receivedDir.mkdirs();
			if (boundary != null) {
				List<Part> parts = splitMultipart(body, boundary);
				for (Part part : parts) {
					String partName = part.fileName != null ? part.fileName : part.name;
					write(baseName + "-" + safe(partName != null ? partName : fileName), part.content);
				}
				if (!parts.isEmpty()) {
					return;
				}
			}
			write(fileName != null ? baseName + "-" + safe(fileName) : baseName, body);
		}
	}

	private void write(String name, byte[] content) throws IOException {
		int sequence = 1;
		String[] existing = receivedDir.list();
		if (existing != null) {
			for (String other : existing) {
				int dash = other.indexOf('-');
				if (dash > 0 && other.substring(0, dash).matches("\\d+")) {
					sequence = Math.max(sequence, Integer.parseInt(other.substring(0, dash)) + 1);
				}
			}
		}
		// a second instance on the same data folder (port 10443) may have taken the number meanwhile
		while (true) {
			File target = new File(receivedDir, String.format("%05d-%s", sequence, name));
			try {
				Files.write(target.toPath(), content, StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE);
				System.out.println("management stand-in: stored " + target.getName() + " (" + content.length + " bytes)");
				return;
			} catch (FileAlreadyExistsException e) {
				sequence++;
			}
		}
	}

	private static String safe(String name) {
		if (name == null || name.isEmpty()) {
			return "body";
		}
		String last = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		return last.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	private static String queryParameter(String rawQuery, String name) {
		if (rawQuery == null) {
			return null;
		}
		for (String pair : rawQuery.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0 && pair.substring(0, equals).equals(name)) {
				return URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	/**
	 * The boundary from the Content-Type header or, when the header names none (the event upload sets a bare
	 * "multipart/form-data"), from the body's first line.
	 */
	private static String boundary(String contentType, byte[] body) {
		if (contentType != null) {
			for (String parameter : contentType.split(";")) {
				String trimmed = parameter.trim();
				if (trimmed.toLowerCase().startsWith("boundary=")) {
					return trimmed.substring("boundary=".length()).replace("\"", "");
				}
			}
		}
		if (body.length > 2 && body[0] == '-' && body[1] == '-') {
			int end = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
			if (end > 2) {
				return new String(body, 2, end - 2, StandardCharsets.ISO_8859_1).trim();
			}
		}
		return null;
	}

	private static final class Part {
		String name;
		String fileName;
		byte[] content;
	}

	private static List<Part> splitMultipart(byte[] body, String boundary) {
		List<Part> parts = new ArrayList<Part>();
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headersStart = start + delimiter.length;
			if (headersStart + 1 < body.length && body[headersStart] == '-' && body[headersStart + 1] == '-') {
				break;
			}
			headersStart += 2;
			int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersStart);
			int headersEnd = indexOf(body, headerEnd, headersStart);
			if (next < 0 || headersEnd < 0 || headersEnd > next) {
				break;
			}
			Part part = new Part();
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
			for (String header : headers.split("\r\n")) {
				if (header.toLowerCase().startsWith("content-disposition:")) {
					part.name = dispositionValue(header, "name");
					part.fileName = dispositionValue(header, "filename");
				}
			}
			part.content = Arrays.copyOfRange(body, headersEnd + headerEnd.length, next);
			parts.add(part);
			start = next + 2;
		}
		return parts;
	}

	private static String dispositionValue(String header, String key) {
		for (String item : header.split(";")) {
			String trimmed = item.trim();
			if (trimmed.startsWith(key + "=")) {
				return trimmed.substring(key.length() + 1).replace("\"", "");
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** Runs the stand-in beside the app: {@code ManagementServer <port> <dataDir>}. */
	public static void main(String[] args) throws IOException {
		ManagementServer managementServer = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("management stand-in on 127.0.0.1:" + managementServer.port() + " serving " + args[1]);
	}
}
