/*
 * Stand-in for the two sites that the all-holidays screen fetches details from: Wikipedia's page
 * summaries (GET /api/rest_v1/page/summary/{title}, JSON with "extract") and the time-and-date
 * site's holiday pages (GET /holidays/us/{slug}, the text in the first <p>). Each text file in the
 * folder is one page: its name less ".txt" is the title, its text the summary. Anything else
 * answers 404. Start it from the repository's root:
 *   java stubs/server/detailsserver/DetailsServer.java PORT [FOLDER]
 */
package detailsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DetailsServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/server/details"));
        System.out.println("Details server on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Serves the folder's pages on the loopback address; port 0 takes a free port.
     */
    public static HttpServer start(int port, Path folder) throws IOException {
        Map<String, String> summaries = new HashMap<>();
        Map<String, String> holidayPages = new HashMap<>();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(folder, "*.txt")) {
            for (Path file : files) {
                String title = file.getFileName().toString().replaceFirst("\\.txt$", "");
                String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim();
                // Only title and extract are given; Wikipedia's summary JSON carries more fields,
                // such as extract_html and content_urls.
                summaries.put(title, "{\"title\":\"" + json(title.replace('_', ' ')) + "\",\"extract\":\"" + json(text) + "\"}");
                holidayPages.put(title.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-"),
                        "<html><body><h1>" + html(title.replace('_', ' ')) + "</h1><p>" + html(text) + "</p></body></html>");
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/rest_v1/page/summary/", exchange -> reply(exchange, summaries, "application/json"));
        server.createContext("/holidays/us/", exchange -> reply(exchange, holidayPages, "text/html"));
        server.start();
        return server;
    }

    /**
     * Answers with the page named by the path's last segment, or 404.
     */
    private static void reply(HttpExchange exchange, Map<String, String> pages, String type) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Lookup is by exact file name, so a title with spaces for underscores or a lowercase
        // first letter gets 404, where Wikipedia normalizes it.
        String page = pages.get(path.substring(path.lastIndexOf('/') + 1));
        byte[] body = (page == null ? "Not found" : page).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (page == null ? "text/plain" : type) + "; charset=utf-8");
        exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String json(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
