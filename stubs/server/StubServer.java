/*
 * Server replacement for the services the app calls and that can't be had here: the app's backend
 * (api-server.example), Google's geocoder and URL shortener, Foursquare and Instagram. It answers
 * each call in the format the app's parsers read, computed from the request and the data files
 * beside it. It listens on port 80 (http) and 443 (https); the app's JVM reaches it through a
 * hosts file. A control call on http://localhost/_control can change the api level or make the
 * server stop answering for some seconds.
 *
 * Run: java StubServer.java DATA_DIR KEYSTORE.p12 KEYSTORE_PASSWORD
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    static final String BACKEND = "api-server.example";
    static final double EVENT_RADIUS_KM = 30;
    static final double CITY_RADIUS_KM = 40;
    static final int TOKEN_SECONDS = 3600;

    record Provider(int id, String name, boolean tickets) {}
    record City(String name, String postalCode, double lat, double lon) {}
    record Event(long id, int src, String name, String desc, String place, double lat, double lon,
                 int dayOffset, String time, List<String> categories, String marks, String url, String foursquareId) {
        long date() {
            return LocalDate.now().plusDays(dayOffset).atTime(LocalTime.parse(time))
                    .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        }
    }
    record Venue(String foursquareId, String name, String instagramId, List<String[]> photos, List<String> images) {}
    record Tip(String foursquareId, String id, int likes, String firstName, String lastName, String text) {}
    static final class User {
        long id; String password; String firstName = "Guest"; String lastName; String fbToken;
    }
    record Token(long userId, long expires) {}

    final List<Provider> providers = new ArrayList<>();
    final List<City> cities = new ArrayList<>();
    final List<Event> events = new ArrayList<>();
    final Map<String, Venue> venues = new HashMap<>();
    final List<Tip> tips = new ArrayList<>();
    final Properties apiLevel = new Properties();

    final Map<Long, User> users = new ConcurrentHashMap<>();
    final Map<String, Token> accessTokens = new ConcurrentHashMap<>();
    final Map<String, Long> refreshTokens = new ConcurrentHashMap<>();
    /** What recommendEvent, suggestEventProvider, shareEvent and feedback were sent. */
    final List<String> received = new ArrayList<>();
    final SecureRandom random = new SecureRandom();
    volatile long offlineUntil;

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer();
        server.load(Paths.get(args[0]));

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        http.createContext("/", server::handle);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.start();

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, args[2].toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, args[2].toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", server::handle);
        https.setExecutor(Executors.newFixedThreadPool(8));
        https.start();
        System.out.println("stub server listening on 127.0.0.1:80 and :443");
    }

    static List<String[]> rows(Path file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    static List<String> list(String value) {
        List<String> list = new ArrayList<>();
        for (String s : value.split(",")) {
            if (!s.isEmpty()) list.add(s);
        }
        return list;
    }

    void load(Path dir) throws IOException {
        try (InputStream in = Files.newInputStream(dir.resolve("apilevel.properties"))) {
            apiLevel.load(in);
        }
        for (String[] r : rows(dir.resolve("providers.tsv"))) {
            providers.add(new Provider(Integer.parseInt(r[0]), r[1], Boolean.parseBoolean(r[2])));
        }
        for (String[] r : rows(dir.resolve("cities.tsv"))) {
            cities.add(new City(r[0], r[1], Double.parseDouble(r[2]), Double.parseDouble(r[3])));
        }
        for (String[] r : rows(dir.resolve("events.tsv"))) {
            events.add(new Event(Long.parseLong(r[0]), Integer.parseInt(r[1]), r[2], r[3], r[4],
                    Double.parseDouble(r[5]), Double.parseDouble(r[6]), Integer.parseInt(r[7]), r[8],
                    list(r[9]), r[10], r[11], r[12]));
        }
        for (String[] r : rows(dir.resolve("venues.tsv"))) {
            List<String[]> photos = new ArrayList<>();
            for (String p : list(r[3])) photos.add(p.split(":"));
            venues.put(r[0], new Venue(r[0], r[1], r[2], photos, list(r[4])));
        }
        for (String[] r : rows(dir.resolve("tips.tsv"))) {
            tips.add(new Tip(r[0], r[1], Integer.parseInt(r[2]), r[3], r[4], r[5]));
        }
    }

    // ---- HTTP plumbing

    static final class Reply {
        final int status; final String type; final byte[] body;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        static Reply json(int status, String json) {
            return new Reply(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
        static Reply json(String json) { return json(200, json); }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.put(name, value);
        }
        return params;
    }

    void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = exchange.getRequestURI().getPath();
            byte[] requestBody = exchange.getRequestBody().readAllBytes();
            Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                    params.putAll(query(new String(requestBody, StandardCharsets.UTF_8)));
                }
            }
            if (host.equals("localhost") && path.equals("/_control")) {
                reply = control(params);
            } else if (System.currentTimeMillis() < offlineUntil) {
                exchange.close(); // no answer at all, as without a connection
                return;
            } else if (path.startsWith("/img/")) {
                reply = new Reply(200, "image/png", png(path));
            } else if (host.equals(BACKEND)) {
                reply = backend(path, params);
            } else if (host.equals("maps.googleapis.com") && path.equals("/maps/api/geocode/json")) {
                reply = geocode(params);
            } else if (host.equals("api.foursquare.com")) {
                reply = foursquare(path);
            } else if (host.equals("api.instagram.com")) {
                reply = instagram(path, params);
            } else if (host.equals("www.googleapis.com") && path.equals("/urlshortener/v1/url")) {
                reply = shorten(new String(requestBody, StandardCharsets.UTF_8));
            } else {
                reply = Reply.json(404, "{\"error\":\"not found\"}");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    Reply control(Map<String, String> params) {
        for (String key : new String[] {"currentversion", "mandatoryversion", "shoplink"}) {
            if (params.containsKey(key)) apiLevel.setProperty(key, params.get(key));
        }
        if (params.containsKey("offline")) {
            offlineUntil = System.currentTimeMillis() + Long.parseLong(params.get("offline")) * 1000;
        }
        synchronized (received) {
            return Reply.json("{\"received\":[" + String.join(",", received) + "]}");
        }
    }

    // ---- JSON writing

    static String esc(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                default:
                    if (c < 0x20) b.append(String.format("\\u%04x", (int) c)); else b.append(c);
            }
        }
        return b.toString();
    }

    static String str(String s) { return s == null ? "null" : "\"" + esc(s) + "\""; }

    static String strings(List<String> list) {
        List<String> quoted = new ArrayList<>();
        for (String s : list) quoted.add(str(s));
        return "[" + String.join(",", quoted) + "]";
    }

    // ---- the backend

    Reply error(int status, String message) {
        return Reply.json(status, "{\"error\":" + str(message) + "}");
    }

    void keep(String call, Map<String, String> params) {
        StringBuilder b = new StringBuilder("{\"call\":" + str(call));
        params.forEach((k, v) -> { if (!k.equals("access_token")) b.append(",").append(str(k)).append(":").append(str(v)); });
        synchronized (received) {
            received.add(b.append("}").toString());
        }
    }

    Reply backend(String path, Map<String, String> params) {
        switch (path) {
            case "/api.level":
                return Reply.json("{\"android\":{\"currentversion\":" + apiLevel.getProperty("currentversion")
                        + ",\"mandatoryversion\":" + apiLevel.getProperty("mandatoryversion")
                        + ",\"shoplink\":" + str(apiLevel.getProperty("shoplink")) + "}}");
            case "/api/token": return token(params);
            case "/api/getUser": return getUser(params);
            case "/api/getEventProvider": {
                List<String> list = new ArrayList<>();
                for (Provider p : providers) {
                    list.add("{\"id\":" + p.id() + ",\"name\":" + str(p.name())
                            + ",\"thumbImage\":" + str(image("provider-" + p.id() + "-thumb"))
                            + ",\"image\":" + str(image("provider-" + p.id())) + ",\"hasTickets\":" + p.tickets() + "}");
                }
                return Reply.json("[" + String.join(",", list) + "]");
            }
            case "/api/getEvents":
            case "/api/search": {
                if (user(params.get("access_token")) == null) return error(401, "invalid access_token");
                double lat = Double.parseDouble(params.getOrDefault("latitude", "0"));
                double lon = Double.parseDouble(params.getOrDefault("longitude", "0"));
                long start = Long.parseLong(params.getOrDefault("startdate", "0"));
                long end = Long.parseLong(params.getOrDefault("enddate", String.valueOf(Long.MAX_VALUE)));
                String q = params.getOrDefault("q", "").toLowerCase(Locale.ROOT);
                List<String> list = new ArrayList<>();
                for (Event e : events) {
                    if (distanceKm(lat, lon, e.lat(), e.lon()) <= EVENT_RADIUS_KM && e.date() >= start && e.date() < end
                            && (!path.equals("/api/search") || matches(e, q))) {
                        list.add(eventJson(e, params.containsKey("thumbs")));
                    }
                }
                return Reply.json("[" + String.join(",", list) + "]");
            }
            case "/api/getEventDetail": {
                Event found = null;
                for (Event e : events) {
                    if ((String.valueOf(e.id()).equals(params.get("id")) && String.valueOf(e.src()).equals(params.get("src")))
                            || e.url().equals(params.get("url"))) {
                        found = e;
                    }
                }
                if (found == null) return error(404, "no such event");
                String json = "{\"event\":" + eventJson(found, true);
                if (!found.foursquareId().isEmpty()) {
                    json += ",\"venue\":{\"foursquareId\":" + str(found.foursquareId())
                            + ",\"lat\":" + found.lat() + ",\"lon\":" + found.lon() + "}";
                }
                return Reply.json(json + "}");
            }
            case "/api/getFacebookEvents": {
                List<String> list = new ArrayList<>();
                if (userForFacebook(params.get("fbtoken")) != null) {
                    for (Event e : events) {
                        if (e.marks().contains("i")) list.add(eventJson(e, true));
                    }
                }
                return Reply.json("[" + String.join(",", list) + "]");
            }
            case "/api/recommendEvent":
            case "/api/suggestEventProvider":
            case "/api/shareEvent":
            case "/api/feedback":
                keep(path.substring("/api/".length()), params);
                return Reply.json("{\"status\":\"ok\"}");
            default:
                return error(404, "unknown call " + path);
        }
    }

    static boolean matches(Event e, String q) {
        String text = (e.name() + " " + e.desc() + " " + e.place() + " " + String.join(" ", e.categories())).toLowerCase(Locale.ROOT);
        return text.contains(q);
    }

    static String image(String name) { return "http://" + BACKEND + "/img/" + name + ".png"; }

    String eventJson(Event e, boolean thumbs) {
        StringBuilder b = new StringBuilder("{\"id\":\"" + e.id() + "\",\"src\":\"" + e.src() + "\"");
        b.append(",\"name\":").append(str(e.name())).append(",\"desc\":").append(str(e.desc()))
                .append(",\"loc\":").append(str(e.place())).append(",\"lat\":").append(e.lat())
                .append(",\"lon\":").append(e.lon()).append(",\"date\":\"").append(e.date()).append("\"")
                .append(",\"url\":").append(str(e.url())).append(",\"c\":").append(strings(e.categories()))
                .append(",\"det\":true,\"i\":").append(e.marks().contains("i"));
        if (e.marks().contains("p")) b.append(",\"p\":1,\"r\":").append(e.id() % 7 + 1);
        if (e.marks().contains("f")) b.append(",\"f\":1");
        // events with an even id have pictures, the others show the app's calendar icon
        if (thumbs && e.id() % 2 == 0) {
            b.append(",\"tUrl\":").append(str(image("event-" + e.id() + "-thumb")))
                    .append(",\"iUrl\":").append(str(image("event-" + e.id())));
        }
        return b.append("}").toString();
    }

    String newSecret() { return Long.toString(random.nextLong() & Long.MAX_VALUE, 36); }

    static String userJson(User u) {
        return "{\"id\":" + u.id + ",\"password\":" + str(u.password) + ",\"firstName\":" + str(u.firstName)
                + (u.lastName == null ? "" : ",\"lastName\":" + str(u.lastName)) + "}";
    }

    synchronized User newUser() {
        User u = new User();
        u.id = 1000 + users.size();
        u.password = newSecret();
        users.put(u.id, u);
        return u;
    }

    User userForFacebook(String fbToken) {
        if (fbToken == null || fbToken.isEmpty()) return null;
        for (User u : users.values()) {
            if (fbToken.equals(u.fbToken)) return u;
        }
        return null;
    }

    Reply getUser(Map<String, String> params) {
        String fbToken = params.get("fbtoken");
        User u = null;
        if (params.containsKey("id")) {
            u = users.get(Long.parseLong(params.get("id")));
            if (u == null) return error(404, "no such user");
        }
        if (fbToken != null && !fbToken.isEmpty() && !fbToken.equals("null")) {
            User linked = userForFacebook(fbToken);
            if (linked != null) {
                u = linked;
            } else {
                if (u == null) u = newUser();
                u.fbToken = fbToken; // linked on first sight
                u.firstName = "Facebook";
                u.lastName = "User";
            }
        }
        if (u == null) u = newUser();
        return Reply.json(userJson(u));
    }

    User user(String accessToken) {
        Token t = accessToken == null ? null : accessTokens.get(accessToken);
        return t == null || t.expires() < System.currentTimeMillis() ? null : users.get(t.userId());
    }

    Reply token(Map<String, String> params) {
        Long userId = null;
        if ("password".equals(params.get("grant_type"))) {
            User u = users.get(Long.parseLong(params.getOrDefault("username", "-1")));
            if (u != null && u.password.equals(params.get("password"))) userId = u.id;
        } else if ("refresh_token".equals(params.get("grant_type"))) {
            userId = refreshTokens.remove(params.getOrDefault("refresh_token", ""));
        }
        if (userId == null) return error(400, "invalid_grant");
        String access = newSecret(), refresh = newSecret();
        accessTokens.put(access, new Token(userId, System.currentTimeMillis() + TOKEN_SECONDS * 1000L));
        refreshTokens.put(refresh, userId);
        return Reply.json("{\"access_token\":" + str(access) + ",\"refresh_token\":" + str(refresh)
                + ",\"expires_in\":" + TOKEN_SECONDS + "}");
    }

    // ---- the geocoder

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String cityJson(City c) {
        // Only postal_code and locality components are given, while real results also carry
        // country and other address levels.
        return "{\"address_components\":["
                + "{\"long_name\":" + str(c.postalCode()) + ",\"short_name\":" + str(c.postalCode()) + ",\"types\":[\"postal_code\"]},"
                + "{\"long_name\":" + str(c.name()) + ",\"short_name\":" + str(c.name()) + ",\"types\":[\"locality\",\"political\"]}],"
                + "\"formatted_address\":" + str(c.postalCode() + " " + c.name())
                + ",\"geometry\":{\"location\":{\"lat\":" + c.lat() + ",\"lng\":" + c.lon() + "}}}";
    }

    Reply geocode(Map<String, String> params) {
        List<String> results = new ArrayList<>();
        if (params.containsKey("address")) {
            String address = params.get("address").trim().toLowerCase(Locale.ROOT);
            for (City c : cities) {
                // Only an exact city name or postal code from cities.tsv matches, case aside,
                // where the real geocoder also resolves streets and partial addresses.
                if (!address.isEmpty() && (c.name().toLowerCase(Locale.ROOT).equals(address) || c.postalCode().equals(address))) {
                    results.add(cityJson(c));
                }
            }
        } else if (params.containsKey("latlng")) {
            String[] latLng = params.get("latlng").split(",");
            double lat = Double.parseDouble(latLng[0]), lon = Double.parseDouble(latLng[1]);
            City nearest = null;
            double nearestKm = 0;
            // Reverse lookup gives at most the one nearest city within 40 km, where the real
            // geocoder returns a list from street address up to country.
            for (City c : cities) {
                double d = distanceKm(lat, lon, c.lat(), c.lon());
                if (d <= CITY_RADIUS_KM && (nearest == null || d < nearestKm)) {
                    nearest = c;
                    nearestKm = d;
                }
            }
            if (nearest != null) results.add(cityJson(nearest));
        }
        return Reply.json("{\"results\":[" + String.join(",", results) + "],\"status\":\""
                + (results.isEmpty() ? "ZERO_RESULTS" : "OK") + "\"}");
    }

    // ---- Foursquare and Instagram

    static final Pattern FOURSQUARE = Pattern.compile("/v2/venues/([^/]+)/(photos|tips)");
    static final Pattern INSTAGRAM_MEDIA = Pattern.compile("/v1/locations/([^/]+)/media/recent");

    Reply foursquare(String path) {
        // No client credentials or oauth_token are asked for, though the real Foursquare API
        // refuses a call without them.
        Matcher m = FOURSQUARE.matcher(path);
        Venue v = m.matches() ? venues.get(m.group(1)) : null;
        if (v == null) return Reply.json(400, "{\"meta\":{\"code\":400,\"errorType\":\"param_error\"}}");
        List<String> items = new ArrayList<>();
        if (m.group(2).equals("photos")) {
            for (String[] p : v.photos()) {
                items.add("{\"id\":" + str(p[0]) + ",\"prefix\":" + str("https://api.foursquare.com/img/" + p[0] + "/")
                        + ",\"suffix\":\".png\",\"width\":" + p[1] + ",\"height\":" + p[2] + "}");
            }
            return Reply.json("{\"meta\":{\"code\":200},\"response\":{\"photos\":{\"count\":" + items.size()
                    + ",\"items\":[" + String.join(",", items) + "]}}}");
        }
        for (Tip t : tips) {
            if (t.foursquareId().equals(v.foursquareId())) {
                items.add("{\"id\":" + str(t.id()) + ",\"text\":" + str(t.text()) + ",\"likes\":{\"count\":" + t.likes()
                        + "},\"user\":{\"firstName\":" + str(t.firstName())
                        + (t.lastName().isEmpty() ? "" : ",\"lastName\":" + str(t.lastName()))
                        + ",\"photo\":{\"prefix\":" + str("https://api.foursquare.com/img/user-" + t.id() + "/")
                        + ",\"suffix\":\".png\"}}}");
            }
        }
        return Reply.json("{\"meta\":{\"code\":200},\"response\":{\"tips\":{\"count\":" + items.size()
                + ",\"items\":[" + String.join(",", items) + "]}}}");
    }

    Reply instagram(String path, Map<String, String> params) {
        List<String> data = new ArrayList<>();
        if (path.equals("/v1/locations/search")) {
            // No client_id or access_token is asked for here, though the real Instagram API
            // refuses calls without one.
            Venue v = venues.get(params.getOrDefault("foursquare_v2_id", ""));
            if (v != null && !v.instagramId().isEmpty()) {
                data.add("{\"id\":" + str(v.instagramId()) + ",\"name\":" + str(v.name()) + "}");
            }
        } else {
            Matcher m = INSTAGRAM_MEDIA.matcher(path);
            if (!m.matches()) return Reply.json(400, "{\"meta\":{\"code\":400}}");
            for (Venue v : venues.values()) {
                if (v.instagramId().equals(m.group(1))) {
                    for (String id : v.images()) {
                        String base = "https://api.instagram.com/img/" + id;
                        data.add("{\"id\":" + str(id) + ",\"images\":{"
                                + "\"low_resolution\":{\"url\":" + str(base + "_low.png") + "},"
                                + "\"thumbnail\":{\"url\":" + str(base + "_thumb.png") + "},"
                                + "\"standard_resolution\":{\"url\":" + str(base + "_std.png") + "}}}");
                    }
                }
            }
        }
        return Reply.json("{\"meta\":{\"code\":200},\"data\":[" + String.join(",", data) + "]}");
    }

    // ---- the URL shortener

    static final Pattern LONG_URL = Pattern.compile("\"longUrl\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    Reply shorten(String body) {
        Matcher m = LONG_URL.matcher(body);
        if (!m.find()) return Reply.json(400, "{\"error\":{\"code\":400,\"message\":\"Required parameter: longUrl\"}}");
        String longUrl = m.group(1).replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\");
        CRC32 crc = new CRC32();
        crc.update(longUrl.getBytes(StandardCharsets.UTF_8));
        String id = "https://goo.gl/" + Long.toString(crc.getValue(), 36);
        return Reply.json("{\"kind\":\"urlshortener#url\",\"id\":" + str(id) + ",\"longUrl\":" + str(longUrl) + "}");
    }

    // ---- images: a small PNG of one colour, taken from the path

    static byte[] png(String path) throws IOException {
        int rgb = path.hashCode();
        int size = 16;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16 & 0xff);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buffer = new byte[4096];
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        while (!deflater.finished()) compressed.write(buffer, 0, deflater.deflate(buffer));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        out.write(new byte[] {(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[] {(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }
}
