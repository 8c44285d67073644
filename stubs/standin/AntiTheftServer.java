// Stand-in for the vendor's anti-theft cloud hosts (antiTheftCloud/AntiTheft_LoginActivity, Block,
// GetNextCallFromServerService, MainIntentService, antiTheft/EmailSendActivity) and for the web-category
// lookup service of parental/escanParental.classifyURL. Plain HTTP on 127.0.0.1; the code's host names reach it
// through the hosts file (stubs/hosts), so in runs and tests it listens on port 80.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Paths (any host name; fields are joined by '{' as the app sends them in its "action" parameter):
 * <ul>
 * <li>/mwscnew/chkatservices1.asp: "1{regId{ktlk{IMEI{email{pw{..." login, answered "status{nextMinutes{code"
 * with status 1 for an account of accounts.txt and 0 otherwise; "2{regId{ktlk{IMEI{0{0{0{version" poll,
 * answered with the "poll" answer (syncId{fstatus{minutes{0); "4{IMEI{MAC{ktlk{1|-1" anti-theft state, answered 1.</li>
 * <li>/antitheft/service.asp (command responses), /mwscnew/mdm_locationalertemail.asp (locate mail),
 * /mwscnew/antitheftmobile_simchange.asp (SIM change): recorded and answered 1.</li>
 * <li>/ecsn_domain/default.aspx?strd=...: the web-category lookup. The query "2|host|imei,mac|5CI||" comes in the
 * category service's encoding and the reply "host,categoryId" goes back in it; the category is the one of the
 * host (or of its closest parent domain) in the category list, 0 (uncategorized) when the list has none.</li>
 * </ul>
 * Data folder: accounts.txt (lines "email|password"), answers.properties (login.nextMinutes, login.code, poll,
 * categories = path of the "domain|categoryId" list, relative to the data folder). Files are read on every request.
 * Every request is recorded (see {@link #requests()}).
 */
public final class AntiTheftServer extends LoopbackHttpServer {

	public static final String ACCOUNTS_FILE = "accounts.txt";

	private static final String LOGIN_PATH = "/mwscnew/chkatservices1.asp";
	private static final String COMMAND_RESPONSE_PATH = "/antitheft/service.asp";
	private static final String LOCATE_MAIL_PATH = "/mwscnew/mdm_locationalertemail.asp";
	private static final String SIM_CHANGE_PATH = "/mwscnew/antitheftmobile_simchange.asp";
	private static final String CATEGORY_PATH = "/ecsn_domain/default.aspx";
	private static final String ACKNOWLEDGED = "1";
	private static final int UNCATEGORIZED = 0;

	/**
	 * One request as the stand-in received it; action is the decoded "action" value, or for a category lookup the
	 * decoded "strd" query (null when it does not decode: the app's own encoding drops characters for some keys).
	 */
	public record Request(String host, String path, String action) {
	}

	private final List<Request> requests = new ArrayList<Request>();

	private AntiTheftServer(int port, File dataDir) throws IOException {
		super("anti-theft", port, dataDir);
	}

	/** Starts the server on 127.0.0.1; port 0 takes any free port (the app's URLs need port 80). */
	public static AntiTheftServer start(int port, File dataDir) throws IOException {
		return started(new AntiTheftServer(port, dataDir));
	}

	/** Every request received so far, oldest first. */
	public List<Request> requests() {
		synchronized (requests) {
			return new ArrayList<Request>(requests);
		}
	}

	/** The actions received on one path (e.g. "/mwscnew/antitheftmobile_simchange.asp"), oldest first. */
	public List<String> actions(String path) {
		List<String> list = new ArrayList<String>();
		for (Request request : requests()) {
			if (request.path().equalsIgnoreCase(path)) {
				list.add(request.action());
			}
		}
		return list;
	}

	@Override
	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> parameters = parameters(exchange);
		String host = exchange.getRequestHeaders().getFirst("Host");
		String reply;
		if (path.equalsIgnoreCase(CATEGORY_PATH)) {
			String query = CategoryCodec.decrypt(parameters.getOrDefault("strd", ""));
			record(host, path, query);
			reply = query == null ? "" : CategoryCodec.encryptReply(categoryReply(query));
		} else {
			String action = parameters.getOrDefault("action", "");
			record(host, path, action);
			if (path.equalsIgnoreCase(LOGIN_PATH)) {
				reply = serviceReply(action);
			} else if (path.equalsIgnoreCase(COMMAND_RESPONSE_PATH) || path.equalsIgnoreCase(LOCATE_MAIL_PATH)
					|| path.equalsIgnoreCase(SIM_CHANGE_PATH)) {
				reply = ACKNOWLEDGED;
			} else {
				sendText(exchange, 404, "", false);
				return;
			}
		}
		sendText(exchange, 200, reply, false);
	}

	private void record(String host, String path, String action) {
		synchronized (requests) {
			requests.add(new Request(host, path, action));
		}
		String shown = action == null ? "(a query that does not decode)" : action;
		String[] fields = action == null ? new String[0] : action.split("\\{", -1);
		if (path.equalsIgnoreCase(LOGIN_PATH) && fields.length > 5 && fields[0].equals("1")) {
			fields[5] = "****";
			shown = String.join("{", fields);
		}
		System.out.println("anti-theft stand-in: " + host + path + " " + shown);
	}

	private String serviceReply(String action) throws IOException {
		String[] fields = action.split("\\{", -1);
		Properties answers = readAnswers();
		switch (fields[0]) {
			case "1":
				int status = 0;
				if (fields.length > 5 && accountMatches(fields[4].trim(), fields[5])) {
					status = 1;
				}
				return status + "{" + answers.getProperty("login.nextMinutes", "0") + "{"
						+ answers.getProperty("login.code", "0");
			case "2":
				return answers.getProperty("poll", "");
			case "4":
				return ACKNOWLEDGED;
			default:
				return "-1";
		}
	}

	private boolean accountMatches(String email, String password) throws IOException {
		for (String line : readLines(new File(dataDir, ACCOUNTS_FILE))) {
			int bar = line.indexOf('|');
			if (bar > 0 && line.substring(0, bar).trim().equalsIgnoreCase(email)) {
				return line.substring(bar + 1).equals(password);
			}
		}
		return false;
	}

	private String categoryReply(String query) throws IOException {
		String[] fields = query.split("\\|", -1);
		String host = fields.length > 1 ? fields[1].trim().toLowerCase() : "";
		Map<String, Integer> categories = new HashMap<String, Integer>();
		String listPath = readAnswers().getProperty("categories");
		if (listPath != null) {
			for (String line : readLines(new File(dataDir, listPath))) {
				int bar = line.indexOf('|');
				if (bar > 0) {
					categories.put(line.substring(0, bar).trim().toLowerCase(),
							Integer.valueOf(line.substring(bar + 1).trim()));
				}
			}
		}
		int category = UNCATEGORIZED;
		String domain = host;
		while (true) {
			Integer found = categories.get(domain);
			if (found != null) {
				category = found;
				break;
			}
			int dot = domain.indexOf('.');
			if (dot < 0) {
				break;
			}
			domain = domain.substring(dot + 1);
		}
		return host + "," + category;
	}

	/** Non-empty lines that are not '#' comments. */
	private static List<String> readLines(File file) throws IOException {
		List<String> lines = new ArrayList<String>();
		if (!file.isFile()) {
			return lines;
		}
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
					lines.add(line);
				}
			}
		}
		return lines;
	}

	/** Query parameters (UTF-8) and, for a form body, its parameters in the charset the body names. */
	private static Map<String, String> parameters(HttpExchange exchange) throws IOException {
		Map<String, String> parameters = new HashMap<String, String>();
		addParameters(parameters, exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body;
		try (InputStream in = exchange.getRequestBody()) {
			body = in.readAllBytes();
		}
		if (body.length > 0 && contentType != null
				&& contentType.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
			Charset charset = StandardCharsets.UTF_8;
			for (String item : contentType.split(";")) {
				String trimmed = item.trim();
				if (trimmed.toLowerCase().startsWith("charset=")) {
					charset = Charset.forName(trimmed.substring("charset=".length()).replace("\"", ""));
				}
			}
			addParameters(parameters, new String(body, StandardCharsets.ISO_8859_1), charset);
		}
		return parameters;
	}

	private static void addParameters(Map<String, String> parameters, String encoded, Charset charset) {
		if (encoded == null || encoded.isEmpty()) {
			return;
		}
		for (String pair : encoded.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				parameters.put(URLDecoder.decode(pair.substring(0, equals), charset),
						URLDecoder.decode(pair.substring(equals + 1), charset));
			}
		}
	}

	/**
	 * The category service's encoding as parental/EncodeDecodeTest applies it: each character becomes two letters
	 * 'A'..'P' (low nibble first); those letters are XORed with a two-byte key (even positions with the first byte,
	 * odd with the second; a byte in 'A'..'Z' counts 0x1A more), trimmed, and turned into letters again between the
	 * letters of the two key bytes.
	 */
	static final class CategoryCodec {

		private CategoryCodec() {
		}

		static String encrypt(String plain, long seed) {
			int seed0 = (int) (seed & 0xFF);
			int seed1 = (int) ((seed >> 8) & 0xFF);
			char[] mixed = letters(plain.trim()).toCharArray();
			for (int i = 0; i < mixed.length; i++) {
				mixed[i] = (char) (mixed[i] ^ (i % 2 == 1 ? key(seed1) : key(seed0)));
			}
			return letters(String.valueOf((char) seed0)) + letters(new String(mixed).trim())
					+ letters(String.valueOf((char) seed1));
		}

		/**
		 * Encodes with a key taken from the clock, as the app does; a key whose XOR would give a character that
		 * the trimming drops is passed over for the next one, so the reply always decodes back.
		 */
		static String encryptReply(String plain) {
			long seed = System.currentTimeMillis();
			for (int tries = 0; tries < 0x10000; tries++, seed++) {
				String encoded = encrypt(plain, seed);
				if (plain.trim().equals(decrypt(encoded))) {
					return encoded;
				}
			}
			return encrypt(plain, 0L);
		}

		/** The decoded text, or null when the text is not in the encoding. */
		static String decrypt(String encoded) {
			int length = encoded.length();
			if (length < 4 || length % 2 == 1) {
				return null;
			}
			for (int i = 0; i < length; i++) {
				if (encoded.charAt(i) < 'A' || encoded.charAt(i) > 'P') {
					return null;
				}
			}
			int key0 = key(fromLetters(encoded.charAt(0), encoded.charAt(1)));
			int key1 = key(fromLetters(encoded.charAt(length - 2), encoded.charAt(length - 1)));
			char[] mixed = fromLetters(encoded.substring(2, length - 2)).trim().toCharArray();
			if (mixed.length % 2 == 1) {
				return null;
			}
			for (int i = 0; i < mixed.length; i++) {
				mixed[i] = (char) (mixed[i] ^ (i % 2 == 1 ? key1 : key0));
			}
			return fromLetters(new String(mixed)).trim();
		}

		private static int key(int seedByte) {
			return seedByte >= 0x41 && seedByte <= 0x5A ? seedByte + 0x1A : seedByte;
		}

		private static String letters(String text) {
			StringBuilder out = new StringBuilder();
			for (int i = 0; i < text.length(); i++) {
				int value = text.charAt(i);
				out.append((char) ('A' + (value & 0x0F))).append((char) ('A' + ((value >> 4) & 0x0F)));
			}
			return out.toString();
		}

		private static int fromLetters(char low, char high) {
			return (low - 'A') + (((high - 'A') << 4) & 0xF0);
		}

		private static String fromLetters(String letters) {
			StringBuilder out = new StringBuilder();
			for (int i = 0; i + 1 < letters.length(); i += 2) {
				out.append((char) fromLetters(letters.charAt(i), letters.charAt(i + 1)));
			}
			return out.toString();
		}
	}

	/** Runs the stand-in beside the app: {@code AntiTheftServer <port> <dataDir>} (port 80 for the app's URLs). */
	public static void main(String[] args) throws IOException {
		AntiTheftServer antiTheftServer = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("anti-theft stand-in on 127.0.0.1:" + antiTheftServer.port() + " serving " + args[1]);
	}
}
