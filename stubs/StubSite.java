/*
 * Stand-in for the school-bus authority's web site, started by the tests: serves main.html as
 * http://www.ottawaschoolbus.ca/ (port 80) and delay.html as
 * https://tracs.ottawaschoolbus.ca/public/delays/delay.aspx (port 443) on 127.0.0.1, where the
 * hosts file points those names. The files are read on every request.
 */
package stubs;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubSite {
	// A JVM-wide mark, since each Robolectric sandbox loads this class anew.
	private static final String	SERVING	= "stubs.serving";
	
	public static synchronized void start() throws Exception {
		if (System.getProperty(SERVING) != null)
			return;
		char[] password = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream("stubs/tracs.p12"), password);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		http.createContext("/", serve("/", "main.html"));
		https.createContext("/", serve("/public/delays/delay.aspx", "delay.html"));
		http.start();
		https.start();
		System.setProperty(SERVING, "true");
	}
	
	// Answers the page's path with the file, and any other path with 404.
	private static HttpHandler serve(final String path, final String file) {
		return exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals(path);
			byte[] body = found ? Files.readAllBytes(Paths.get("stubs", file)) : new byte[0];
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			exchange.getResponseBody().write(body);
			exchange.close();
		};
	}
}
