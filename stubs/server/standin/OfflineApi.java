/* The stand-in server's answers for downloads, the offline centre, the magic pocket, offline notifications, helper-app import and the download-DB rebuild. */
package standin;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class OfflineApi implements StandInServer.Group {

    @Override
    public JSONObject answer(StandInServer server, String method, Map<String, String> params) throws JSONException {
        return null;
    }
}
