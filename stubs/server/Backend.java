// Backend replacement (see README), run from the repository root: java stubs/server/Backend.java
// Serves next departures (timetable.csv), ads (ads.csv, banner.png) with their click tracking and
// sticker requests (one per device) on the loopback port of server_url.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs a local HTTP server bound to the loopback address, on the port taken from the app's
 * server_url string, and sends every path to handle. handle matches the path to one of five
 * answers: the next departures of a stop, the ad nearest a position, an ad-click redirect, a
 * sticker request, or the banner image. The CSV files are read again on each request, so edits
 * take effect without a restart. The set of sticker devices is the only state shared between
 * requests, and it lives in memory only.
 */
public class Backend {
    /**
     * A relative path, so the CSV and banner files resolve against the working directory.
     */
    static final Path DIR = Path.of("stubs/server");
    static final int MAX_DEPARTURES = 5;
    /**
     * No executor is set, so the HttpServer default runs handlers one at a time on its dispatcher
     * thread, and this HashSet is never used concurrently.
     */
    static final Set<String> stickerDevices = new HashSet<>();

    public static void main(String[] args) throws IOException {
        Matcher url = Pattern.compile("name=\"server_url\"[^>]*>https?://[^:/]+:(\\d+)/")
                .matcher(Files.readString(Path.of("src/main/res/values/strings.xml")));
        url.find();
        int port = Integer.parseInt(url.group(1));
        // Binding to loopback makes the server reachable only from this machine; a backlog of 0
        // asks for the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", Backend::handle);
        server.start();
        System.out.println("Backend listening on http://127.0.0.1:" + port + "/");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // The raw query is parsed once for all routes; form decodes the values itself.
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        Matcher transit = Pattern.compile("/api/v2/atam/pole/([^/]+)/next-transit").matcher(path);
        Matcher tracking = Pattern.compile("/api/v2/adv/tracking/([^/]+)/around").matcher(path);
        if (transit.matches()) {
            nextTransit(exchange, transit.group(1));
        } else if (path.equals("/api/v2/adv")) {
            adv(exchange, query);
        } else if (tracking.matches()) {
            System.out.println("Ad " + tracking.group(1) + " clicked by " + query.get("udid"));
            // A length of -1 sends the 302 with no body.
            exchange.getResponseHeaders().set("Location", query.get("redirectTo"));
            exchange.sendResponseHeaders(302, -1);
        } else if (path.equals("/api/v2/sticker") && exchange.getRequestMethod().equals("POST")) {
            // The udid comes from the form-encoded POST body, not from the query.
            String udid = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("udid");
            // add returns false for a udid already stored, so a device's second request gets 412,
            // as does a request with no udid.
            if (udid != null && stickerDevices.add(udid)) {
                send(exchange, 200, "{\"message\":\"Sticker request received: it will reach you by post\"}");
            } else {
                send(exchange, 412, "{\"error\":\"A sticker was already requested from this device\"}");
            }
        } else if (path.equals("/banner.png")) {
            send(exchange, 200, Files.readAllBytes(DIR.resolve("banner.png")), "image/png");
        } else {
            send(exchange, 404, "{\"error\":\"Not found\"}");
        }
    }

    /** timetable.csv: code,line,destination,first,every minutes,last; the next departures from now. */
    static void nextTransit(HttpExchange exchange, String code) throws IOException {
        // The key is time followed by line, so values come out in time order, ties ordered by
        // line: "08:20" plus "3" sorts before "08:20" plus "4". The same time and line from two
        // rows keep only the later row.
        TreeMap<String, String> departures = new TreeMap<>();
        boolean known = false;
        // With zero seconds, toString gives "HH:mm", the same form as whole-minute departures, so
        // the string comparison below follows clock order.
        String now = LocalTime.now().withSecond(0).withNano(0).toString();
        for (String[] row : csv("timetable.csv")) {
            if (row[0].equals(code)) {
                known = true;
                int last = LocalTime.parse(row[5]).toSecondOfDay(), every = Integer.parseInt(row[4]) * 60;
                // First 08:00, every 20 minutes and last 09:00 give 08:00, 08:20, 08:40 and 09:00.
                for (int second = LocalTime.parse(row[3]).toSecondOfDay(); second <= last; second += every) {
                    String time = LocalTime.ofSecondOfDay(second).toString();
                    // Nothing wraps past midnight, so late in the day the list can be empty.
                    if (time.compareTo(now) >= 0) {
                        departures.put(time + row[1], "{\"line\":\"" + row[1] + "\",\"destination\":\"" + row[2] + "\",\"time\":\"" + time + "\"}");
                    }
                }
            }
        }
        if (!known) {
            // Non-word characters are dropped, so the echoed code holds no quote or backslash that
            // would break the JSON string.
            send(exchange, 412, "{\"error\":\"Unknown stop " + code.replaceAll("\\W", "") + "\"}");
            return;
        }
        List<String> data = new ArrayList<>(departures.values());
        // The earliest five at most; a known stop with no departures left answers with an empty
        // data array.
        send(exchange, 200, "{\"data\":[" + String.join(",", data.subList(0, Math.min(MAX_DEPARTURES, data.size()))) + "]}");
    }

    /** ads.csv: screen,lat,lng,id,typology,image,link; the ad of the screen nearest the position. */
    static void adv(HttpExchange exchange, Map<String, String> query) throws IOException {
        // A missing lat or lng counts as 0.
        double lat = Double.parseDouble(query.getOrDefault("lat", "0")), lng = Double.parseDouble(query.getOrDefault("lng", "0"));
        String[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String[] row : csv("ads.csv")) {
            // A plain difference in degrees, not a ground distance. Only rows of the requested
            // screen count, and the strict comparison keeps the first of equally near rows.
            double distance = Math.hypot(Double.parseDouble(row[1]) - lat, Double.parseDouble(row[2]) - lng);
            if (row[0].equals(query.get("screen")) && distance < bestDistance) {
                best = row;
                bestDistance = distance;
            }
        }
        if (best == null) {
            send(exchange, 404, "{\"error\":\"No ad for this screen\"}");
            return;
        }
        String image = best[5].isEmpty() ? "" : "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + best[5];
        send(exchange, 200, "{\"id\":\"" + best[3] + "\",\"typology\":\"" + best[4]
                + "\",\"bannerImageUrl\":\"" + image + "\",\"bannerLink\":\"" + best[6] + "\"}");
    }

    static List<String[]> csv(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(DIR.resolve(name))) {
            if (!line.startsWith("#")) {
                // A limit of -1 keeps trailing empty fields, so a row with an empty last column
                // still has all its indexes.
                rows.add(line.split(",", -1));
            }
        }
        return rows;
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        // A null query gives an empty map. A pair with no "=" gets an empty value, and a repeated
        // key keeps its last value; keys are not decoded.
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
        }
        return values;
    }

    static void send(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // The exact body length goes in the headers; closing the response body ends the exchange.
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
