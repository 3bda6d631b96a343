/* The stand-in server's answers for search, hot words and suggestions, web-search detail, history, favourites and subscriptions. */
package standin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data: search.json. search.hotword: "hotwords"; search.suggest: the titles of catalog.json's videos and clips
 * holding kw; search.general: those videos (render 1) then those clips (render 2, their page and stream link as
 * DetailApi names them, the length of their "playStreams"), "count" from "start", and no "data" past the end
 * (where SearchResultWidget stops paging); search.mini: the clips alone.
 * webview.qvod: for the page of a "webSearchPages" entry (DetailApi's base/page/<id>/<site>; a signed link's
 * trailing r= is left off), the video and its episodes' stream links; report.webview: accepted.
 * interest/channel.interest: the "interests" of a catalog ("type"); interest/channel.update: a cover and an update
 * line for each of "cids". Watch history and favourites are kept on the device; the favourites' update check
 * (user/video.update) is answered by StandInServer itself.
 */
class SearchApi implements StandInServer.Group {

    @Override
    public JSONObject answer(StandInServer server, String method, Map<String, String> params) throws JSONException {
        JSONObject catalog = server.catalog();
        switch (method) {
            case "search.hotword": {
                JSONArray words = catalog.getJSONArray("hotwords");
                JSONArray list = new JSONArray();
                for (int i = 0; i < words.length(); i++) {
                    list.put(new JSONObject().put("title", words.getString(i)).put("url", ""));
                }
                return StandInServer.list(list);
            }
            case "search.suggest": {
                JSONArray list = new JSONArray();
                for (JSONObject item : matches(catalog, params.get("kw"), true)) {
                    list.put(item.getString("title"));
                }
                return StandInServer.list(list);
            }
            case "search.general":
            case "search.mini": {
                List<JSONObject> found = matches(catalog, params.get("kw"), method.equals("search.general"));
                int start = Integer.parseInt(params.get("start"));
                int count = Integer.parseInt(params.get("count"));
                JSONArray list = new JSONArray();
                for (int i = start; i < Math.min(found.size(), start + count); i++) {
                    list.put(result(server, found.get(i)));
                }
                JSONObject page = new JSONObject().put("kw", params.get("kw")).put("total", found.size());
                return list.length() == 0 ? page : page.put("data", list);
            }
            case "webview.qvod":
                JSONObject page = webPage(server, params.get("url").replaceFirst("[?&]r=[^&]*$", ""));
                return page == null ? null : new JSONObject().put("data", page);
            case "report.webview":
                return new JSONObject().put("error", 0);
            case "channel.interest": {
                JSONArray channels = catalog.getJSONObject("interests").optJSONArray(String.valueOf(params.get("type")));
                return channels == null ? null : StandInServer.list(channels);
            }
            case "channel.update": {
                JSONArray list = new JSONArray();
                String cids = params.get("cids");
                for (String cid : cids == null || cids.isEmpty() ? new String[0] : cids.split(",")) {
                    list.put(new JSONObject().put("cid", cid).put("cover", server.image("subscription-" + cid))
                            .put("updateline", "").put("isdel", 0));
                }
                return StandInServer.list(list);
            }
            default:
                return null;
        }
    }

    /** The videos (when asked) and then the clips whose titles hold the keyword. */
    private static List<JSONObject> matches(JSONObject catalog, String kw, boolean videos) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (String key : videos ? new String[] {"videos", "clips"} : new String[] {"clips"}) {
            JSONArray list = catalog.getJSONArray(key);
            for (int i = 0; i < list.length(); i++) {
                if (kw != null && !kw.isEmpty() && list.getJSONObject(i).getString("title").contains(kw)) {
                    out.add(list.getJSONObject(i));
                }
            }
        }
        return out;
    }

    private static JSONObject result(StandInServer server, JSONObject v) throws JSONException {
        JSONObject out = new JSONObject().put("title", v.getString("title")).put("cover", server.image(v.getString("id")));
        if (v.has("cat")) {
            JSONObject detail = server.catalog().getJSONObject("details").optJSONObject(v.getString("id"));
            for (String key : new String[] {"id", "cat", "year", "score", "upinfo", "finish", "epiname", "word"}) {
                out.put(key, v.opt(key));
            }
            for (String key : new String[] {"actor", "director", "area"}) {
                out.put(key, detail == null ? new JSONArray() : detail.optJSONArray(key));
            }
            return out.put("render", 1);
        }
        String site = v.getString("from");
        String page = DetailApi.page(server, v, site, null);
        JSONObject stream = server.catalog().getJSONObject("playStreams").getJSONObject(v.getString("id"));
        return out.put("render", 2).put("url", page).put("xstm", xstm("xstm.v.example", site, page))
                .put("site", server.catalog().getJSONObject("siteNames").optString(site, site))
                .put("duration", String.valueOf(stream.getInt("segments") * stream.getInt("seconds")));
    }

    /** webview.qvod's video for a page of "webSearchPages", or null for another URL. */
    private static JSONObject webPage(StandInServer server, String url) throws JSONException {
        JSONArray pages = server.catalog().getJSONArray("webSearchPages");
        JSONArray videos = server.catalog().getJSONArray("videos");
        for (int i = 0; i < pages.length(); i++) {
            JSONObject p = pages.getJSONObject(i);
            for (int j = 0; j < videos.length(); j++) {
                JSONObject v = videos.getJSONObject(j);
                if (!v.getString("id").equals(p.getString("id"))
                        || !DetailApi.page(server, v, p.getString("site"), null).equals(url)) {
                    continue;
                }
                JSONArray list = new JSONArray();
                for (int e = 1; e <= p.getInt("episodes"); e++) {
                    String link = xstm("xstm.video.example", p.getString("site"), DetailApi.page(server, v, p.getString("site"), String.valueOf(e)));
                    list.put(new JSONObject().put("title", "第" + e + "集").put("playUrl", link)
                            .put("downloadUrl", p.getBoolean("download") ? link : "").put("directplay", false));
                }
                return new JSONObject().put("error", 0).put("title", v.getString("title")).put("word", v.getString("word"))
                        .put("cover", server.image(v.getString("id"))).put("url", url).put("cid", v.getInt("cat"))
                        .put("entid", 0).put("site", p.getString("site")).put("list", list);
            }
        }
        return null;
    }

    private static String xstm(String host, String site, String page) {
        return "http://" + host + "/movie/" + site + "?url=" + URLEncoder.encode(page, StandardCharsets.UTF_8);
    }
}
