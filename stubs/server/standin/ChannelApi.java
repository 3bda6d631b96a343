/* The stand-in server's answers for the channel directory and pages, rankings, topics, the little theatre and the inline clips. */
package standin;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class ChannelApi implements StandInServer.Group {

    @Override
    public JSONObject answer(StandInServer server, String method, Map<String, String> params) throws JSONException {
        return null;
    }
}
