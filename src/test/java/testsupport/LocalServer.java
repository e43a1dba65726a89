package testsupport;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.rules.ExternalResource;

/**
 * A server on this machine for the jobs that talk to one. The code turns http into https, so it
 * serves https with a key for 127.0.0.1 (local.p12) that the tests' connections are set to trust.
 * Each path answers its reply (a missing one gets 404); each request is kept as path + body. As a
 * test's @Rule it stops after each test.
 */
public final class LocalServer extends ExternalResource {
    /**
     * The handler thread reads this map on every request while tests write it, hence a concurrent
     * map; keys are bare paths, since the handler looks up getPath() without the query.
     */
    public final Map<String, byte[]> replies = new ConcurrentHashMap<>();
    /**
     * Each entry is the path, one space, then the body decoded as ISO-8859-1, so every byte gives
     * exactly one char; the server's threads append to it.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpsServer server;

    public LocalServer() {
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = LocalServer.class.getResourceAsStream("local.p12")) {
                keys.load(in, "testpass".toCharArray());
            }
            KeyManagerFactory km = KeyManagerFactory.getInstance("SunX509");
            km.init(keys, "testpass".toCharArray());
            TrustManagerFactory tm = TrustManagerFactory.getInstance("PKIX");
            // The same keystore acts as the trust store, so the server's own certificate is the
            // root the client side trusts.
            tm.init(keys);
            // The sandbox's own provider: Conscrypt, unless the test turns it off, under which a
            // SunJSSE client fails to start.
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(km.getKeyManagers(), tm.getTrustManagers(), null);
            // This sets the default for every HttpsURLConnection created later in this JVM, not
            // only those to this server, and stop() does not undo it.
            HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
            // Port 0 asks the system for a free port; url() reads the real one back from the bound
            // address.
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", exchange -> {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                exchange.getRequestBody().transferTo(body);
                String path = exchange.getRequestURI().getPath();
                requests.add(path + " " + body.toString(StandardCharsets.ISO_8859_1));
                byte[] reply = replies.get(path);
                // A length of -1 tells HttpExchange there is no body, which the 404 uses; a 200
                // sends the exact length, e.g. reply("/a", "hi") answers 200 with length 2.
                exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length);
                // Closing the body stream ends the exchange, and it is closed even when nothing is
                // written.
                try (OutputStream out = exchange.getResponseBody()) {
                    if (reply != null) out.write(reply);
                }
            });
            server.start();
        } catch (Exception e) {
            // Any failure to load the key or start the server surfaces as an unchecked exception
            // from the constructor.
            throw new IllegalStateException(e);
        }
    }

    public String url(String path) {
        return "https://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void reply(String path, String text) {
        replies.put(path, text.getBytes(StandardCharsets.UTF_8));
    }

    public void stop() {
        // A delay of 0 stops at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    @Override
    protected void after() {
        stop();
    }
}
