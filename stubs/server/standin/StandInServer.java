/*
 * Stand-in server for the outside services that the app calls, on loopback: the speed-test
 * service (client position, server list, download files, uploads) and the geo-IP service. The
 * JVM's proxy settings send the app's unchanged URLs here. The server list is servers.xml and the
 * callers' positions and ISPs come from geoip.csv, both beside this file.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer implements HttpHandler {
    private static final Path DATA = Paths.get("stubs/server/standin");
    private static final Pattern DOWNLOAD = Pattern.compile(".*/random(\\d+)x\\d+\\.jpg");
    private static HttpServer server;

    /**
     * Starts the stand-in once for this JVM and points http.proxyHost and http.proxyPort at it.
     */
    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", new StandInServer());
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String caller = exchange.getRemoteAddress().getAddress().getHostAddress();
        Matcher download = DOWNLOAD.matcher(path);
        if ("ip-api.com".equals(exchange.getRequestURI().getHost()) && path.equals("/json")) {
            String[] geo = geo(caller);
            // Only query, isp and countryCode are sent, with no status field, unlike the real
            // ip-api.com response, which also has status, country, region, city and more.
            reply(exchange, "{\"query\":\"" + caller + "\",\"isp\":\"" + geo[3] + "\",\"countryCode\":\"" + geo[4] + "\"}");
        } else if (path.endsWith("/speedtest-config.php")) {
            String[] geo = geo(caller);
            // Only a client element is returned, whereas the real configuration also holds server,
            // download and upload settings.
            reply(exchange, "<settings><client ip=\"" + caller + "\" lat=\"" + geo[1] + "\" lon=\"" + geo[2]
                    + "\" isp=\"" + geo[3] + "\" country=\"" + geo[4] + "\" /></settings>");
        } else if (path.endsWith("/speedtest-servers-static.php")) {
            reply(exchange, Files.readString(DATA.resolve("servers.xml")));
        } else if (download.matches()) {
            // randomNxN.jpg: N * N random bytes
            int side = Integer.parseInt(download.group(1));
            // The body is plain random bytes, not a JPEG image like the real download files.
            long size = (long) side * side;
            exchange.sendResponseHeaders(200, size);
            byte[] chunk = new byte[65536];
            Random random = new Random();
            try (OutputStream out = exchange.getResponseBody()) {
                for (long left = size; left > 0; left -= chunk.length) {
                    random.nextBytes(chunk);
                    out.write(chunk, 0, (int) Math.min(chunk.length, left));
                }
            }
        } else if (path.endsWith("/upload.php")) {
            long size = 0;
            byte[] buffer = new byte[65536];
            try (InputStream in = exchange.getRequestBody()) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    size += n;
                }
            }
            reply(exchange, "size=" + size);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    /**
     * The row of geoip.csv for the address: address, latitude, longitude, isp, countryCode.
     */
    private static String[] geo(String address) throws IOException {
        for (String line : Files.readAllLines(DATA.resolve("geoip.csv"))) {
            String[] row = line.split(",");
            if (row[0].equals(address)) {
                return row;
            }
        }
        throw new IOException("no geoip.csv row for " + address);
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
