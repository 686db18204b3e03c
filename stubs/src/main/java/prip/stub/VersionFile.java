package prip.stub;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN server part: the version file the client's update check reads, served over HTTP on
 * 127.0.0.1 at /version.txt when the setting {@code doko.stub.versionPort} is given (0: a free
 * port). It names {@code doko.stub.version} (1.46) as the newest version with its files
 * ({@code doko.stub.versionFiles}, comma list, default odclient.jar), then the client's 1.45a.
 * Point the client at it with {@code -Dod.updateUrl=http://127.0.0.1:<port>/version.txt}.
 */
public final class VersionFile {

    private VersionFile() {
    }

    /** Starts the server if the setting is given; returns it, else null. */
    public static HttpServer start() throws IOException {
        Integer port = Integer.getInteger("doko.stub.versionPort");
        if (port == null) return null;
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/version.txt", exchange -> {
            String text = "!" + System.getProperty("doko.stub.version", "1.46") + "\n"
                + System.getProperty("doko.stub.versionFiles", "odclient.jar").replace(',', '\n') + "\n!1.45a\n";
            byte[] body = text.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            StandInServer.log("version file sent to " + exchange.getRemoteAddress());
        });
        http.start();
        StandInServer.log("version file at http://127.0.0.1:" + http.getAddress().getPort() + "/version.txt");
        return http;
    }
}
