// Stand-in for the app's remote-config server (no such server is reachable here).
// Answers, on this machine's loopback address only:
//   POST or GET /<package>.json            -> the file <config dir>/<package>.json
//   GET         /a/<package>.banner.html   -> the file <config dir>/<package>.banner.html
//   GET         /<page>.html               -> the file <config dir>/<page>.html (more apps, store, video)
// The splash posts a form field "request" to the first; it is read and ignored: every device gets
// the same config. Anything else is 404.
// Run from the repo root: java stubs/server/ConfigServer.java [port] [config dir]
// (port 8089 and config dir stubs/config by default; a relative dir is taken from the working
// directory, else from beside this file's folder, so running it from stubs/ or stubs/server/ works).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ConfigServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path dir = findConfigDir(args.length > 1 ? args[1] : "stubs/config");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> answer(exchange, dir));
        server.start();
        System.out.println("Config server on http://localhost:" + port + "/ serving " + dir);
    }

    private static Path findConfigDir(String name) {
        Path given = Paths.get(name);
        if (given.isAbsolute() || Files.isDirectory(given)) {
            return given.toAbsolutePath();
        }
        // Run from stubs/ or stubs/server/: look for the folder "config" beside stubs/server.
        for (Path p : new Path[] {Paths.get("config"), Paths.get("../config")}) {
            if (Files.isDirectory(p)) {
                return p.toAbsolutePath().normalize();
            }
        }
        throw new IllegalArgumentException("config folder not found: " + name);
    }

    private static void answer(HttpExchange exchange, Path dir) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        exchange.getRequestBody().readAllBytes(); // the form field "request": not needed here
        String file = null;
        String type = null;
        if (path.matches("/[A-Za-z0-9_.]+\\.json") && (method.equals("POST") || method.equals("GET"))) {
            file = path.substring(1);
            // No charset: the app reads the body as ISO-8859-1 and re-decodes it as UTF-8 itself.
            type = "application/json";
        } else if (path.matches("/(a/)?[A-Za-z0-9_.]+\\.html") && method.equals("GET")) {
            file = path.substring(path.lastIndexOf('/') + 1);
            type = "text/html; charset=utf-8";
        }
        Path target = file == null ? null : dir.resolve(file);
        byte[] body;
        int status;
        if (target != null && Files.isRegularFile(target)) {
            body = Files.readAllBytes(target);
            status = 200;
        } else {
            body = "not found\n".getBytes("UTF-8");
            status = 404;
            type = "text/plain; charset=utf-8";
        }
        System.out.println(method + " " + path + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
