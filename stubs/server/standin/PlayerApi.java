/* The stand-in server's answers for the players, stream resolving, the player library download, play-error reports and live TV. */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Base64;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data: player.json. Stream pages (xstm.video.example, xstm.v.example, parser.example /movie/<site>?url=<page>,
 * but for act=download, which OfflineApi answers) resolve the pages DetailApi names, base/page/<id>/<site>[/<episode>],
 * to the "playStreams" of the video: segments base/play-media/<id>/<episode>/<n>.mp4 of the given seconds.
 * episode.zongyisingle: a variety issue's page and stream link. player.download: the URL of base/player-lib/<so_type>.zip,
 * a zip of the "playerLibrary" file for that CPU, made when asked (stored, every byte below 0x80, as the server
 * sends text). Live TV: live.tab ("liveTabs"), live.list (the "liveStations" of a tab, with the programme on now),
 * live.menu (yesterday's, today's and tomorrow's guide from "liveSchedule"); a station's stream page
 * xstm.video.example/live/<tvid> answers [{"urls":[base/live-media/<tvid>/index.m3u8]}].
 * Play-error reports (report.html) need no answer: the server keeps them.
 */
class PlayerApi implements StandInServer.Group {

    @Override
    public JSONObject answer(StandInServer server, String method, Map<String, String> params) throws JSONException {
        JSONObject data;
        switch (method) {
            case "player.download":
                data = server.catalog().getJSONObject("playerLibrary").has(String.valueOf(params.get("so_type")))
                        ? new JSONObject().put("url", base(server) + "/player-lib/" + params.get("so_type") + ".zip") : null;
                break;
            case "episode.zongyisingle":
                data = issue(server, params);
                break;
            case "live.tab":
                return StandInServer.list(server.catalog().getJSONArray("liveTabs"));
            case "live.list":
                data = stations(server, params);
                break;
            case "live.menu":
                data = menu(server, params.get("n"));
                break;
            default:
                return null;
        }
        return data == null ? null : new JSONObject().put("data", data);
    }

    @Override
    public String other(StandInServer server, String host, String path, Map<String, String> params) throws JSONException {
        if ((host.equals("xstm.video.example") || host.equals("xstm.v.example") || host.equals("parser.example"))
                && path.startsWith("/movie/") && !"download".equals(params.get("act"))) {
            return streams(server, params.get("url"));
        }
        if (host.equals("xstm.video.example") && path.startsWith("/live/")) {
            String tvid = path.substring("/live/".length());
            if (station(server, tvid) == null) {
                return "[]";
            }
            return new JSONArray().put(new JSONObject().put("urls", new JSONArray()
                    .put(base(server) + "/live-media/" + tvid + "/index.m3u8"))).toString();
        }
        if (host.equals("player-lib") && path.endsWith(".zip")) {
            String type = path.substring(1, path.length() - ".zip".length());
            String name = server.catalog().getJSONObject("playerLibrary").optString(type, null);
            return name == null ? null : zip(name, type);
        }
        return null;
    }

    /** {"errorCode":0,"refUrl":<page>,"vid":<id>,"xstm":{XstmBean's fields}}; errorCode 1 for a page it does not know. */
    private static String streams(StandInServer server, String page) throws JSONException {
        String[] parts = page == null || !page.contains("/page/") ? new String[0] : page.replaceAll("^.*/page/", "").split("/");
        JSONObject video = parts.length < 2 ? null : video(server, parts[0]);
        JSONObject stream = video == null ? null : server.catalog().getJSONObject("playStreams").optJSONObject(parts[0]);
        if (stream == null) {
            return new JSONObject().put("errorCode", 1).put("refUrl", page).toString();
        }
        String episode = parts.length > 2 ? parts[2] : "1";
        String title = video.getString("title");
        int cat = video.optInt("cat");
        title += parts.length < 3 ? "" : cat == 3 ? " " + episode + "期" : " 第" + episode + "集";
        int count = stream.getInt("segments");
        int seconds = stream.getInt("seconds");
        JSONArray videos = new JSONArray();
        for (int i = 0; i < count; i++) {
            videos.put(new JSONObject().put("url", base(server) + "/play-media/" + parts[0] + "/" + episode + "/" + i + ".mp4")
                    .put("duration", seconds).put("bytes", seconds * 40000L).put("bak", ""));
        }
        JSONObject xstm = new JSONObject().put("title", title).put("duration", count * seconds).put("videos", videos)
                .put("header", new JSONObject().put("Referer", page)).put("isM3U8", false);
        return new JSONObject().put("errorCode", 0).put("refUrl", page).put("vid", parts[0]).put("xstm", xstm).toString();
    }

    /** A variety show's issue of the date "index" on "site": its page and stream link. */
    private static JSONObject issue(StandInServer server, Map<String, String> params) throws JSONException {
        JSONObject video = video(server, params.get("id"));
        String site = params.get("site");
        String date = params.get("index");
        if (video == null || site == null || date == null || !date.matches("\\d{8}")
                || !server.catalog().getJSONObject("details").getJSONObject(video.getString("id")).getJSONArray("sites")
                .toString().contains("\"" + site + "\"")) {
            return null;
        }
        String page = DetailApi.page(server, video, site, date);
        return new JSONObject().put("cat", video.getInt("cat")).put("title", video.getString("title")).put("from", site)
                .put("episode", page).put("xstm", "http://xstm.video.example/movie/" + site + "?url="
                        + URLEncoder.encode(page, StandardCharsets.UTF_8)).put("tracename", video.getString("id"));
    }

    /** The stations of tab "tid" from "start", 20 at a time, with the programme on now. */
    private static JSONObject stations(StandInServer server, Map<String, String> params) throws JSONException {
        JSONArray all = server.catalog().getJSONArray("liveStations");
        JSONArray tab = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("tab").equals(params.get("tid"))) {
                tab.put(all.getJSONObject(i));
            }
        }
        int start = params.containsKey("start") ? Integer.parseInt(params.get("start")) : 0;
        int len = params.containsKey("len") ? Integer.parseInt(params.get("len")) : 20;
        JSONArray list = new JSONArray();
        String now = LocalTime.now().toString();
        for (int i = start; i < Math.min(tab.length(), start + len); i++) {
            JSONObject s = tab.getJSONObject(i);
            JSONArray schedule = server.catalog().getJSONArray("liveSchedule");
            String playing = "";
            for (int j = 0; j < schedule.length(); j++) {
                playing = schedule.getJSONObject(j).getString("start").compareTo(now) <= 0 ? schedule.getJSONObject(j).getString("name") : playing;
            }
            list.put(new JSONObject().put("tvid", s.getString("tvid")).put("tvname", s.getString("tvname"))
                    .put("playname", playing).put("cover", server.image("live-" + s.getString("tvid")))
                    .put("backstatus", "0").put("xstm", "http://xstm.video.example/live/" + s.getString("tvid")));
        }
        return new JSONObject().put("count", String.valueOf(tab.length())).put("list", list);
    }

    /**
     * The guide of the station named by n (Base64 of its name, URL-encoded before the query encodes it again):
     * yesterday, today and tomorrow; ishave 0 for another name.
     */
    private static JSONObject menu(StandInServer server, String n) throws JSONException {
        String name = n == null ? "" : new String(Base64.getMimeDecoder().decode(URLDecoder.decode(n, StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        JSONObject station = null;
        JSONArray all = server.catalog().getJSONArray("liveStations");
        for (int i = 0; i < all.length(); i++) {
            station = all.getJSONObject(i).getString("tvname").equals(name) ? all.getJSONObject(i) : station;
        }
        long now = System.currentTimeMillis() / 1000;
        if (station == null) {
            return new JSONObject().put("ishave", "0").put("time", String.valueOf(now));
        }
        JSONArray days = new JSONArray();
        JSONArray schedule = server.catalog().getJSONArray("liveSchedule");
        ZoneId zone = ZoneId.systemDefault();
        for (int d = -1; d <= 1; d++) {
            LocalDate day = LocalDate.now(zone).plusDays(d);
            JSONArray programmes = new JSONArray();
            for (int j = 0; j < schedule.length(); j++) {
                JSONObject p = schedule.getJSONObject(j);
                long start = day.atTime(LocalTime.parse(p.getString("start"))).atZone(zone).toEpochSecond();
                long end = j + 1 < schedule.length()
                        ? day.atTime(LocalTime.parse(schedule.getJSONObject(j + 1).getString("start"))).atZone(zone).toEpochSecond()
                        : day.plusDays(1).atStartOfDay(zone).toEpochSecond();
                programmes.put(new JSONObject().put("tvname", p.getString("name")).put("start", start).put("end", end)
                        .put("epi", "").put("xstm", ""));
            }
            days.put(new JSONObject().put("tvname", name).put("date", day.toString()).put("menu", programmes));
        }
        return new JSONObject().put("ishave", "1").put("time", String.valueOf(now)).put("menu", days);
    }

    /** A stored zip holding one file; its text is chosen so that every byte of the zip is below 0x80. */
    private static String zip(String name, String type) {
        try {
            for (int n = 0; ; n++) {
                byte[] content = ("player library " + type + " " + n + "\n").getBytes(StandardCharsets.US_ASCII);
                CRC32 crc = new CRC32();
                crc.update(content);
                ZipEntry entry = new ZipEntry(name);
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(content.length);
                entry.setCompressedSize(content.length);
                entry.setCrc(crc.getValue());
                entry.setTime(new GregorianCalendar(2015, 0, 1).getTimeInMillis());
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream out = new ZipOutputStream(bytes)) {
                    out.putNextEntry(entry);
                    out.write(content);
                    out.closeEntry();
                }
                String text = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
                if (text.chars().allMatch(c -> c < 0x80)) {
                    return text;
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject video(StandInServer server, String id) throws JSONException {
        for (String key : new String[] {"videos", "clips"}) {
            JSONArray list = server.catalog().getJSONArray(key);
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).getString("id").equals(id)) {
                    return list.getJSONObject(i);
                }
            }
        }
        return null;
    }

    private static JSONObject station(StandInServer server, String tvid) throws JSONException {
        JSONArray all = server.catalog().getJSONArray("liveStations");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("tvid").equals(tvid)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private static String base(StandInServer server) {
        String image = server.image("x");
        return image.substring(0, image.indexOf("/media/"));
    }
}
