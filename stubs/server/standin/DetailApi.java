/* The stand-in server's answers for the detail pages (movie, TV, variety, generic, short video), episodes and the episode selectors. */
package standin;

import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * coverpage.data: a video of catalog.json "videos" with its data/detail.json "details" entry (people, sites,
 * similar titles, a search page where "search" names one); episode.single: one episode's page and stream link;
 * episode.multi: a page of a variety show's issues (one a week back from its latest); coverpage.minidata: the
 * title of the clip of "clips" whose page is asked for, and the other clips.
 * Page URLs are base/page/<id>/<site>[/<episode>]; stream links are the stream-resolving host's
 * xstm.video.example/movie/<site>?url=<page> (xstm.v.example for clips, as ShortVideoDetailActivity builds them).
 */
class DetailApi implements StandInServer.Group {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    @Override
    public JSONObject answer(StandInServer server, String method, Map<String, String> params) throws JSONException {
        JSONObject video = "coverpage.minidata".equals(method) ? null : video(server, params.get("id"));
        JSONObject data;
        switch (method) {
            case "coverpage.data":
                data = video == null ? null : detail(server, video);
                break;
            case "episode.single":
                data = video == null ? null : single(server, video, params);
                break;
            case "episode.multi":
                data = video == null ? null : multi(server, video, params);
                break;
            case "coverpage.minidata":
                data = clips(server, params.get("url"));
                break;
            default:
                return null;
        }
        return data == null ? null : new JSONObject().put("data", data);
    }

