// Stand-in for every outside host the app reads, served on this machine over http (port 80) and
// https (port 443): the file host (files.example), the torrent site (proxy.example, mirror.example,
// thepiratebay.se), the IMDb list pages (www.imdb.com) and the cover image host (covers.example).
// stubs/hosts points those names at 127.0.0.1 through -Djdk.net.hosts.file; the https certificate
// is made with keytool at start and trusted through javax.net.ssl.trustStore. Pages are rendered
// from stubs/catalogue.txt; the file host serves stubs/files and renders mov.txt from the catalogue.
package test.app.freee;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves fake pages for every stubbed host from one shared handler, on plain http and https at
 * 127.0.0.1. It reads every catalogue row not starting with "#" once into movies, split on "|",
 * before either server starts. A movie's number is its 1-based row position, and its torrent name,
 * slug, tt-style IMDb id and SHA-1 magnet hash are all derived from that number. start() must run
 * before any request, and it only runs once. Requests go by Host header to the file host, IMDb or
 * covers. Any other host goes to the torrent site, which answers 503 while siteDown is set. A
 * failing handler turns into a 404 with the exception text. On cutHost only half of the body is
 * sent before the exchange is thrown away. The public static fields can be changed while the
 * servers run, and the next request picks them up.
 */
public class StubServer {
	/** While true the torrent site answers 503 on every host; the file host, IMDb and covers stay up. */
	public static volatile boolean siteDown;
	/** File host contents that replace those in stubs/files, by file name. */
	public static final Map<String, String> files = new ConcurrentHashMap<>();
	/** A torrent site host whose pages break off halfway, the connection dropped. */
	public static volatile String cutHost;
	/** How many uploads of each movie the torrent site's lists show. */
	public static volatile int uploads = 1;

	static final File DIR = new File(System.getProperty("stubs.dir", "stubs"));
	static final List<String[]> movies = new ArrayList<>();
	private static boolean started;

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		for (String line : Files.readAllLines(new File(DIR, "catalogue.txt").toPath())) {
			if (!line.startsWith("#")) {
				movies.add(line.split("\\|"));
			}
		}
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		for (HttpServer server : new HttpServer[] {http, https}) {
			server.createContext("/", StubServer::handle);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		started = true;
	}

