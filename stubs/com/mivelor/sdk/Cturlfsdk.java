/*
 * Stand-in for com.mivelor.sdk.Cturlfsdk, the client of the Mivelor URL-category service (no served
 * package). It talks to no server; its data are its own:
 * - the web-security categories: the table below, with the ids and names of the app's Groups.csv
 *   asset (src/main/assets/Groups.csv) and of WebsiteTypeList.setcategorylanguage;
 * - the domain list: the file named by system property security.urlcat.data (default
 *   stubs/data/url-categories.txt, relative to the working directory), one "domain|categoryId" line
 *   per domain, lines starting with '#' skipped. The web-category lookup of standin.AntiTheftServer
 *   answers from the same file.
 * init reads the connection string ("Key=value;..." pairs: LicenseKey must not be empty,
 * WebSecCacheMaxEntries caps the cache), loads the web-security cache that saveWebSecCache left in
 * the persistent access (a cache older than three days is deleted instead) and adds the domains of
 * the list to it. saveWebSecCache writes the cache back as "domain|categoryId" lines.
 */
package com.mivelor.sdk;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Cturlfsdk
{
	public static final String DATA_PROPERTY = "security.urlcat.data";
	public static final String DEFAULT_DATA = "stubs/data/url-categories.txt";
	/** Name of the cache in the persistent access. */
	public static final String CACHE_NAME = "websec_cache.txt";

	private static final String TAG = "Cturlfsdk";
	private static final int DEFAULT_CACHE_ENTRIES = 100;
	private static final long CACHE_LIFETIME = 3L * 24 * 60 * 60 * 1000;

	private static final List<Category> CATEGORIES = Arrays.asList(
		new Category(0, "Uncategorized", "Sites not yet rated"),
		new Category(1, "Advertisements & Pop-Ups", "Advertising banners and pop-up windows"),
		new Category(2, "Alcohol & Tobacco", "Sale and promotion of alcohol and tobacco"),
		new Category(3, "Anonymizers", "Proxies that hide the sites being visited"),
		new Category(4, "Arts", "Art galleries and performing arts"),
		new Category(5, "Business", "Companies and commerce"),
		new Category(6, "Transportation", "Cars and public transport"),
		new Category(7, "Chat", "Chat rooms and web chat"),
		new Category(8, "Forums & Newsgroups", "Discussion boards and newsgroups"),
		new Category(9, "Compromised", "Legitimate sites taken over by attackers"),
		new Category(10, "Computers & Technology", "Hardware and software and the Internet"),
		new Category(11, "Criminal Activity", "Advice on committing crimes"),
		new Category(12, "Dating & Personals", "Dating services and personal ads"),
		new Category(13, "Download Sites", "Software and file downloads"),
		new Category(14, "Education", "Schools and learning material"),
		new Category(15, "Finance", "Banking and investment"),
		new Category(16, "Entertainment", "Films and television and celebrities"),
		new Category(17, "Games", "Online games and game information"),
		new Category(18, "Gambling", "Betting and online casinos"),
		new Category(19, "Hate & Intolerance", "Hostility toward groups of people"),
		new Category(20, "Government", "Government bodies and services"),
		new Category(21, "Illegal Drug", "Sale and use of illegal drugs"),
		new Category(22, "Health & Medicine", "Health care and medical information"),
		new Category(23, "Job Search", "Job offers and careers"),
		new Category(24, "News", "News and current affairs"),
		new Category(25, "Streaming Media & Downloads", "Streaming audio and video"),
		new Category(26, "Nudity", "Nude images that are not sexually explicit"),
		new Category(27, "Non-profits & NGOs", "Charities and non-governmental organisations"),
		new Category(28, "Phishing & Fraud", "Sites that steal credentials or money"),
		new Category(29, "Personal Sites", "Personal home pages and blogs"),
		new Category(30, "Real Estate", "Property sale and rental"),
		new Category(31, "Religion", "Religious organisations and beliefs"),
		new Category(32, "Politics", "Political parties and opinion"),
		new Category(33, "Pornography/Sexually Explicit", "Sexually explicit material"),
		new Category(34, "Shopping", "Online shops and auctions"),
		new Category(35, "Social Networking", "Social networks and communities"),
		new Category(36, "Restaurants & Dining", "Restaurants and food"),
		new Category(37, "Search Engines & Portals", "Search engines and web portals"),
		new Category(38, "Malware", "Sites that spread malicious software"),
		new Category(39, "Spam Sites", "Sites advertised through spam"),
		new Category(40, "Sports", "Sports news and clubs"),
		new Category(41, "Violence", "Graphic violence"),
		new Category(42, "Weapons", "Sale and use of weapons"),
		new Category(43, "Translators", "Online translation services"),
		new Category(44, "Travel", "Travel agencies and tourism"),
		new Category(45, "Leisure & Recreation", "Hobbies and outdoor activities"),
		new Category(46, "General", "Sites of general interest"),
		new Category(47, "Web-based Email", "Web mail services"),
		new Category(48, "Fashion & Beauty", "Clothing and cosmetics"),
		new Category(49, "Cults", "Cults and occult practices"),
		new Category(50, "Botnets", "Command servers of botnets"),
		new Category(51, "Image Sharing", "Photo hosting and sharing"),
		new Category(52, "Information Security", "Security advice and products"),
		new Category(53, "Instant Messaging", "Web instant messaging"),
		new Category(54, "Network Errors", "Hosts that cannot be reached"),
		new Category(55, "Greeting cards", "Electronic greeting cards"),
		new Category(56, "Hacking", "Breaking into computers and networks"),
		new Category(57, "Illegal Software", "Pirated software and cracks"),
		new Category(58, "Sex Education", "Sexual health and education"),
		new Category(59, "Tasteless", "Offensive or disgusting content"),
		new Category(60, "Child Abuse Images", "Illegal images of children"),
		new Category(61, "Parked Domains", "Unused domains that show advertising"),
		new Category(62, "Peer-to-Peer", "File sharing networks"),
		new Category(63, "Private IP Addresses", "Addresses of private networks"),
		new Category(64, "School Cheating", "Essays and answers for cheating")
	);

	private IPersistentAccess persistentAccess;
	private ILog log;
	private int maxCacheEntries;
	private final Map<String, Integer> cache = new LinkedHashMap<String, Integer>();
	private boolean initialized;

	public Cturlfsdk()
	{
	}

	public synchronized void init(String connStr, IPersistentAccess persistentAccess, ILog log) throws CturlfException
	{
		if (connStr == null || persistentAccess == null || log == null) {
			throw new CturlfException("connection string, persistent access and log are required");
		}
		String licenseKey = null;
		int maxEntries = DEFAULT_CACHE_ENTRIES;
		for (String pair : connStr.split(";")) {
			int equals = pair.indexOf('=');
			if (equals <= 0) {
				continue;
			}
			String key = pair.substring(0, equals).trim();
			String value = pair.substring(equals + 1).trim();
			if (key.equalsIgnoreCase("LicenseKey")) {
				licenseKey = value;
			} else if (key.equalsIgnoreCase("WebSecCacheMaxEntries")) {
				try {
					maxEntries = Integer.parseInt(value);
				} catch (NumberFormatException e) {
					throw new CturlfException("WebSecCacheMaxEntries is not a number: " + value);
				}
			}
		}
		if (licenseKey == null || licenseKey.length() == 0) {
			throw new CturlfException("no LicenseKey in the connection string");
		}

		this.persistentAccess = persistentAccess;
		this.log = log;
		this.maxCacheEntries = maxEntries;
		cache.clear();
		loadSavedCache();
		loadDomainList();
		initialized = true;
		log.i(TAG, "initialized: " + CATEGORIES.size() + " categories, " + cache.size() + " cached domains");
	}

	public synchronized ArrayList<Category> getWebSecCatList()
	{
		if (!initialized) {
			return new ArrayList<Category>();
		}
		return new ArrayList<Category>(CATEGORIES);
	}

	public synchronized void saveWebSecCache()
	{
		if (!initialized) {
			return;
		}
		try {
			OutputStream out = persistentAccess.openOutput(CACHE_NAME);
			Writer writer = new OutputStreamWriter(out, "UTF-8");
			try {
				for (Map.Entry<String, Integer> entry : cache.entrySet()) {
					writer.write(entry.getKey() + "|" + entry.getValue() + "\n");
				}
			} finally {
				writer.close();
			}
			log.d(TAG, "saved " + cache.size() + " cached domains");
		} catch (IOException e) {
			log.e(TAG, "cannot save the cache: " + e.getMessage());
		}
	}

	/**
	 * A missing cache is no error: the SDK then starts from the domain list alone.
	 */
	private void loadSavedCache()
	{
		Date modified = persistentAccess.lastModified(CACHE_NAME);
		if (modified == null || System.currentTimeMillis() - modified.getTime() > CACHE_LIFETIME) {
			persistentAccess.deleteData(CACHE_NAME);
			return;
		}
		try {
			readEntries(persistentAccess.openInput(CACHE_NAME));
		} catch (IOException e) {
			log.w(TAG, "no saved cache: " + e.getMessage());
		} catch (NumberFormatException e) {
			log.w(TAG, "unreadable saved cache dropped");
			cache.clear();
			persistentAccess.deleteData(CACHE_NAME);
		}
	}

	private void loadDomainList() throws CturlfException
	{
		String path = System.getProperty(DATA_PROPERTY, DEFAULT_DATA);
		try {
			readEntries(new FileInputStream(path));
		} catch (IOException e) {
			throw new CturlfException("cannot read the domain list " + path, e);
		} catch (NumberFormatException e) {
			throw new CturlfException("bad category id in the domain list " + path, e);
		}
	}

	/**
	 * Reads "domain|categoryId" lines into the cache until it holds maxCacheEntries domains; a domain
	 * already cached takes the later category.
	 */
	private void readEntries(InputStream in) throws IOException
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				int bar = line.indexOf('|');
				if (line.startsWith("#") || bar <= 0) {
					continue;
				}
				String domain = line.substring(0, bar).trim().toLowerCase();
				int categoryId = Integer.parseInt(line.substring(bar + 1).trim());
				if (cache.containsKey(domain) || cache.size() < maxCacheEntries) {
					cache.put(domain, categoryId);
				}
			}
		} finally {
			reader.close();
		}
	}
}
