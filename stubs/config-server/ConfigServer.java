// Stand-in for the app's config server, which can't be had: serves the settings link items
// (GET /setting) and each page's ad configuration (GET /ad) from the data files of the request's
// packageName (unknown package: 404), and the plain files under files/ (GET /files/NAME).
// "{base}" in a data file becomes this server's own address.
// Run from the project's root: java stubs/config-server/ConfigServer.java [PORT] (8089 by default)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ConfigServer {
    static final Path ROOT = Paths.get("stubs", "config-server");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/setting", exchange -> config(exchange, "setting.json"));
        server.createContext("/ad", exchange -> config(exchange, "ad.json"));
        server.createContext("/files/", exchange ->
                send(exchange, ROOT.resolve("files").resolve(exchange.getRequestURI().getPath().substring(7)), null));
        server.start();
        System.out.println("Config server on http://127.0.0.1:" + port + "/");
    }

    static void config(HttpExchange exchange, String name) throws IOException {
        String packageName = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("packageName=")) packageName = URLDecoder.decode(pair.substring(12), "UTF-8");
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        send(exchange, ROOT.resolve(packageName).resolve(name), base);
    }

    /** Sends file, with {base} replaced where base is given; 404 when there is no such file. */
    static void send(HttpExchange exchange, Path file, String base) throws IOException {
        byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        if (body != null && base != null) {
            body = new String(body, StandardCharsets.UTF_8).replace("{base}", base).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) out.write(body);
        }
    }
}
