/*
 * Stand-in for the app's content backend (not available): a small HTTP server on 127.0.0.1 that
 * serves, from its own data files, the media files, the JSON feeds, the availability XML, the
 * messages JSON, the update summary and the weather XML the app asks for.
 */
package com.fenlara.contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves everything under http://127.0.0.1:port/ from the data directory named by the system
 * property {@code contentserver.dir} (default "stubs/content", relative to the working directory):
 * <ul>
 * <li>/summary.json: the update summary, latestBuild from summary.properties</li>
 * <li>/messages.json: messages/&lt;lang&gt;.json for the Accept-Language asked (en when absent)</li>
 * <li>/availability.xml: built from availability.txt</li>
 * <li>/weather?where=&amp;system=&amp;lang=: see {@link WeatherReply}</li>
 * <li>/&lt;name&gt;.json: the JSON feed feeds/&lt;name&gt;.json, with Last-Modified and max-age</li>
 * <li>any other path: the file www/&lt;path&gt; (images, audio, video, pages)</li>
 * </ul>
 * Data files are read on each request, so an edit shows on the next one.
 */
public class ContentServer {

    public static final int DEFAULT_PORT = 8765;

    private static final String DIR_PROPERTY = "contentserver.dir";
    private static final String DEFAULT_DIR = "stubs/content";

    /** A trailing size suffix the app may add to image URLs, e.g. "a.png=s960" or "a=s320.jpg". */
    private static final String SIZE_SUFFIX = "=s[0-9]+(\\.\\w+)?$";

