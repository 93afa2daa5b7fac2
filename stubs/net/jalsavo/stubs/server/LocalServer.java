/*
 * Stand-in for the servers that the app downloads from (the expansion files' host, ...): one small
 * local HTTP server for runs and tests. The code's fixed http:// URLs reach it through the JVM's HTTP
 * proxy setting, which start() points at it: a request arrives with its full URL and is routed by
 * its path alone. To add a route, add one line to the constructor: route("/path/", handler), where
 * the handler may use send(..) to answer (it answers HEAD with the length and no body).
 */
package net.jalsavo.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class LocalServer {
    /** Where the sample expansion files are, relative to the project's folder. */
    public static final File OBB_DIR = new File("stubs/obb");

    private final HttpServer server;

    /** Binds to the port on this machine (0: a free one); start() serves. */
    public LocalServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        // The expansion files: http://cn.files.example/download/<file name>
        route("/download/", files(OBB_DIR));
        // The schedule spreadsheet's CSV export (setting jitt.schedule.url): /schedule/schedule.csv
        route("/schedule/", files(new File("stubs/schedule")));
        // Kii Cloud's REST sign-up (setting kii.api.url = http://<this server>/api)
        route("/api/apps/", new KiiSignupRoute());
        // The page whose 200 shows the get-started screen's Facebook button: /android/facebook.html
        route("/android/", files(new File("stubs/android")));
    }

    public void route(String pathPrefix, HttpHandler handler) {
        server.createContext(pathPrefix, handler);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Serves, and points the JVM's HTTP proxy at this server. */
    public LocalServer start() {
        server.start();
        useAsHttpProxy(port());
        return this;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Points the JVM's HTTP proxy at the port on this machine, whether or not a server listens there. */
    public static void useAsHttpProxy(int port) {
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", Integer.toString(port));
    }

    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Answers GET and HEAD for the file of the folder named by the path's last part, or 404. */
    public static HttpHandler files(final File dir) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                File file = new File(dir, path.substring(path.lastIndexOf('/') + 1));
                if (file.isFile()) {
                    send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "text/plain", ("No " + path).getBytes("UTF-8"));
                }
            }
        };
    }

    public static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", Integer.toString(body.length));
            exchange.sendResponseHeaders(code, -1);
        } else {
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
