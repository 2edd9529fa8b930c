package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the hospital's servers, which can't be had here: starts the stubs of this folder in
 * this JVM. The HTTPS names (clinic.example, files.example, storage.example) are answered on
 * 127.0.0.1:443 with the certificate the build makes (target/stubs.p12); the plain-HTTP servers (the
 * call-number server at its fixed IP and push.example) through an HTTP proxy on 127.0.0.1:18080.
 * The JVM settings of the pom (hosts file, http.proxyHost, trust store) point the app's unchanged
 * URLs here. Data files are read from stubs/data (system property stubs.dir).
 */
public class StubServers {
    public static final int PROXY_PORT = 18080;
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        try {
            HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", PROXY_PORT), 0);
            proxy.createContext("/", exchange -> {
                // a proxy request carries the absolute URI of the server asked for
                String host = exchange.getRequestURI().getHost();
                if ("203.0.113.10".equals(host)) {
                    CallNumberStub.handle(exchange);
                } else if ("push.example".equals(host)) {
                    PushStub.handle(exchange);
                } else {
                    send(exchange, 502, "unknown host " + host);
                }
            });
            proxy.setExecutor(Executors.newCachedThreadPool(daemon()));
            proxy.start();

            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", exchange -> {
                String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
                if ("clinic.example".equals(host)) {
                    HisStub.handle(exchange);
                } else if ("files.example".equals(host) || "storage.example".equals(host)) {
                    FilesStub.handle(exchange, host);
                } else {
                    send(exchange, 404, "unknown host " + host);
                }
            });
            https.setExecutor(Executors.newCachedThreadPool(daemon()));
            https.start();
        } catch (BindException e) {
            // already answering, started by another class loader of this JVM; a port that may not
            // be bound (443 without root) is an error
            if (!String.valueOf(e.getMessage()).contains("already in use")) {
                throw e;
            }
        }
        started = true;
    }

    private static java.util.concurrent.ThreadFactory daemon() {
        return runnable -> {
            Thread thread = new Thread(runnable, "stub server");
            thread.setDaemon(true);
            return thread;
        };
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    static Path data(String name) {
        return Paths.get(System.getProperty("stubs.dir", "stubs"), "data", name);
    }

    /**
     * The lines of a data file, without its # comments.
     */
    static List<String> lines(String name) throws IOException {
        return Files.readAllLines(data(name), StandardCharsets.UTF_8).stream()
                .filter(line -> !line.isEmpty() && !line.startsWith("#")).collect(Collectors.toList());
    }

    /**
     * The form-encoded parameters of a POST.
     */
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static void send(HttpExchange exchange, int code, String text) throws IOException {
        send(exchange, code, text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
    }

    static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
