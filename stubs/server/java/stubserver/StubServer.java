// Stand-in for the app's HTTP server, for tests and the start command; every reply is computed from stub-data.json and the request.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Serves the app's API on 127.0.0.1 from the data file "/stub-data.json" on the class path.
 * Tests and the start command call {@link #get()}.
 */
public final class StubServer {

    private static final int CHUNK = 8 * 1024;
    private static final Pattern LEADING_NUMBER = Pattern.compile("^\\s*-?\\d+(\\.\\d+)?");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final String[] NEWS_FIELDS = {"id", "title", "detail_url", "create_time", "start_time", "end_time"};
    private static final String[] CHARACTER_FIELDS =
            {"id", "icon", "name", "maxhp", "rare", "maxlv", "maxatk", "maxspd", "maxmf", "maxreply"};
    private static final String[] FILTER_FIELDS =
            {"nature", "cost", "job", "rare", "atkattribute", "ability", "xskill", "fskillname", "race"};
    /** Request parameter of /wiki/glx/list -> character field it must equal. */
    private static final Map<String, String> LIST_FILTERS = orderedMap(
            "nature", "nature", "cost", "cost", "job", "job", "rare", "rare", "atkattribute", "atkattribute",
            "ability", "ability", "xshill", "xskill", "friendskill", "fskillname", "race", "race");
    /** Sort parameter of /wiki/glx/list -> character field it sorts by (1 = high to low, 2 = low to high). */
    private static final Map<String, String> LIST_SORTS = orderedMap(
            "hp", "maxhp", "atk", "maxatk", "rare_sort", "rare", "speed", "maxspd");

    private static StubServer instance;

    private final HttpServer http;
    private final String base;
    private final JSONObject data;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<Map<String, String>> logs = new ArrayList<>();
    private final List<String> ranges = new ArrayList<>();
    private volatile boolean failing;
    private volatile boolean stalling;
    private volatile Integer updateVersionCode;
    private volatile int chunkDelayMillis;
    private byte[] png;

    private StubServer(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stub-data.json")) {
            if (in == null) throw new IOException("stub-data.json is not on the class path");
            data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService pool = Executors.newFixedThreadPool(6, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Starts the server on first use (one per class loader) and points "glx.server" at it. */
    public static synchronized StubServer get() {
        if (instance == null) {
            try {
                instance = new StubServer(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        System.setProperty("glx.server", instance.base);
        return instance;
    }

    public String baseUrl() { return base; }

    public void setFailing(boolean failing) { this.failing = failing; }

    /** While set, requests get no answer (as when the network is gone), so the client times out. */
    public void setStalling(boolean stalling) { this.stalling = stalling; }

    public void setUpdateVersionCode(int versionCode) { this.updateVersionCode = versionCode; }

    public void setChunkDelayMillis(int millis) { this.chunkDelayMillis = millis; }

    public synchronized List<Map<String, String>> logs() {
        return logs.stream().map(LinkedHashMap::new).collect(Collectors.toList());
    }

    public synchronized List<String> rangeHeaders() { return new ArrayList<>(ranges); }

    public synchronized void reset() {
        failing = false;
        stalling = false;
        updateVersionCode = null;
        chunkDelayMillis = 0;
        logs.clear();
        ranges.clear();
    }

    /** The bytes served for a file path such as "/files/game1.apk", or null when there is no such file. */
    public byte[] fileBytes(String path) {
        String name = path.startsWith("/files/") ? path.substring("/files/".length()) : path;
        Integer length = data.getJSONObject("files").getInteger(name);
        if (length == null) return null;
        return files.computeIfAbsent(name, n -> {
            byte[] bytes = new byte[length];
            new Random(n.hashCode()).nextBytes(bytes);
            return bytes;
        }).clone();
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (failing) {
                text(ex, 503, "Service Unavailable");
                return;
            }
            for (long end = System.currentTimeMillis() + 30000; stalling && System.currentTimeMillis() < end; ) {
                pause(50);
            }
            if (stalling) return;
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
            switch (path) {
                case "/wiki/glx/getNews" ->
                        json(ex, list(page(news(n -> q.getOrDefault("type", "").equals(n.getString("type"))), q)));
                case "/news/GetNewsByWiki" ->
                        json(ex, list(page(news(n -> n.getString("title").contains(q.getOrDefault("key", ""))), q)));
                case "/wiki/glx/list" -> json(ex, list(characters(q)));
                case "/wiki/glx/filter" -> json(ex, list(filterValues()));
                case "/strategy/list" -> json(ex, list(data.getJSONArray("games")));
                case "/strategy/ad" -> {
                    JSONObject ad = data.getJSONObject("ads").getJSONObject(q.getOrDefault("type", ""));
                    json(ex, wrap("data", ad == null ? new JSONObject() : ad));
                }
                case "/client/strategyUpdate" -> {
                    JSONObject update = new JSONObject(true);
                    update.putAll(data.getJSONObject("update"));
                    if (updateVersionCode != null) update.put("versionCode", updateVersionCode);
                    json(ex, wrap("data", update));
                }
                case "/log/downloadApp_128" -> {
                    if (!"POST".equals(ex.getRequestMethod())) {
                        text(ex, 405, "Method Not Allowed");
                        return;
                    }
                    String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    synchronized (this) { logs.add(parseForm(body)); }
                    json(ex, wrap("code", 0));
                }
                default -> {
                    if (path.startsWith("/files/")) serveFile(ex, path);
                    else if (path.startsWith("/img/") && path.endsWith(".png")) send(ex, 200, "image/png", png());
                    else text(ex, 404, "Not Found");
                }
            }
        } catch (IOException e) {
            // The client went away (e.g. a cancelled download); nothing left to answer.
        } catch (RuntimeException e) {
            try {
                text(ex, 500, String.valueOf(e));
            } catch (IOException | RuntimeException ignored) {
                // headers were already sent
            }
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- API replies

    /** News items matching the predicate, newest first, shaped as the app reads them. */
    private List<Map<String, String>> news(Predicate<JSONObject> keep) {
        return data.getJSONArray("news").toJavaList(JSONObject.class).stream()
                .filter(keep)
                .sorted(Comparator.comparingLong((JSONObject n) -> Long.parseLong(n.getString("create_time"))).reversed())
                .map(n -> pick(n, NEWS_FIELDS))
                .collect(Collectors.toList());
    }

    private List<Map<String, String>> characters(Map<String, String> q) {
        Predicate<JSONObject> keep = c -> {
            for (Map.Entry<String, String> f : LIST_FILTERS.entrySet()) {
                String want = q.get(f.getKey());
                if (want != null && !want.isEmpty() && !want.equals(c.getString(f.getValue()))) return false;
            }
            return c.getString("name").contains(q.getOrDefault("key", ""));
        };
        List<JSONObject> found = data.getJSONArray("characters").toJavaList(JSONObject.class).stream()
                .filter(keep).collect(Collectors.toList());
        for (Map.Entry<String, String> s : LIST_SORTS.entrySet()) {
            int order = intParam(q, s.getKey(), 0);
            if (order != 1 && order != 2) continue;
            String field = s.getValue();
            Comparator<JSONObject> byValue = Comparator.comparingDouble(c -> sortValue(field, c.getString(field)));
            found.sort(order == 1 ? byValue.reversed() : byValue); // List.sort is stable
            break;
        }
        return page(found.stream().map(c -> pick(c, CHARACTER_FIELDS)).collect(Collectors.toList()), q);
    }

    /** Rarity ranks by its place in "rareOrder"; anything else by its leading number ("120km/h" -> 120). */
    private double sortValue(String field, String value) {
        if (value == null) return 0;
        int rank = "rare".equals(field) ? data.getJSONArray("rareOrder").indexOf(value) : -1;
        if (rank >= 0) return rank;
        Matcher m = LEADING_NUMBER.matcher(value);
        return m.find() ? Double.parseDouble(m.group().trim()) : 0;
    }

    private Map<String, List<String>> filterValues() {
        Map<String, List<String>> out = new LinkedHashMap<>();
        JSONArray chars = data.getJSONArray("characters");
        for (String field : FILTER_FIELDS) {
            LinkedHashSet<String> seen = new LinkedHashSet<>();
            for (int i = 0; i < chars.size(); i++) {
                String v = chars.getJSONObject(i).getString(field);
                if (v != null && !v.isEmpty()) seen.add(v);
            }
            out.put(field, new ArrayList<>(seen));
        }
        return out;
    }

    /** pageIndex counts from 1; a missing or bad pageSize means 10. */
    private static <T> List<T> page(List<T> all, Map<String, String> q) {
        int size = intParam(q, "pageSize", 10), index = intParam(q, "pageIndex", 1);
        if (size <= 0) size = 10;
        long from = (long) (index - 1) * size;
        if (index < 1 || from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }

    private static Map<String, String> pick(JSONObject src, String[] keys) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String k : keys) {
            String v = src.getString(k);
            out.put(k, v == null ? "" : v);
        }
        return out;
    }

    private static JSONObject list(Object dataList) { return wrap("data", wrap("dataList", dataList)); }

    private static JSONObject wrap(String key, Object value) {
        JSONObject o = new JSONObject(true);
        o.put(key, value);
        return o;
    }

    // ---------------------------------------------------------------- files and images

    private void serveFile(HttpExchange ex, String path) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        synchronized (this) { ranges.add(range == null ? "" : range); }
        byte[] bytes = fileBytes(path);
        if (bytes == null) {
            text(ex, 404, "Not Found");
            return;
        }
        int total = bytes.length, from = 0, to = total - 1, status = 200;
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches()) {
            long start = Long.parseLong(m.group(1));
            if (start >= total) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
                text(ex, 416, "Range Not Satisfiable");
                return;
            }
            from = (int) start;
            if (!m.group(2).isEmpty()) to = (int) Math.min(to, Long.parseLong(m.group(2)));
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type",
                path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream");
        int length = to - from + 1;
        ex.sendResponseHeaders(status, length); // sets Content-Length
        OutputStream out = ex.getResponseBody();
        for (int pos = from; pos <= to; pos += CHUNK) {
            if (pos > from && chunkDelayMillis > 0) pause(chunkDelayMillis);
            out.write(bytes, pos, Math.min(CHUNK, to + 1 - pos));
            out.flush();
        }
        out.close();
    }

    private synchronized byte[] png() throws IOException {
        if (png == null) {
            System.setProperty("java.awt.headless", "true");
            BufferedImage img = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.decode(data.getString("imageColor")).getRGB();
            for (int y = 0; y < img.getHeight(); y++)
                for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            ImageIO.write(img, "png", buf);
            png = buf.toByteArray();
        }
        return png;
    }

    // ---------------------------------------------------------------- helpers

    private void json(HttpExchange ex, Object body) throws IOException {
        String text = JSON.toJSONString(body).replace("{base}", base);
        send(ex, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void text(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Parses "a=1&&b=%E4%B8%AD" style text (query or form body); empty pairs are skipped, the last value wins. */
    static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!k.isEmpty()) out.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s; // malformed %-escape: keep the text as sent
        }
    }

    private static int intParam(Map<String, String> q, String key, int fallback) {
        try {
            return Integer.parseInt(q.getOrDefault(key, "").trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static void pause(int millis) throws IOException {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted", e);
        }
    }

    private static Map<String, String> orderedMap(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }
}
