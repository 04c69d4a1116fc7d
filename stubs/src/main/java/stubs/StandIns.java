/*
 * Stand-in, not part of Backsound: the launcher of the stand-ins for the outside servers
 * that the two programs talk to. The programs run with -Djdk.net.hosts.file=stubs/hosts,
 * which points every placeholder host at this machine; this class answers there on
 * http (port 80) and https (port 443, a self-signed key that the programs trust through
 * -Djavax.net.ssl.trustStore) and hands each request to the service registered for its host.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIns {
    /** The stand-ins' data files (committed). */
    public static final File DATA = new File(System.getProperty("stubs.data", "stubs/data"));
    /** What the stand-ins keep while they run (uploads, made songs, the key store). */
    public static final File WORK = new File(System.getProperty("stubs.work", "target/stubs"));
    public static final String STORE_PASSWORD = "standins";

    private static final Map<String, HttpHandler> SERVICES = new ConcurrentHashMap<>();
    private static HttpServer http;
    private static HttpsServer https;

    private StandIns() {
    }

    /** Answers for {@code host} (without port) with {@code handler}. */
    public static void register(String host, HttpHandler handler) {
        SERVICES.put(host.toLowerCase(), handler);
    }

    /** Starts the servers and every stand-in service once; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        WORK.mkdirs();
        // each service registers the hosts it stands in for
        stubs.music.MusicService.register();
        register("music-service.example", new stubs.signup.SignUpService());
        register(stubs.ai.AgentService.HOST, new stubs.ai.AgentService());
        register(stubs.spotify.SpotifyProxy.HOST, new stubs.spotify.SpotifyProxy());
        register(stubs.ads.AdsService.HOST, new stubs.ads.AdsService());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stubs.httpPort", 80)), 50);
        http.createContext("/", StandIns::dispatch);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stubs.httpsPort", 443)), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", StandIns::dispatch);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            http = null;
            https = null;
        }
    }

    private static void dispatch(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
        HttpHandler handler = SERVICES.get(host);
        try {
            if (handler == null) {
                reply(ex, 404, "text/plain", ("no stand-in for " + host).getBytes(StandardCharsets.UTF_8));
            } else {
                handler.handle(ex);
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The request's parameters: the query's, then a url-encoded form body's. */
    public static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        decode(ex.getRequestURI().getRawQuery(), out);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if ("POST".equals(ex.getRequestMethod()) && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
            decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), out);
        }
        return out;
    }

    private static void decode(String raw, Map<String, String> out) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    public static void reply(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : (body.length == 0 ? -1 : body.length));
        if (!head && body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    /** A self-signed key for every host in stubs/hosts, made with the JDK's keytool on first use. */
    private static SSLContext sslContext() throws Exception {
        File store = new File(WORK, "standins.p12");
        if (!store.exists()) {
            StringBuilder san = new StringBuilder("SAN=dns:localhost");
            for (String line : java.nio.file.Files.readAllLines(new File(DATA.getParentFile(), "hosts").toPath())) {
                if (!line.startsWith("#")) {
                    String[] names = line.trim().split("\\s+");
                    for (int i = 1; i < names.length; i++) {
                        san.append(",dns:").append(names[i]);
                    }
                }
            }
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standins", "-keyalg", "RSA",
                    "-validity", "3650", "-dname", "CN=stand-ins", "-ext", san.toString(), "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", STORE_PASSWORD).inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-ins answering on http :" + http.getAddress().getPort() + " and https :" + https.getAddress().getPort());
    }
}
