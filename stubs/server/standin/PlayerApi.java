/* The stand-in server's answers for the players, stream resolving, the player library download, play-error reports and live TV. */
package standin;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class PlayerApi implements StandInServer.Group {

    @Override
    public JSONObject answer(StandInServer server, String method, Map<String, String> params) throws JSONException {
        return null;
    }
}
