package loopback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers the app fetches from (the update/config and download server, the
 * weather sources, the OSS store): one HTTP server on loopback that serves the files of a folder a
 * run or test fills, by request path (GET and HEAD; a missing file is 404). The app reaches it as
 * its HTTP proxy (http.proxyHost/http.proxyPort, set by start(); a proxied request's absolute URI
 * is served by its path) and, for the OSS store, through OssStorageClient.endpoint set to
 * "http://127.0.0.1:port" (an object is then served from folder/bucket/object). The licence server
 * (regedit.aspx) and the OSS licence bucket (flyme5) are always refused.
 */
public class ContentServer implements HttpHandler {

    private final HttpServer server;
    private final File folder;

    public ContentServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /**
     * Serves folder on a free loopback port and makes it this JVM's HTTP proxy.
     */
    public static ContentServer start(File folder) throws IOException {
        ContentServer contentServer = new ContentServer(folder, 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(contentServer.getPort()));
        return contentServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        File file = new File(folder, path);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
        if (path.endsWith("/regedit.aspx") || path.startsWith("/flyme5/") || host.startsWith("flyme5.")) {
            exchange.sendResponseHeaders(403, -1);
        } else if (path.contains("..") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
        } else if (head) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length()));
            exchange.sendResponseHeaders(200, -1);
        } else {
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        }
        exchange.close();
    }

    /**
     * java -cp target/classes loopback.ContentServer FOLDER [PORT]: serves FOLDER until stopped.
     */
    public static void main(String[] args) throws IOException {
        ContentServer contentServer = new ContentServer(new File(args[0]),
                args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("serving " + args[0] + " on 127.0.0.1:" + contentServer.getPort());
    }
}
