/*
 * Part of the stand-in servers (BackendServer, MeterCloudServer), not of the app: starts a JDK HTTP
 * server on 127.0.0.1 and reads a stand-in's data file.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** What both stand-in servers share. */
final class LocalServer {
    private LocalServer() {
    }

    /**
     * Serves handler on 127.0.0.1 at the port of host. Returns false when the port is already taken
     * (a copy of the stand-in in another class loader runs it), keeping the running server.
     */
    static boolean listen(String host, HttpHandler handler) {
        final HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), URI.create(host).getPort()), 0);
        } catch (BindException e) {
            return false;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", handler);
        // Threads inherit the daemon flag, so the server's dispatcher never keeps a test JVM alive.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                server.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    /** The data file (relative to the project root), with {host} replaced by host. */
    static JsonObject load(String file, String host) {
        try {
            String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
            return new JsonParser().parse(text.replace("{host}", host)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
