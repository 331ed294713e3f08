// Stands in for the league backend, its logo and video-thumbnail hosts and the other-apps feed: a loopback HTTP server used as the JVM's http proxy.
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

// Data in stubs/data; all season and round dates are past, so season 12 and its last round (with the live match) stay current.
public class LeagueBackend {
    private final HttpServer server;
    private final File dir;
    private final byte[] png;

    private LeagueBackend(File dir) throws IOException {
        this.dir = dir;
        // Every logo and video-thumbnail request gets this same 8x8 single-colour PNG, built once,
        // whatever image the path names, unlike the real hosts.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64; i++) {
            image.setRGB(i % 8, i / 8, 0x2E7D32);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        png = out.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public static LeagueBackend start() throws IOException {
        return start(new File("stubs/data"));
    }

    public static LeagueBackend start(File dataDir) throws IOException {
        return new LeagueBackend(dataDir);
    }

    /** Sends the JVM's plain http traffic (the app's unchanged URLs) to the server on this port. */
    public static void useAsProxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        String request = body.toString("UTF-8");
        String path = exchange.getRequestURI().getPath();
        String league = find(request, "id_league");
        String season = find(request, "id_season");
        File file = null;
        String type = "application/json; charset=utf-8";
        byte[] data = null;
        if (path.equals("/ajax/get-league") && league != null) {
            file = new File(dir, "league-" + league + ".json");
        } else if (path.equals("/ajax/get-season") && league != null && season != null) {
            file = new File(dir, "season-" + league + "-" + season + ".json");
        } else if (path.endsWith("/otherApps.json")) {
            file = new File(dir, "otherApps.json");
        } else if (path.contains("/logo/") || path.startsWith("/vi/")) {
            type = "image/png";
            data = png;
        }
        if (file != null && file.isFile()) {
            data = Files.readAllBytes(file.toPath());
        }
        if (data == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, data.length);
            OutputStream os = exchange.getResponseBody();
            os.write(data);
        }
        exchange.close();
    }

    private static String find(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(\\d+)").matcher(json);
        return m.find() ? m.group(1) : null;
    }
}
