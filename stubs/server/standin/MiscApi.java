/* The stand-in server's answers for feedback, upgrade, promotion, data plans, the game centre, push routing, statistics, crash uploads and the web view. */
package standin;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class MiscApi implements StandInServer.Group {

    @Override
    public JSONObject answer(StandInServer server, String method, Map<String, String> params) throws JSONException {
        return null;
    }
}
