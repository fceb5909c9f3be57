package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-ins for the servers the app names, on one port of this machine (the host names reach it
 * through stubs/hosts):
 * - pay.example, purchase check and orders: a billing stand-in that answers unpaid (status 201)
 *   for every device, unless a test's own call to setPaid marks a device paid.
 * - ads.example, the ad switch: an ad-service stand-in that always answers "false" (no ads).
 * - downloads.example, the upgrade server: serves latest_version.json and the files it names
 *   from a folder (stubs/server/upgrade by default), under /idiom/release/ and /idiom/debug/.
 *
 * Run: java stubs/server/stubserver/StubServers.java [port] [folder]
 */
public final class StubServers {
    private final HttpServer server;
    private final File upgradeRoot;
    private final Set<String> paid = new HashSet<>();

    private StubServers(int port, File upgradeRoot) throws IOException {
        this.upgradeRoot = upgradeRoot;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 16);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServers start(int port, File upgradeRoot) throws IOException {
        return new StubServers(port, upgradeRoot);
    }

    /** For tests only: marks (or unmarks) a device id as paid. */
    public synchronized void setPaid(String deviceId, boolean isPaid) {
        if (isPaid) {
            paid.add(deviceId);
        } else {
            paid.remove(deviceId);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        try {
            if (host.equals("pay.example")) {
                String device = queryValue(uri.getRawQuery(), "yzid");
                boolean isPaid;
                synchronized (this) {
                    isPaid = device != null && paid.contains(device);
                }
                if (path.equals("/check_cy.php")) {
                    reply(exchange, 200, "{\"status\":\"" + (isPaid ? "200" : "201")
                            + "\",\"cost\":\"6.00\",\"origin_cost\":\"12.00\"}");
                } else if (path.equals("/alipay/pay/aliClient_cy.php") || path.equals("/wxpay_cy.php")) {
                    reply(exchange, 200, "{\"status\":\"201\",\"msg\":\"unpaid\"}");
                } else {
                    reply(exchange, 404, "not found");
                }
            } else if (host.equals("ads.example") && path.equals("/cyshowad.php")) {
                reply(exchange, 200, "false");
            } else if (host.equals("downloads.example") && path.startsWith("/idiom/")) {
                File file = new File(upgradeRoot, path.substring("/idiom/".length())).getCanonicalFile();
                if (!file.getPath().startsWith(upgradeRoot.getCanonicalPath()) || !file.isFile()) {
                    reply(exchange, 404, "not found");
                } else {
                    byte[] body = Files.readAllBytes(file.toPath());
                    exchange.sendResponseHeaders(200, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
            } else {
                reply(exchange, 404, "not found");
            }
        } finally {
            exchange.close();
        }
    }

    private static String queryValue(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return pair.substring(eq + 1);
            }
        }
        return null;
    }

    private static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        File root = new File(args.length > 1 ? args[1] : "stubs/server/upgrade");
        start(port, root);
        System.out.println("stub servers on 127.0.0.1:" + port + ", upgrades from " + root);
    }
}
