/*
 * Stand-in for the servers the app talks to (the API host, the stream-resolving, report, statistics and
 * crash-upload hosts). One HTTP server on 127.0.0.1; the app reaches it through the setting that
 * BaseRequest.serverUrl reads (system property "qihoo.video.server"), which puts the host the code names
 * in front of the path: http://127.0.0.1:PORT/<host>/<path>?<query>.
 * Replies are computed from the data files in data/ by the request's parameters (the API methods of the
 * main screen here, those of other screens in the groups of GROUPS); API-host replies start with
 * the MD5 of the body, as BaseQihooRequest.parseQihooJSONObject checks. What is sent to it is kept in
 * memory (received()). Images and APKs (any host's path ending in .apk) are served by file name from data/;
 * banners carry the title of their catalog video as "realtitle".
 * As a test's @Rule it is started before each test and stopped after it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;

public class StandInServer extends ExternalResource {
    public static final String SETTING = "qihoo.video.server";
    private static final File DATA = new File("stubs/server/data");

    /** Answers the requests of one group of screens; null for one it does not know. */
    interface Group {
        /** The reply's "data" object for an API method. */
        JSONObject answer(StandInServer server, String method, Map<String, String> params) throws JSONException;

        /** The whole reply to a request for another host (stream resolving, reports...). */
        default String other(StandInServer server, String host, String path, Map<String, String> params) throws JSONException {
            return null;
        }
    }

    private static final Group[] GROUPS = {new ChannelApi(), new SearchApi(), new DetailApi(), new PlayerApi(),
        new OfflineApi(), new MiscApi()};

    private final HttpServer server;
    private final JSONObject catalog;
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private String base;

    public StandInServer() {
        try {
            catalog = new JSONObject();
            File[] files = DATA.listFiles();
            java.util.Arrays.sort(files);
            for (File file : files) {
                if (file.getName().endsWith(".json")) {
                    JSONObject data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                    for (java.util.Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        catalog.put(key, data.get(key));
                    }
                }
            }
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", this::handle);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts on a free port and points the app's setting at it; returns the base URL. */
    public String start() {
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(SETTING, base);
        return base;
    }

    public void stop() {
        System.clearProperty(SETTING);
        server.stop(0);
    }

    @Override
    protected void before() {
        start();
    }

    @Override
    protected void after() {
        stop();
    }

    /** The base URL it was started on. */
    public String base() {
        return base;
    }

    /** The data the replies are computed from; a test may change it. */
    public JSONObject catalog() {
        return catalog;
    }

    /** Each request that was sent, as "host/path?query" plus " body" for a POST. */
    public List<String> received() {
        return received;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String raw = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            String[] parts = raw.substring(1).split("/", 2);
            String host = parts[0];
            String path = parts.length > 1 ? "/" + parts[1] : "/";
            Map<String, String> params = parse(query);
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            params.putAll(parse(body));
            received.add(host + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body));
            if (host.equals("media") || path.endsWith(".apk")) {
                media(ex, path.substring(path.lastIndexOf('/')));
            } else if (params.containsKey("method") || host.startsWith("android.api")) {
                String method = params.containsKey("method") ? params.get("method") : path.replace("/", "");
                JSONObject data = api(method, params);
                JSONObject reply = new JSONObject().put("errno", data == null ? 1 : 0)
                        .put("data", data == null ? JSONObject.NULL : data);
                String text = ascii(reply.toString());
                send(ex, 200, md5(text) + text, "application/json");
            } else {
                String reply = null;
                for (int i = 0; i < GROUPS.length && reply == null; i++) {
                    reply = GROUPS[i].other(this, host, path, params);
                }
                // A request for any other host that no group answers gets the fixed body
                // {"errno":0}, whatever its host, path and parameters, rather than a reply that
                // depends on what was asked.
                send(ex, 200, reply == null ? "{\"errno\":0}" : reply, "application/json");
            }
        } catch (Exception e) {
            send(ex, 500, String.valueOf(e), "text/plain");
        }
    }

    /** The reply's "data" object for an API method, or null for one it does not know. */
    JSONObject api(String method, Map<String, String> p) throws JSONException {
        if (method == null) {
            return null;
        }
        switch (method) {
            case "index.home":
                return list(home());
            case "focus.list":
                return list(banners());
            case "cloud.conf":
                return new JSONObject().put("data", catalog.getJSONObject("cloud"));
            case "cloud.source":
                return new JSONObject().put("data", catalog.getJSONObject("cloudSource"));
            case "video.update":
                return list(updates(p.get("videos")));
            case "upgrade":
                JSONObject up = new JSONObject(catalog.getJSONObject("upgrade").toString());
                return new JSONObject().put("error", 0).put("data", up.put("url", base + up.getString("url")));
            case "clog":
                return new JSONObject().put("data", new JSONObject());
            case "nav.buydatausage":
                return new JSONObject().put("data", new JSONObject().put("error", 0)
                        .put("buydatausage", catalog.getJSONObject("dataUsage")));
            default:
                for (Group group : GROUPS) {
                    JSONObject answer = group.answer(this, method, p);
                    if (answer != null) {
                        return answer;
                    }
                }
                return null;
        }
    }

    static JSONObject list(JSONArray array) throws JSONException {
        return new JSONObject().put("data", array);
    }

    private JSONArray home() throws JSONException {
        JSONArray blocks = new JSONArray();
        JSONArray videos = catalog.getJSONArray("videos");
        JSONArray head = new JSONArray();
        for (int i = 0; i < Math.min(3, videos.length()); i++) {
            JSONObject v = videos.getJSONObject(i);
            head.put(new JSONObject().put("title", v.getString("title")).put("uri", detailUri(v)));
        }
        blocks.put(new JSONObject().put("blockType", 13).put("list", new JSONObject()
                .put("cover", image("head")).put("coverUri", "").put("blockType", 13).put("items", head)));
        JSONArray clips = new JSONArray();
        JSONArray source = catalog.getJSONArray("clips");
        for (int i = 0; i < source.length(); i++) {
            JSONObject c = source.getJSONObject(i);
            clips.put(new JSONObject().put("title", c.getString("title")).put("cover", image(c.getString("id")))
                    .put("desc", c.getString("desc")).put("uri", "qhvideo://vapp.video.example/shortvideo?title="
                            + URLEncoder.encode(c.getString("title"), StandardCharsets.UTF_8) + "&website=" + c.getString("from") + "&url="
                            + URLEncoder.encode(DetailApi.page(this, c, c.getString("from"), null), StandardCharsets.UTF_8)));
        }
        blocks.put(block(1, "短视频", "热门", clips));
        JSONObject live = catalog.getJSONObject("liveShows");
        JSONArray shows = new JSONArray();
        for (int i = 0; i < live.getJSONArray("shows").length(); i++) {
            JSONObject show = live.getJSONArray("shows").getJSONObject(i);
            shows.put(new JSONObject().put("title", show.getString("title")).put("desc", show.getString("desc"))
                    .put("cover", image(show.getString("id"))).put("uri", "qhvideo://vapp.video.example/webview?url="
                            + URLEncoder.encode(base + "/live/" + show.getString("id"), StandardCharsets.UTF_8)));
        }
        JSONObject liveBlock = block(7, "直播", "直播秀", shows);
        liveBlock.getJSONArray("list").getJSONObject(0).put("isHuaJiao", 1).put("packageName", live.getString("packageName"))
                .put("appName", live.getString("appName")).put("downloadUrl", base + "/media/" + live.getString("apk"));
        blocks.put(liveBlock);
        String[] names = {"", "电影", "电视剧", "综艺", "动漫"};
        for (int cat = 1; cat <= 4; cat++) {
            JSONArray items = new JSONArray();
            for (int i = 0; i < videos.length(); i++) {
                JSONObject v = videos.getJSONObject(i);
                if (v.getInt("cat") == cat) {
                    items.put(new JSONObject().put("id", v.getString("id")).put("cat", cat)
                            .put("title", v.getString("title")).put("cover", image(v.getString("id")))
                            .put("desc", v.optString("word")).put("uri", detailUri(v)));
                }
            }
            if (items.length() > 0) {
                blocks.put(block(3, names[cat], names[cat], items));
            }
        }
        return blocks;
    }

    private static JSONObject block(int type, String name, String tag, JSONArray items) throws JSONException {
        return new JSONObject().put("blockType", type).put("blockName", name)
                .put("list", new JSONArray().put(new JSONObject().put("tag", tag).put("items", items)));
    }

    private JSONArray banners() throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray source = catalog.getJSONArray("banners");
        for (int i = 0; i < source.length(); i++) {
            JSONObject b = new JSONObject(source.getJSONObject(i).toString());
            JSONObject video = DetailApi.video(this, b.getString("id"));
            b.put("realtitle", video == null ? null : video.getString("title"));
            out.put(b.put("cover", image("banner-" + b.getString("id"))));
        }
        return out;
    }

    /** video.update: the current state of each "cat:id" asked for. */
    private JSONArray updates(String ids) throws JSONException {
        JSONArray out = new JSONArray();
        if (ids == null) {
            return out;
        }
        JSONArray videos = catalog.getJSONArray("videos");
        for (String one : ids.split(",")) {
            for (int i = 0; i < videos.length(); i++) {
                JSONObject v = videos.getJSONObject(i);
                if (one.equals(v.getInt("cat") + ":" + v.getString("id"))) {
                    out.put(new JSONObject(v.toString()).put("cover", image(v.getString("id"))));
                }
            }
        }
        return out;
    }

    static String detailUri(JSONObject v) throws JSONException {
        return "qhvideo://vapp.video.example/detailpage?cat=" + v.getInt("cat") + "&videoid=" + v.getString("id");
    }

    String image(String name) {
        return base + "/media/" + name + ".png";
    }

    private void media(HttpExchange ex, String path) throws IOException {
        // Every name ending in .png is answered with the one file image.png, so each cover, banner
        // and head image the replies name comes back as the same picture, unlike a real image
        // host, which serves the image that was asked for; other names, such as APKs, are looked
        // up by file name directly in the data folder.
        File file = new File(DATA, path.endsWith(".png") ? "image.png" : path.substring(1));
        if (!file.isFile() || !file.getParentFile().equals(DATA)) {
            send(ex, 404, "not found", "text/plain");
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void send(HttpExchange ex, int code, String text, String type) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(bytes);
            }
            bytes = zipped.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> out = new LinkedHashMap<String, String>();
        if (query == null || query.isEmpty()) {
            return out;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** JSON with non-ASCII characters escaped, so that its MD5 is the same in any default charset. */
    private static String ascii(String json) {
        StringBuilder out = new StringBuilder(json.length());
        for (char c : json.toCharArray()) {
            out.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return out.toString();
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
