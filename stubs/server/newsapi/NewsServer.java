// Stand-in for the news API server that the app's URLs name (api.newsreader.example,
// api.newsapp.example, news-api.example; stubs/hosts points them at 127.0.0.1). It listens on port
// 80 and serves the articles of a JSON data file (fields of model.Article), read again on every
// request, and the files beside that data file, such as the images the articles link to.
package newsapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NewsServer {

    /**
     * Articles per page of get_popular_arc: page 1 is indexes 0 to 49, page 2 is 50 to 99; with
     * 120 articles page 3 gives 100 to 119 and page 4 gives nothing.
     */
    static final int PAGE_SIZE = 50;
    private final Path dataFile;
    private final HttpServer server;
    /**
     * Package-and-token pairs seen by send_token, held only in memory, so a new server instance
     * stores the same pair afresh.
     */
    private final Set<String> tokens = new HashSet<>();
    /** The path and query of each request, in the order they came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public NewsServer(Path dataFile) throws IOException {
        this.dataFile = dataFile.toAbsolutePath();
        // Binds the loopback address only, so only this machine can reach it.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        // A single context for the root sends every path to handle, which picks the reply from the
        // path itself.
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Every request, even for an image, rereads and parses the whole data file and looks up arcid
     * before the path chooses the reply.
     */
    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        requests.add(uri.toString());
        Map<String, String> query = new HashMap<>();
        if (uri.getQuery() != null) {
            // Splits on & and the first = with no URL-decoding: a=1&b&c=x=y gives a to 1, b to
            // empty, c to x=y; a repeated key keeps its last value.
            for (String pair : uri.getQuery().split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
            }
        }
        JsonArray articles = JsonParser.parseString(Files.readString(dataFile)).getAsJsonArray();
        // Null when arcid is absent or matches no id; the branches below handle that.
        JsonObject article = find(articles, query.get("arcid"));
        JsonArray result = new JsonArray();
        switch (uri.getPath()) {
            case "/api/get_popular_arc":
                // A page that is not a number makes parseInt throw out of handle.
                int page = Integer.parseInt(query.getOrDefault("page", "1"));
                // Math.max moves page 0 or a negative page to start at 0, but its end, page times
                // PAGE_SIZE, is then 0 or less, so the array stays empty.
                for (int i = Math.max(0, (page - 1) * PAGE_SIZE); i < Math.min(articles.size(), page * PAGE_SIZE); i++) {
                    // List replies drop the content text, which only get_noi_dung_tin_new sends;
                    // the deep copy keeps the removal off the parsed array.
                    result.add(withoutContent(articles.get(i)));
                }
                send(exchange, 200, "application/json", result.toString().getBytes(StandardCharsets.UTF_8));
                break;
            case "/api/get_noi_dung_tin_new":
                // An unknown article and one without a content field both get an empty 404.
                if (article == null || !article.has("content")) {
                    send(exchange, 404, "text/html", new byte[0]);
                } else {
                    send(exchange, 200, "text/html; charset=utf-8", article.get("content").getAsString().getBytes(StandardCharsets.UTF_8));
                }
                break;
            case "/api/get_related_arc":
                for (JsonElement other : articles) {
                    // Related means an equal site value, leaving out the article itself by
                    // identity; an unknown arcid gives an empty array.
                    if (article != null && other != article
                            && article.get("site").equals(other.getAsJsonObject().get("site"))) {
                        result.add(withoutContent(other));
                    }
                }
                send(exchange, 200, "application/json", result.toString().getBytes(StandardCharsets.UTF_8));
                break;
            case "/api/send_token":
                JsonObject reply = new JsonObject();
                String packageName = query.get("package");
                String token = query.get("token");
                // errorCode 2 for a missing package or a missing or empty token, 0 for a new pair,
                // 1 for a pair already stored; all three use status 200.
                if (packageName == null || token == null || token.isEmpty()) {
                    reply.addProperty("errorCode", "2");
                    reply.addProperty("message", "missing package or token");
                } else if (tokens.add(packageName + " " + token)) {
                    reply.addProperty("errorCode", "0");
                    reply.addProperty("message", "token stored");
                } else {
                    reply.addProperty("errorCode", "1");
                    reply.addProperty("message", "token already known");
                }
                send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
                break;
            default:
                // Other paths are files beside the data file; after normalize, startsWith turns
                // away paths that climb out of that folder, and a folder or missing file gives
                // 404.
                Path file = dataFile.getParent().resolve(uri.getPath().substring(1)).normalize();
                if (file.startsWith(dataFile.getParent()) && Files.isRegularFile(file)) {
                    // probeContentType can give null, and send then sets no Content-Type header.
                    send(exchange, 200, Files.probeContentType(file), Files.readAllBytes(file));
                } else {
                    send(exchange, 404, "text/html", new byte[0]);
                }
        }
    }

    private static JsonObject find(JsonArray articles, String id) {
        for (JsonElement article : articles) {
            // Ids are compared as strings, so a numeric id 7 matches arcid 7; a null arcid matches
            // nothing.
            if (article.getAsJsonObject().get("id").getAsString().equals(id)) {
                return article.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject withoutContent(JsonElement article) {
        JsonObject copy = article.getAsJsonObject().deepCopy();
        copy.remove("content");
        return copy;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        // For an empty body, -1 tells HttpServer no body follows; 0 would mean a chunked body of
        // unknown length.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
