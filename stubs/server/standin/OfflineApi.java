/*
 * The stand-in server's answers for downloads, the offline centre, the magic pocket, offline notifications,
 * helper-app import and the download-DB rebuild. A download resolves its episode (DetailApi's episode.single),
 * then its stream page (the xstm URL with act=download, answered here); the streams name media on this
 * server under /offline-media/<id>/<episode>/: segments of computed bytes, or an m3u8 playlist and its
 * segments. download.pocketwithpush: the pocket's videos; zhushou.decodename and episode.decodename: the
 * video a file name stands for. Data: offline.json ("offlineStreams" by video id: segment count and size,
 * m3u8 or not; "magicPocket": the pushed and listed ids).
 */
package standin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class OfflineApi implements StandInServer.Group {
    static final String MEDIA = "offline-media";

    @Override
    public JSONObject answer(StandInServer server, String method, Map<String, String> params) throws JSONException {
        if ("download.pocketwithpush".equals(method)) {
            JSONObject pocket = server.catalog().getJSONObject("magicPocket");
            return new JSONObject().put("data", new JSONObject().put("checkkey", pocket.getString("checkkey"))
                    .put("push", pocket(server, pocket.getJSONArray("push"), true))
                    .put("list", pocket(server, pocket.getJSONArray("list"), false)));
        }
        if ("zhushou.decodename".equals(method)) {
            JSONObject file = decode(server, params.get("name"));
            return file == null ? new JSONObject() : new JSONObject().put("data", new JSONObject()
                    .put("id", file.getString("id")).put("cat", file.getInt("cat")).put("groupname", file.getString("title"))
                    .put("cover", server.image(file.getString("id"))).put("episode", file.getInt("episode"))
                    .put("title", file.getString("subtitle")));
        }
        if ("episode.decodename".equals(method)) {
            JSONArray out = new JSONArray();
            for (String name : params.get("name").split("\\|")) {
                JSONObject file = decode(server, name);
                JSONObject entry = new JSONObject().put("tracename", name);
                if (file != null) {
                    entry.put("id", file.getString("id")).put("cat", file.getInt("cat")).put("title", file.getString("title"))
                            .put("cover", server.image(file.getString("id"))).put("episode", file.getInt("episode"))
                            .put("subtitle", file.getString("subtitle"));
                }
                out.put(entry);
            }
            return StandInServer.list(out);
        }
        return null;
    }

    /** A pocket entry for each video id: its page, stream link and cover; the pushed ones with their notification texts. */
    private static JSONArray pocket(StandInServer server, JSONArray ids, boolean push) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject video = video(server, ids.getString(i));
            String site = server.catalog().getJSONObject("details").getJSONObject(video.getString("id")).getJSONArray("sites").getString(0);
            String page = DetailApi.page(server, video, site, null);
            JSONObject entry = new JSONObject().put("title", video.getString("title")).put("url", page)
                    .put("xstm", "http://xstm.video.example/movie/" + site + "?url=" + URLEncoder.encode(page, StandardCharsets.UTF_8)).put("cover", server.image(video.getString("id"))).put("duration", "600");
            if (push) {
                entry.put("pushtitle", video.getString("title")).put("subtitle", video.getString("title"))
                        .put("covertext", video.getString("word")).put("coverbig", server.image("push-" + video.getString("id")))
                        .put("noSound", 1);
            }
            out.put(entry);
        }
        return out;
    }

    /**
     * The video a file name stands for: the trace name a download was saved under (the video id, see
     * DetailApi's episode.single) or a helper-app file "<title>___<id>[-<episode>].<ext>". Null for another name.
     */
    private static JSONObject decode(StandInServer server, String name) throws JSONException {
        String[] code = (name == null ? "" : name.replaceAll("\\.[^.]*$", "").replaceAll("^.*___", "")).split("-");
        JSONObject video = video(server, code[0]);
        if (video == null) {
            return null;
        }
        int episode = code.length > 1 ? Integer.parseInt(code[1]) : 1;
        String subtitle = video.getInt("cat") == 1 ? video.getString("title") : video.getString("title") + " 第" + episode + "集";
        return new JSONObject(video.toString()).put("episode", episode).put("subtitle", subtitle);
    }

    @Override
    public String other(StandInServer server, String host, String path, Map<String, String> params) throws JSONException {
        if (host.equals("xstm.video.example") && "download".equals(params.get("act"))) {
            return streams(server, params.get("url"));
        }
        if (host.equals(MEDIA)) {
            return media(server, path);
        }
        return null;
    }

    /** The stream page's answer: {"errorCode":0,"refUrl":..,"vid":..,"xstm":{XstmBean's fields}}. */
    private String streams(StandInServer server, String page) throws JSONException {
        String[] parts = page == null || !page.contains("/page/") ? new String[0] : page.replaceAll("^.*/page/", "").split("/");
        parts = parts.length < 2 ? new String[0] : new String[] {parts[0], parts.length > 2 ? parts[2] : "1"};
        JSONObject stream = parts.length == 2 ? server.catalog().getJSONObject("offlineStreams").optJSONObject(parts[0]) : null;
        if (stream == null) {
            return new JSONObject().put("errorCode", 1).put("refUrl", page).toString();
        }
        String dir = base(server) + "/" + MEDIA + "/" + parts[0] + "/" + parts[1] + "/";
        int count = stream.getInt("segments");
        long bytes = stream.getLong("bytes");
        JSONArray videos = new JSONArray();
        JSONObject xstm = new JSONObject().put("title", parts[0]).put("ref", page).put("videos", videos)
                .put("isM3U8", stream.optBoolean("m3u8"));
        if (stream.optBoolean("m3u8")) {
            videos.put(new JSONObject().put("url", dir + "index.m3u8").put("duration", count * 10));
            xstm.put("duration", count * 10);
        } else {
            for (int i = 0; i < count; i++) {
                videos.put(new JSONObject().put("url", dir + i + ".mp4").put("bytes", bytes).put("duration", 10));
            }
            xstm.put("duration", count * 10).put("bytes", count * bytes);
        }
        return new JSONObject().put("errorCode", 0).put("refUrl", page).put("vid", parts[0]).put("xstm", xstm).toString();
    }

    /** /<id>/<episode>/index.m3u8: a playlist of the stream's segments; /<id>/<episode>/<n>.(mp4|ts): its bytes. */
    private String media(StandInServer server, String path) throws JSONException {
        String[] parts = path.substring(1).split("/");
        JSONObject stream = server.catalog().getJSONObject("offlineStreams").optJSONObject(parts[0]);
        if (stream == null || parts.length != 3) {
            return null;
        }
        if (parts[2].equals("index.m3u8")) {
            StringBuilder list = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:10\n");
            for (int i = 0; i < stream.getInt("segments"); i++) {
                list.append("#EXTINF:10.0,\n").append(i).append(".ts\n");
            }
            return list.append("#EXT-X-ENDLIST\n").toString();
        }
        String seed = path + "|";
        StringBuilder bytes = new StringBuilder();
        while (bytes.length() < stream.getLong("bytes")) {
            bytes.append(seed);
        }
        return bytes.substring(0, (int) stream.getLong("bytes"));
    }

    private static JSONObject video(StandInServer server, String id) throws JSONException {
        JSONArray videos = server.catalog().getJSONArray("videos");
        for (int i = 0; i < videos.length(); i++) {
            if (videos.getJSONObject(i).getString("id").equals(id)) {
                return videos.getJSONObject(i);
            }
        }
        return null;
    }

    private static String base(StandInServer server) {
        String image = server.image("x");
        return image.substring(0, image.indexOf("/media/"));
    }
}