    private static final DateTimeFormatter HTTP_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);

    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("mp3", "audio/mpeg");
        MIME_TYPES.put("wav", "audio/wav");
        MIME_TYPES.put("m4a", "audio/mp4");
        MIME_TYPES.put("ogg", "audio/ogg");
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("html", "text/html; charset=utf-8");
        MIME_TYPES.put("htm", "text/html; charset=utf-8");
        MIME_TYPES.put("json", "application/json; charset=utf-8");
        MIME_TYPES.put("xml", "text/xml; charset=utf-8");
        MIME_TYPES.put("kml", "application/vnd.google-earth.kml+xml");
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final File root;

    private ContentServer(HttpServer server, ExecutorService executor, File root) {
        this.server = server;
        this.executor = executor;
        this.root = root;
    }

    /**
     * Starts a server bound to 127.0.0.1 only. Throws when the port is taken.
     */
    public static ContentServer start(int port) throws IOException {
        File root = new File(System.getProperty(DIR_PROPERTY, DEFAULT_DIR)).getAbsoluteFile();
        if (!root.isDirectory()) {
            throw new IOException("Content directory not found: " + root);
        }
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4);
        ContentServer contentServer = new ContentServer(httpServer, executor, root);
        httpServer.createContext("/", contentServer.new Router());
        httpServer.setExecutor(executor);
        httpServer.start();
        return contentServer;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Starts the server on 8765 (or the port given) and serves until the process is killed. */
    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ContentServer contentServer = start(port);
        System.out.println("Content server on http://127.0.0.1:" + port + "/ serving " + contentServer.root);
        Thread.currentThread().join();
    }

    private class Router implements HttpHandler {

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String method = exchange.getRequestMethod();
                if (!method.equals("GET") && !method.equals("HEAD")) {
                    sendText(exchange, 405, "text/plain; charset=utf-8", "Method not allowed");
                    return;
                }
                String path = exchange.getRequestURI().getPath();
                if (path.equals("/summary.json")) {
                    serveSummary(exchange);
                } else if (path.equals("/messages.json")) {
                    serveMessages(exchange);
                } else if (path.equals("/availability.xml")) {
                    serveAvailability(exchange);
                } else if (path.equals("/weather")) {
                    serveWeather(exchange);
                } else if (path.matches("/[\\w-]+\\.json") && feedFile(path).isFile()) {
                    serveFeed(exchange, feedFile(path));
                } else {
                    serveFile(exchange, path);
                }
            } catch (Exception e) {
                System.err.println("ContentServer: " + exchange.getRequestURI() + ": " + e);
                sendText(exchange, 500, "text/plain; charset=utf-8", "Server error");
            } finally {
                exchange.close();
            }
        }
    }

    private File feedFile(String path) {
        return new File(root, "feeds" + path);
    }

    private void serveSummary(HttpExchange exchange) throws IOException {
        Properties summary = readProperties(new File(root, "summary.properties"));
        int latestBuild = Integer.parseInt(summary.getProperty("android.latestBuild").trim());
        sendText(exchange, 200, MIME_TYPES.get("json"), "{\"android\":{\"latestBuild\":" + latestBuild + "}}");
    }

    /**
     * The app stores Last-Modified and skips the body when it sees the same value again, so the
     * value is the data file's modification time.
     */
    private void serveMessages(HttpExchange exchange) throws IOException {
        File file = new File(root, "messages/" + requestLanguage(exchange) + ".json");
        if (!file.isFile()) {
            file = new File(root, "messages/en.json");
        }
        exchange.getResponseHeaders().set("Vary", "Accept-Language");
        sendFile(exchange, file, MIME_TYPES.get("json"));
    }

    /**
     * A feed is published as it is asked for, so Last-Modified is now and the app keeps the entries
     * for max-age seconds from now.
     */
    private void serveFeed(HttpExchange exchange, File file) throws IOException {
        Properties settings = readProperties(new File(root, "feeds/feeds.properties"));
        String maxAge = settings.getProperty("maxAge", "0").trim();
        exchange.getResponseHeaders().set("Cache-Control", "max-age=" + Integer.parseInt(maxAge));
        exchange.getResponseHeaders().set("Last-Modified", HTTP_DATE.format(new Date().toInstant()));
        send(exchange, 200, MIME_TYPES.get("json"), Files.readAllBytes(file.toPath()));
    }

    /**
     * availability.txt has one line per facility: "impianto|pista id state", where state is 0
     * closed, 1 open, 2 unknown, 3 busy. "agg" is the time the file was last changed.
     */
    private void serveAvailability(HttpExchange exchange) throws IOException {
        File file = new File(root, "availability.txt");
        String agg = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ITALY).format(new Date(file.lastModified()));
        StringBuilder impianti = new StringBuilder();
        StringBuilder piste = new StringBuilder();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\\s+");
            String type = fields[0];
            int id = Integer.parseInt(fields[1]);
            int state = Integer.parseInt(fields[2]);
            if (state < 0 || state > 3 || !(type.equals("impianto") || type.equals("pista"))) {
                throw new IOException("Bad availability line: " + line);
            }
            StringBuilder target = type.equals("impianto") ? impianti : piste;
            target.append("  <").append(type).append(">\n")
                    .append("   <id>").append(id).append("</id>\n")
                    .append("   <agg>").append(agg).append("</agg>\n")
                    .append("   <stato>").append(state).append("</stato>\n")
                    .append("  </").append(type).append(">\n");
        }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<disponibilita>\n"
                + " <impianti>\n" + impianti + " </impianti>\n"
                + " <piste>\n" + piste + " </piste>\n"
                + "</disponibilita>\n";
        sendText(exchange, 200, MIME_TYPES.get("xml"), xml);
    }

    private void serveWeather(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + server.getAddress().getPort();
        }
        WeatherReply reply = new WeatherReply(new File(root, "weather"), "http://" + host);
        WeatherReply.Result result = reply.build(query.get("where"), query.get("system"), query.get("lang"));
        sendText(exchange, result.status, MIME_TYPES.get("xml"), result.body);
    }

    /** Static files from www/. An unknown file tries the name without a trailing size suffix. */
    private void serveFile(HttpExchange exchange, String path) throws IOException {
        File www = new File(root, "www").getCanonicalFile();
        File file = new File(www, path).getCanonicalFile();
        if (!file.isFile()) {
            file = new File(www, path.replaceAll(SIZE_SUFFIX, "")).getCanonicalFile();
        }
        if (!file.toPath().startsWith(www.toPath()) || !file.isFile()) {
            sendText(exchange, 404, "text/plain; charset=utf-8", "Not found: " + path);
            return;
        }
        String name = file.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = MIME_TYPES.get(extension);
        sendFile(exchange, file, type != null ? type : "application/octet-stream");
    }

    /** Sends a file with Last-Modified, answering 304 to an If-Modified-Since not older than it. */
    private void sendFile(HttpExchange exchange, File file, String contentType) throws IOException {
        long lastModified = (file.lastModified() / 1000) * 1000;
        exchange.getResponseHeaders().set("Last-Modified", HTTP_DATE.format(new Date(lastModified).toInstant()));
        String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
        if (since != null) {
            try {
                if (ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli() >= lastModified) {
                    exchange.sendResponseHeaders(304, -1);
                    return;
                }
            } catch (DateTimeParseException e) {
                // An unreadable date is ignored, as HTTP says, and the full reply is sent.
            }
        }
        send(exchange, 200, contentType, Files.readAllBytes(file.toPath()));
    }

    private static void sendText(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        send(exchange, status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** The primary language of Accept-Language, e.g. "it" for "it-IT", or "en". */
    private static String requestLanguage(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Accept-Language");
        if (header == null || header.trim().isEmpty()) {
            return "en";
        }
        return header.trim().split("[-_,;\\s]")[0].toLowerCase(Locale.ROOT);
    }

    /** Decodes a query string; "+" is a space, as the app's "where=City+CC" relies on. */
    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> result = new HashMap<>();
        if (rawQuery == null) {
            return result;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return result;
    }

    static Properties readProperties(File file) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            properties.load(reader);
        }
        return properties;
    }
}