	/** Makes a certificate for the stubbed host names, kept where the client's trust store points. */
	private static SSLContext sslContext() throws Exception {
		String path = System.getProperty("javax.net.ssl.trustStore");
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		File store = new File(path);
		if (!store.exists()) {
			store.getParentFile().mkdirs();
			String names = Files.readAllLines(new File(DIR, "hosts").toPath()).get(0).replaceFirst("^\\S+\\s+", "");
			String keytool = System.getProperty("java.home") + "/bin/keytool";
			Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA",
					"-validity", "3650", "-dname", "CN=stub", "-ext", "SAN=dns:" + names.trim().replaceAll("\\s+", ",dns:"),
					"-storetype", "PKCS12", "-keystore", path, "-storepass", new String(password))
					.inheritIO().start();
			if (p.waitFor() != 0) {
				throw new IllegalStateException("keytool failed");
			}
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private static void handle(HttpExchange exchange) throws java.io.IOException {
		String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		byte[] body;
		int status = 200;
		try {
			if (host.equals("files.example")) {
				body = fileHost(path.substring(path.lastIndexOf('/') + 1));
			} else if (host.equals("www.imdb.com")) {
				body = imdb(path, query == null ? "" : query);
			} else if (host.equals("covers.example")) {
				body = cover(path);
			} else if (siteDown) {
				status = 503;
				body = "Service Unavailable".getBytes(StandardCharsets.UTF_8);
			} else {
				body = torrentSite(path);
			}
		} catch (Exception e) {
			status = 404;
			body = ("Not Found: " + e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", path.endsWith(".jpg") ? "image/jpeg"
				: path.endsWith(".txt") ? "text/plain; charset=utf-8" : "text/html; charset=utf-8");
		if (host.equals(cutHost)) {
			exchange.sendResponseHeaders(status, 0);
			exchange.getResponseBody().write(body, 0, body.length / 2);
			exchange.getResponseBody().flush();
			throw new java.io.IOException("connection dropped");
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] fileHost(String name) throws Exception {
		if (files.containsKey(name)) {
			return files.get(name).getBytes(StandardCharsets.UTF_8);
		}
		if (name.equals("mov.txt")) {
			StringBuilder sb = new StringBuilder();
			for (int id = 1; id <= movies.size(); id++) {
				sb.append(torrentName(id)).append('|').append(magnet(id)).append("|Size :  ").append(size(id))
						.append(" GB, |https://thepiratebay.se/torrent/").append(id).append('/').append(slug(id)).append('\n');
			}
			return sb.toString().getBytes(StandardCharsets.UTF_8);
		}
		return Files.readAllBytes(new File(DIR, "files/" + name).toPath());
	}

	private static byte[] torrentSite(String path) throws Exception {
		Matcher details = Pattern.compile("/torrent/(\\d+)").matcher(path);
		Matcher search = Pattern.compile("/search/(.+)/0/7/200$").matcher(path);
		StringBuilder sb = new StringBuilder("<html>\n<head><title>Stub torrent site</title></head>\n<body>\n");
		if (details.find()) {
			int id = Integer.parseInt(details.group(1));
			String[] m = movies.get(id - 1);
			sb.append("<div id=\"title\">").append(torrentName(id)).append("</div>\n")
					.append("<div class=\"torpicture\">\n")
					.append("<img src=\"//covers.example/").append(imdbId(id)).append(".jpg\" title=\"picture\" alt=\"picture\" />\n")
					.append("</div>\n<dl class=\"col1\">\n<dt>Info:</dt>\n")
					.append("<dd><a href=\"http://www.imdb.com/title/").append(imdbId(id)).append("/\" rel=\"nofollow\">IMDB</a></dd> <dt>Spoken language(s):</dt>\n")
					.append("      <dd>").append(m[4]).append("</dd>\n")
					.append("<dt>Uploaded:</dt>\n      <dd>").append(m[8]).append(" GMT</dd>\n")
					.append("<dt>Seeders:</dt>\n      <dd>").append(m[6]).append("</dd>\n")
					.append("<dt>Leechers:</dt>\n      <dd>").append(m[7]).append("</dd>\n</dl>\n")
					.append("<div class=\"nfo\"><pre>").append(m[9]).append("</pre></div>\n");
		} else {
			String[] words = search.find() ? search.group(1).toLowerCase().trim().split("\\s+") : new String[0];
			List<Integer> ids = new ArrayList<>();
			for (int id = 1; id <= movies.size(); id++) {
				boolean all = true;
				for (String word : words) {
					all &= torrentName(id).toLowerCase().contains(word);
				}
				for (int upload = 0; all && upload < uploads; upload++) {
					ids.add(id);
				}
			}
			ids.sort(Comparator.comparingInt(id -> -Integer.parseInt(movies.get(id - 1)[6])));
			sb.append("<table id=\"searchResult\">\n");
			for (int id : ids) {
				String[] m = movies.get(id - 1);
				sb.append("<tr>\n<td><div class=\"detName\"><a href=\"/torrent/").append(id).append('/').append(slug(id))
						.append("\" class=\"detLink\" title=\"Details for ").append(torrentName(id)).append("\">")
						.append(torrentName(id)).append("</a></div>\n")
						.append("<a href=\"").append(magnet(id)).append("\" title=\"Download this torrent using magnet\">Magnet link</a>\n")
						.append("<font class=\"detDesc\">Uploaded ").append(m[8], 5, 10).append("&nbsp;").append(m[8], 0, 4)
						.append(", Size ").append(size(id)).append("&nbsp;GiB, ULed by <a class=\"detDesc\" href=\"/user/stub/\">stub</a></font></td>\n")
						.append("<td align=\"right\">").append(m[6]).append("</td>\n<td align=\"right\">").append(m[7]).append("</td>\n</tr>\n");
			}
			sb.append("</table>\n");
		}
		return sb.append("</body>\n</html>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	/** The top chart by rating, or the feature titles of one year or genre. */
	private static byte[] imdb(String path, String query) {
		Matcher year = Pattern.compile("year=(\\d{4})").matcher(query);
		Matcher genre = Pattern.compile("genres=([^&]+)").matcher(query);
		boolean byYear = year.find(), byGenre = genre.find(), top = path.equals("/chart/top");
		List<String[]> list = new ArrayList<>();
		for (String[] m : movies) {
			if ((byYear && m[1].equals(year.group(1)))
					|| (byGenre && ("," + m[2].toLowerCase() + ",").contains("," + genre.group(1) + ","))
					|| top) {
				list.add(m);
			}
		}
		if (top) {
			list.sort(Comparator.comparing((String[] m) -> m[3]).reversed());
		}
		StringBuilder sb = new StringBuilder("<html>\n<body>\n<table class=\"chart\">\n");
		for (String[] m : list) {
			sb.append("<tr><td class=\"titleColumn\"><a href=\"/title/").append(imdbId(movies.indexOf(m) + 1)).append("/\">")
					.append(m[0]).append("</a> <span class=\"secondaryInfo\">(").append(m[1]).append(")</span></td>")
					.append("<td class=\"ratingColumn\">").append(m[3]).append("</td></tr>\n");
		}
		return sb.append("</table>\n</body>\n</html>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	/** A plain solid picture, its shade taken from the movie's number so that covers differ. */
	private static byte[] cover(String path) throws Exception {
		int id = Integer.parseInt(path.replaceAll("\\D", ""));
		BufferedImage image = new BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB(id / (float) movies.size(), 0.6f, 0.8f);
		for (int x = 0; x < 60; x++) {
			for (int y = 0; y < 90; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	static String torrentName(int id) {
		String[] m = movies.get(id - 1);
		return m[0] + " " + m[1] + " 1080p BrRip x264";
	}

	private static String slug(int id) {
		return torrentName(id).replace(' ', '_');
	}

	private static String size(int id) {
		return movies.get(id - 1)[5];
	}

	private static String imdbId(int id) {
		return String.format("tt%07d", id);
	}

	private static String magnet(int id) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-1").digest(torrentName(id).getBytes(StandardCharsets.UTF_8));
		return "magnet:?xt=urn:btih:" + String.format("%040x", new BigInteger(1, hash)) + "&dn=" + slug(id);
	}
}
