/* The stand-in server's answers for feedback, upgrade, promotion, data plans, the game centre, push routing, statistics, crash uploads and the web view. */
package standin;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MiscApi implements StandInServer.Group {

    @Override
    public JSONObject answer(StandInServer server, String method, Map<String, String> params) throws JSONException {
        switch (method) {
            case "feedback":
                String msg = params.get("msg");
                return new JSONObject().put("data", new JSONObject().put("result", msg == null || msg.isEmpty() ? "fail" : "ok"));
            case "focus.appmarket":
                return StandInServer.list(apps(server, null, true));
            case "appmarket.list":
                JSONArray all = apps(server, params.get("type"), false);
                int count = Math.max(1, Integer.parseInt(params.getOrDefault("count", "20")));
                int page = Math.max(1, Integer.parseInt(params.getOrDefault("page", "1")));
                JSONArray list = new JSONArray();
                for (int i = (page - 1) * count; i < Math.min(all.length(), page * count); i++) {
                    list.put(all.get(i));
                }
                return new JSONObject().put("data", new JSONObject().put("curpage", page)
                        .put("totalpage", Math.max(1, (all.length() + count - 1) / count)).put("list", list));
            default:
                return null;
        }
    }

    /** The crash upload's reply is a number. */
    @Override
    public String other(StandInServer server, String host, String path, Map<String, String> params) {
        return host.equals("dump.video.example") ? "0" : null;
    }

    /** The market's apps of one type (all when null), or those on its focus banner; APKs are the server's own files. */
    private static JSONArray apps(StandInServer server, String type, boolean focus) throws JSONException {
        String media = server.image("x");
        String base = media.substring(0, media.indexOf("/media/"));
        JSONArray source = server.catalog().getJSONArray("marketApps");
        JSONArray out = new JSONArray();
        for (int i = 0; i < source.length(); i++) {
            JSONObject app = source.getJSONObject(i);
            if (focus ? app.getBoolean("focus") : type == null || app.getJSONArray("types").toString().contains("\"" + type + "\"")) {
                String pkg = app.getString("packageName");
                out.put(new JSONObject(app.toString()).put("title", app.getString("appName")).put("type", 1)
                        .put("icon", server.image(pkg)).put("cover", server.image("banner-" + pkg))
                        .put("url", base + "/media/" + pkg + ".apk"));
            }
        }
        return out;
    }
}
