/*
 * Converts between JSON strings and plain objects for exchanging xstm values. XstmRequest holds a
 * site, a URL, a quality code and header pairs, and XstmResponse holds result and xstm strings.
 * XstmHackParam reads a config whose "AppParser" member is itself a JSON string, and it can also
 * build an XstmRequest from the outer object. The request and response parsers return null on
 * malformed input, while XstmHackParam.fromString lets JSONException reach the caller.
 */
package com.qihoo.video.plugins;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XstmConverter {

    /**
     * Codes 0 to 4, in the order getQuality maps the names "normal" through "real".
     */
    public static final int QUALITY_NORMAL = 0;
    public static final int QUALITY_HIGH = 1;
    public static final int QUALITY_SUPER = 2;
    public static final int QUALITY_SUPER2 = 3;
    public static final int QUALITY_REAL = 4;

    /**
     * The match is exact and case-sensitive, and null or unknown names fall back to 0; for
     * example, "HIGH" gives QUALITY_NORMAL.
     */
    public static int getQuality(String value) {
        if ("normal".equals(value)) return QUALITY_NORMAL;
        if ("high".equals(value)) return QUALITY_HIGH;
        if ("super".equals(value)) return QUALITY_SUPER;
        if ("super2".equals(value)) return QUALITY_SUPER2;
        if ("real".equals(value)) return QUALITY_REAL;
        return 0; // normal
    }

    public static class XstmRequest{
        public String website;
        public String url;
        public int quality;
        public Header[] headers;

        /**
         * getString, getInt and getJSONArray throw when their key is missing, so a string without
         * "header" yields null even if the other keys are present. An empty header array leaves
         * headers null. Each element contributes only the first key its iterator yields, and an
         * empty element leaves a Header whose key and value are null.
         */
        public static XstmRequest fromString(String str) {
            XstmRequest request = new XstmRequest();
            try {
                JSONObject jobj = new JSONObject(str);
                request.website = jobj.getString("website");
                request.url     = jobj.getString("url");
                request.quality = jobj.getInt("quality");

                JSONArray jheaders = jobj.getJSONArray("header");
                if(jheaders != null && jheaders.length() != 0){
                    request.headers = new Header[jheaders.length()];

                    for(int i = 0; i < jheaders.length(); i++){
                        request.headers[i] = new Header();

                        JSONObject elem = jheaders.getJSONObject(i);
                        Iterator iter = elem.keys();
                        if(iter.hasNext()){
                            String key     = (String) iter.next();
                            String value   = elem.getString(key);
                            request.headers[i] = new Header();
                            request.headers[i].key   = key;
                            request.headers[i].value = value;
                        }
                    }
                }
            } catch (JSONException e) {
                request = null;
            }
            return request;
        }

        /**
         * Writes one single-key object per header, the same shape fromString reads back.
         */
        @Override
        public String toString() {
            // {"website":"","url":"", "quality":1,"header":[{"header1":"value1"},{"header2":"value2"}]}
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("website", website);
                jobj.put("url", url);
                jobj.put("quality", quality);
                JSONArray array = null;
                if(headers!=null) {
                    array = new JSONArray();
                    for(int i=0;i<headers.length;++i){
                        JSONObject header = new JSONObject();
                        header.put(headers[i].key, headers[i].value);
                        array.put(header);
                    }
                    jobj.put("header", array);
                }

            } catch (JSONException e) {
                // Any failed put makes toString return null rather than partial JSON.
                jobj = null;
            }

            if(jobj != null)
                return jobj.toString();
            else
                return null;
        }

        public static class Header{
            public String key;
            public String value;
        }
    }

    public static class XstmResponse {
        public String result;
        public String xstm;

        /**
         * Both keys are required, and a missing one yields null, the same as null or empty input.
         */
        public static XstmResponse fromString(String str) {
            if(TextUtils.isEmpty(str))
                return null;

            XstmResponse resp = new XstmResponse();
            try{
                JSONObject jobj = new JSONObject(str);
                resp.result = jobj.getString("result");
                resp.xstm = jobj.getString("xstm");
            }catch (JSONException e){
                resp = null;
            }
            return resp;
        }

        @Override
        public String toString() {
            // {"result":"","xstm":""}
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("result", result);
                jobj.put("xstm", xstm);
            } catch (JSONException e) {
                jobj = null;
            }

            if(jobj != null)
                return jobj.toString();
            else
                return null;
        }
    }

    public static class XstmHackParam{
        public XstmRequest request;
        public boolean local;
        public String packageurl;
        public int packageversion;

        public boolean pluginon;
        public String pluginversion; /* plugin version **/
        public String pluginurl;     /* plugin url **/
        public String classname;     /* AppParser class path **/
        public long currenttime;     /* cur_time **/

        /**
         * After the null check, the outer string must be valid JSON, or JSONException is thrown.
         * Its "AppParser" string is then parsed as a second JSON object. Plugin and package fields
         * are read with opt getters, which default to false, "" or 0 when a key is absent. A
         * non-local config returns with a fresh, empty request. A local one fills the request URL
         * from "ref", the website from "site" and the headers from the "header" object; quality
         * keeps its default of 0.
         */
        public static XstmHackParam fromString(String xstmhack) throws JSONException {
            XstmHackParam hackParam = new XstmHackParam();
            if (xstmhack == null) return null;

            hackParam.request = new XstmRequest();

            JSONObject jobj = new JSONObject(xstmhack);

            String app_parser_str = jobj.optString("AppParser");

            // optString gives "" for a missing key, so an absent or whitespace-only AppParser
            // returns null.
            if (app_parser_str == null || app_parser_str.trim().length() == 0) {
                return null;
            }
            JSONObject app_parser = new JSONObject(app_parser_str);
            
            hackParam.local = app_parser.optBoolean("local");
            
            hackParam.pluginon = app_parser.optBoolean("pluginon");
            hackParam.packageurl = app_parser.optString("packageurl");
            hackParam.packageversion = app_parser.optInt("packageversion");
            
            hackParam.pluginversion = app_parser.optString("pluginversion");
            hackParam.pluginurl = app_parser.optString("pluginurl");
            hackParam.classname = app_parser.optString("classname");
            hackParam.currenttime = app_parser.optLong("cur_time");
            
            Log.d("lcy", "local = " + hackParam.local + ", packageurl = " + hackParam.packageurl + ", packageversion = " + hackParam.packageversion);
            Log.i("360XSTM", "[XstmHackParam] 插件信息：pluginversion:" + hackParam.pluginversion + " pluginurl: " + hackParam.pluginurl + " classname:" + hackParam.classname);
            
            if (!hackParam.local){
                return hackParam;
            }

            hackParam.request.url     = jobj.optString("ref");
            hackParam.request.website = jobj.optString("site");
            // optString never returns null, so this equals call is safe on a missing "site"; it
            // turns one site alias into the name the request uses.
            if (hackParam.request.website.equals("iqiyi")){
                hackParam.request.website = "qiyi";
            }
            Log.d("lcy", "url = " + hackParam.request.url + ", website = " + hackParam.request.website);
            // A missing "header" gives "", and parsing "" throws JSONException, which reaches the
            // caller.
            JSONObject headers = new JSONObject(jobj.optString("header"));
            Iterator<String> keys = headers.keys();
            // The keys are gathered first so the array can be sized, then each value is read with
            // optString. For example, {"A":"1","B":"2"} becomes two Headers, A=1 and B=2, in
            // iterator order.
            ArrayList<String> keylist = new ArrayList<String>();
            while(keys.hasNext()){
                String key = String.valueOf(keys.next());
                keylist.add(key);
                Log.d("lcy", "key = " + key);
            }
            XstmRequest.Header[] reqheaders = new XstmRequest.Header[keylist.size()];
            Log.d("lcy", "key size = " + keylist.size());
            for(int i=0;i<reqheaders.length;i++){
                XstmRequest.Header h = new XstmRequest.Header();
                h.key = keylist.get(i);
                h.value = headers.optString(keylist.get(i));
                Log.d("lcy", "value = " + h.value);
                reqheaders[i] = h;
            }

            hackParam.request.headers = reqheaders;
            
            Log.d("lcy", "request.quality = " + hackParam.request.quality);
            
            return hackParam;
        }
    }

}
