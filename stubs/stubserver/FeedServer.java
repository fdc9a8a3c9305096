/*
 * Stand-in for the journals' feed servers and PubMed's search, which can't be reached here. The
 * app reaches it through the JVM's proxy settings (http.proxyHost=127.0.0.1, http.proxyPort), so
 * its addresses stay as they are. Each RSS 2.0 document in stubs/feeds answers at the address of
 * its atom:link rel="self"; PubMed's search answers with a <pre> element holding the escaped
 * PubmedArticle records of stubs/pubmed/records.xml that contain every word of the term. Any other
 * address answers 404.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedServer {
	private static final Pattern SELF_LINK = Pattern.compile("<atom:link rel=\"self\" href=\"([^\"]*)\"");
	private static final Pattern PUBMED_RECORD = Pattern.compile("(?s)<PubmedArticle>.*?</PubmedArticle>");

	private final HashMap<String, String> feeds = new HashMap<String, String>();
	private final String pubmedRecords;
	private final HttpServer server;

	/** Serves the documents under dir (stubs/) on a free port of 127.0.0.1. */
	public FeedServer(File dir) throws IOException {
		for (File f : new File(dir, "feeds").listFiles()) {
			String doc = read(f);
			Matcher m = SELF_LINK.matcher(doc);
			if (m.find()) {
				feeds.put(m.group(1).replace("&amp;", "&"), doc);
			}
		}
		pubmedRecords = read(new File(dir, "pubmed/records.xml"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	private void answer(HttpExchange exchange) throws IOException {
		// Through a proxy the request line holds the whole address.
		URI uri = exchange.getRequestURI();
		String term = queryParameter(uri, "term");
		if ("www.ncbi.nlm.nih.gov".equals(uri.getHost()) && "/pubmed".equals(uri.getPath()) && term != null) {
			send(exchange, 200, "text/html", pubmedReport(term));
		} else if (feeds.containsKey(uri.toString())) {
			send(exchange, 200, "application/rss+xml", feeds.get(uri.toString()));
		} else {
			send(exchange, 404, "text/html", "<html><body><h1>Not Found</h1></body></html>");
		}
	}

	private String pubmedReport(String term) {
		String[] words = term.toLowerCase(Locale.ROOT).split("\\s+");
		StringBuilder report = new StringBuilder("<pre>\n");
		Matcher m = PUBMED_RECORD.matcher(pubmedRecords);
		while (m.find()) {
			String text = m.group().replaceAll("<[^>]*>", " ").toLowerCase(Locale.ROOT);
			boolean matches = true;
			for (String word : words) {
				matches &= text.contains(word);
			}
			if (matches) {
				report.append(m.group().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append('\n');
			}
		}
		return report.append("</pre>\n").toString();
	}

	private static String queryParameter(URI uri, String name) {
		if (uri.getRawQuery() != null) {
			for (String pair : uri.getRawQuery().split("&")) {
				if (pair.startsWith(name + "=")) {
					return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
				}
			}
		}
		return null;
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
