/* The stand-in server's answers for the channel directory (the first eight channels of the catalog are the major ones; no icons, as in the app's channel asset) and pages, rankings, topics, the little theatre and the inline clips. */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ChannelApi implements StandInServer.Group {

    @Override
    public JSONObject answer(StandInServer server, String method, Map<String, String> params) throws JSONException {
        JSONObject catalog = server.catalog();
        switch (method) {
            case "channel.labels": {
                JSONObject channels = catalog.getJSONObject("channels");
                JSONArray major = new JSONArray();
                JSONArray minor = new JSONArray();
                for (Iterator<String> ids = channels.keys(); ids.hasNext(); ) {
                    String id = ids.next();
                    JSONObject c = channels.getJSONObject(id);
                    String uri = "qhvideo://vapp.video.example/channeltv?catid=" + id + "&tid=0"
                            + (c.has("filter") ? "&filter=" + (10 + c.getInt("cat")) : "") + "&title=" + c.getString("title");
                    (major.length() < 8 ? major : minor).put(new JSONObject().put("title", c.getString("title")).put("uri", uri));
                }
                return new JSONObject().put("data", new JSONObject().put("major", major).put("minor", minor));
            }
            case "channel.tabs": {
                JSONObject channel = catalog.getJSONObject("channels").optJSONObject(String.valueOf(params.get("cid")));
                if (channel == null) {
                    return null;
                }
                JSONObject tabs = new JSONObject().put("list", catalog.getJSONArray("channelTabs"));
                if (channel.has("filter")) {
                    tabs.put("filter", channel.getJSONArray("filter").toString());
                }
                return new JSONObject().put("data", tabs);
            }
            case "channel.datas": {
                JSONObject channel = catalog.getJSONObject("channels").optJSONObject(String.valueOf(params.get("cid")));
                if (channel == null) {
                    return null;
                }
                List<JSONObject> items = new ArrayList<JSONObject>();
                if (channel.has("cat")) {
                    for (JSONObject v : videos(catalog, channel.getInt("cat"), null)) {
                        items.add(item(server, v));
                    }
                    final String key = "2".equals(params.get("tid")) ? "score" : "year";
                    Collections.sort(items, (a, b) -> Double.compare(b.optDouble(key), a.optDouble(key)));
                }
                if (channel.has("clips")) {
                    JSONArray ids = channel.getJSONArray("clips");
                    for (int i = 0; i < ids.length(); i++) {
                        items.add(clip(server, find(catalog.getJSONArray("clips"), "id", ids.getString(i))));
                    }
                }
                int start = Integer.parseInt(params.get("start"));
                int count = Integer.parseInt(params.get("count"));
                return new JSONObject().put("data", new JSONObject().put("datas", page(items, start, count))
                        .put("total", items.size()).put("totalPage", (items.size() + count - 1) / count));
            }
            case "list.datas": {
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (JSONObject v : videos(catalog, Integer.parseInt(params.get("c")), params)) {
                    items.add(item(server, v));
                }
                int count = 30;
                int page = Integer.parseInt(params.get("p"));
                return new JSONObject().put("data", new JSONObject().put("data", page(items, (page - 1) * count, count))
                        .put("total", items.size()).put("totalPage", (items.size() + count - 1) / count));
            }
            case "ranking.list": {
                List<JSONObject> items = videos(catalog, Integer.parseInt(params.get("c")), null);
                Collections.sort(items, (a, b) -> Double.compare(b.optDouble("score"), a.optDouble("score")));
                List<JSONObject> out = new ArrayList<JSONObject>();
                for (JSONObject v : items) {
                    out.add(copy(server, v));
                }
                int count = 30;
                return new JSONObject().put("data", StandInServer.list(page(out, (Integer.parseInt(params.get("p")) - 1) * count, count)));
            }
            case "hottopic.list": {
                List<JSONObject> topics = new ArrayList<JSONObject>();
                JSONArray source = catalog.getJSONArray("topics");
                for (int i = 0; i < source.length(); i++) {
                    JSONObject t = source.getJSONObject(i);
                    topics.add(new JSONObject().put("topicid", t.getInt("topicid")).put("title", t.getString("title"))
                            .put("word", t.getString("word")).put("cover", server.image("topic-" + t.getInt("topicid"))));
                }
                return StandInServer.list(page(topics, Integer.parseInt(params.get("start")), Integer.parseInt(params.get("count"))));
            }
            case "topic.datas": {
                JSONObject topic = find(catalog.getJSONArray("topics"), "topicid", params.get("tid"));
                if (topic == null) {
                    return null;
                }
                List<JSONObject> items = new ArrayList<JSONObject>();
                JSONArray ids = topic.getJSONArray("videos");
                for (int i = 0; i < ids.length(); i++) {
                    items.add(item(server, find(catalog.getJSONArray("videos"), "id", ids.getString(i))));
                }
                return StandInServer.list(page(items, Integer.parseInt(params.get("start")), Integer.parseInt(params.get("count"))));
            }
            case "photoplay.view": {
                int start = Integer.parseInt(params.get("start"));
                List<JSONObject> items = new ArrayList<JSONObject>();
                JSONArray source = catalog.getJSONArray("photoplays");
                for (int i = 0; i < source.length(); i++) {
                    JSONObject p = source.getJSONObject(i);
                    if (start == 0 || p.getInt("ts") < start) {
                        JSONObject c = find(catalog.getJSONArray("clips"), "id", p.getString("clip"));
                        items.add(new JSONObject().put("title", c.getString("title")).put("moment", p.getInt("moment"))
                                .put("ts", p.getInt("ts")).put("coverh", server.image(c.getString("id") + "-h"))
                                .put("coverv", server.image(c.getString("id") + "-v"))
                                .put("uri", "qhvideo://vapp.video.example/shortvideo?id=" + c.getString("id")));
                    }
                }
                Collections.sort(items, (a, b) -> Integer.compare(b.optInt("ts"), a.optInt("ts")));
                return StandInServer.list(page(items, 0, Integer.parseInt(params.get("count"))));
            }
            default:
                return null;
        }
    }

    /** The catalog's videos of a category, kept to those matching the filter's cat (genre), area and year when given. */
    private static List<JSONObject> videos(JSONObject catalog, int cat, Map<String, String> filter) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray videos = catalog.getJSONArray("videos");
        for (int i = 0; i < videos.length(); i++) {
            JSONObject v = videos.getJSONObject(i);
            JSONObject tags = catalog.getJSONObject("channelVideoTags").optJSONObject(v.getString("id"));
            if (v.getInt("cat") != cat) {
                continue;
            }
            if (filter != null && !(matches(filter.get("year"), v.optString("year"))
                    && matches(filter.get("area"), tags == null ? "" : tags.optString("area"))
                    && (matches(filter.get("cat"), "") || tags != null && tags.getJSONArray("genre").toString().contains("\"" + filter.get("cat") + "\"")))) {
                continue;
            }
            out.add(v);
        }
        return out;
    }

    private static boolean matches(String wanted, String value) {
        return wanted == null || wanted.equals("all") || wanted.equals(value);
    }

    /** A list row of a video (render 1), as TvItemInfo and DetailInfo read it. */
    private static JSONObject item(StandInServer server, JSONObject v) throws JSONException {
        JSONObject tags = server.catalog().getJSONObject("channelVideoTags").optJSONObject(v.getString("id"));
        JSONObject out = copy(server, v).put("render", 1);
        if (tags != null) {
            out.put("actor", tags.getJSONArray("actor")).put("area", new JSONArray().put(tags.getString("area")));
        }
        return out;
    }

    /** A video with its cover and "finish" as the number the list models read. */
    private static JSONObject copy(StandInServer server, JSONObject v) throws JSONException {
        return new JSONObject(v.toString()).put("cover", server.image(v.getString("id"))).put("finish", v.optBoolean("finish") ? 1 : 0);
    }

    /** A channel-list row of a clip (render 0, cat 0). */
    private static JSONObject clip(StandInServer server, JSONObject c) throws JSONException {
        String page = DetailApi.page(server, c, c.getString("from"), null);
        return new JSONObject().put("title", c.getString("title")).put("cover", server.image(c.getString("id")))
                .put("banner", server.image(c.getString("id"))).put("duration", "01:00").put("playCount", 1200)
                .put("url", page).put("xstm", DetailApi.xstm("xstm.v.example", c.getString("from"), page));
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).get(key).toString().equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONArray page(List<JSONObject> items, int start, int count) {
        JSONArray out = new JSONArray();
        for (int i = Math.max(start, 0); i < Math.min(items.size(), start + count); i++) {
            out.put(items.get(i));
        }
        return out;
    }
}
