/* The stand-in server's answers for the detail pages (movie, TV, variety, generic, short video), episodes and the episode selectors. */
package standin;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class DetailApi implements StandInServer.Group {

    @Override
    public JSONObject answer(StandInServer server, String method, Map<String, String> params) throws JSONException {
        return null;
    }
}