    static JSONObject video(StandInServer server, String id) throws JSONException {
        JSONArray videos = server.catalog().getJSONArray("videos");
        for (int i = 0; i < videos.length(); i++) {
            if (videos.getJSONObject(i).getString("id").equals(id)) {
                return videos.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject more(StandInServer server, JSONObject video) throws JSONException {
        return server.catalog().getJSONObject("details").getJSONObject(video.getString("id"));
    }

    private JSONObject detail(StandInServer server, JSONObject video) throws JSONException {
        JSONObject more = more(server, video);
        int cat = video.getInt("cat");
        JSONObject out = new JSONObject().put("id", video.getString("id")).put("cat", cat)
                .put("title", video.getString("title")).put("cover", server.image(video.getString("id")))
                .put("score", String.valueOf(video.get("score"))).put("year", video.getString("year"))
                .put("word", video.getString("desc")).put("upinfo", video.get("upinfo"))
                .put("total", more.optInt("total", video.getInt("upinfo"))).put("finish", video.getBoolean("finish") ? 1 : 0)
                .put("updateStatus", video.optString("word")).put("epiname", video.optString("epiname"));
        for (String key : new String[] {"actor", "director", "area", "type"}) {
            out.put(key, more.getJSONArray(key));
        }
        if (more.has("search")) {
            out.put("searchInfo", new JSONObject().put("url", more.getString("search")));
        }
        if (cat == 3) {
            out.put("lasttitle", video.getString("title") + " " + video.get("upinfo") + "期");
        }
        JSONArray sites = new JSONArray();
        JSONArray keys = more.getJSONArray("sites");
        for (int i = 0; i < keys.length(); i++) {
            String site = keys.getString(i);
            String page = page(server, video, site, null);
            sites.put(new JSONObject().put("site", site)
                    .put("name", server.catalog().getJSONObject("siteNames").getString(site))
                    .put("upinfo", video.get("upinfo")).put("pubdate", cat == 3 ? String.valueOf(video.get("upinfo")) : "")
                    .put("defaultPlaylink", page).put("xstm", xstm("xstm.video.example", site, page))
                    .put("lost", more.optJSONArray("lost") == null ? new JSONArray() : more.getJSONArray("lost"))
                    .put("quality", new JSONArray().put(new JSONObject().put("key", "high").put("name", "高清").put("default", 1))));
        }
        out.put("sites", sites);
        JSONArray similar = new JSONArray();
        JSONArray ids = more.getJSONArray("similar");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject other = video(server, ids.getString(i));
            JSONObject otherMore = more(server, other);
            similar.put(new JSONObject().put("id", other.getString("id")).put("cat", other.getInt("cat"))
                    .put("title", other.getString("title")).put("cover", server.image(other.getString("id")))
                    .put("upinfo", String.valueOf(other.get("upinfo"))).put("score", String.valueOf(other.get("score")))
                    .put("year", other.getString("year")).put("area", otherMore.getJSONArray("area"))
                    .put("actor", otherMore.getJSONArray("actor")));
        }
        return out.put("favourite", similar);
    }

    /** One episode on the site asked for: index counts from 0 (a movie has just one); a variety show's from its newest issue. */
    private JSONObject single(StandInServer server, JSONObject video, Map<String, String> params) throws JSONException {
        String site = params.get("site");
        int index = Integer.parseInt(params.containsKey("index") ? params.get("index") : "0");
        int cat = video.getInt("cat");
        int count = cat == 1 ? 1 : cat == 3 ? more(server, video).optInt("issues") : video.getInt("upinfo");
        if (site == null || !more(server, video).getJSONArray("sites").toString().contains("\"" + site + "\"")
                || index < 0 || index >= count) {
            return null;
        }
        String episode = cat == 1 ? null : cat == 3 ? issue(video, index) : String.valueOf(index + 1);
        String page = page(server, video, site, episode);
        return new JSONObject().put("cat", cat).put("title", video.getString("title"))
                .put("from", site).put("episode", page).put("xstm", xstm("xstm.video.example", site, page))
                .put("tracename", video.getString("id") + (episode == null ? "" : "-" + episode));
    }

    /** The date of a variety show's issue, counting back a week at a time from its newest. */
    private static String issue(JSONObject video, int index) throws JSONException {
        return LocalDate.parse(String.valueOf(video.get("upinfo")), DAY).minusWeeks(index).format(DAY);
    }

    /** A variety show's issues, newest first, from "from" for "count". */
    private JSONObject multi(StandInServer server, JSONObject video, Map<String, String> params) throws JSONException {
        JSONObject more = more(server, video);
        String site = params.containsKey("site") ? params.get("site") : more.getJSONArray("sites").getString(0);
        int from = Integer.parseInt(params.get("from"));
        int count = Integer.parseInt(params.get("count"));
        JSONArray list = new JSONArray();
        for (int i = from; i < Math.min(from + count, more.optInt("issues")); i++) {
            String date = issue(video, i);
            String page = page(server, video, site, date);
            list.put(new JSONObject().put("name", video.getString("title") + " " + date + "期")
                    .put("cover", server.image(video.getString("id") + "-" + date)).put("desc", video.getString("desc"))
                    .put("url", page).put("xstm", xstm("xstm.video.example", site, page)).put("pubdate", date));
        }
        return new JSONObject().put("cat", video.getInt("cat")).put("title", video.getString("title"))
                .put("from", site).put("allepisode", list);
    }

    /** The clips for the page of one of them: its title and the other clips, with their stream links. */
    private JSONObject clips(StandInServer server, String url) throws JSONException {
        JSONArray clips = server.catalog().getJSONArray("clips");
        String title = null;
        JSONArray list = new JSONArray();
        for (int i = 0; i < clips.length(); i++) {
            JSONObject clip = clips.getJSONObject(i);
            String page = page(server, clip, clip.getString("from"), null);
            if (page.equals(url)) {
                title = clip.getString("title");
                continue;
            }
            list.put(new JSONObject().put("title", clip.getString("title")).put("cover", server.image(clip.getString("id")))
                    .put("xstm", xstm("xstm.v.example", clip.getString("from"), page)));
        }
        return title == null ? null : new JSONObject().put("title", title).put("data", list);
    }

    /** The page of a video (or of one of its episodes) on a site. */
    static String page(StandInServer server, JSONObject video, String site, String episode) throws JSONException {
        String image = server.image("x");
        return image.substring(0, image.indexOf("/media/")) + "/page/" + video.getString("id") + "/" + site
                + (episode == null ? "" : "/" + episode);
    }

    static String xstm(String host, String site, String page) {
        try {
            return "http://" + host + "/movie/" + site + "?url=" + URLEncoder.encode(page, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
