/* The stand-in server's answers for search, hot words and suggestions, web-search detail, history, favourites and subscriptions. */
package standin;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class SearchApi implements StandInServer.Group {

    @Override
    public JSONObject answer(StandInServer server, String method, Map<String, String> params) throws JSONException {
        return null;
    }
}
