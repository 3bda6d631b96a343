/*
 * Interfaces added below SDK 17 go into a name-to-object map. After each page load,
 * SafeWebViewClient calls injectJavascriptInterfaces, which loads a cached javascript: URL
 * defining one stub object per interface. A stub call reaches handleJsInterface as prompt text:
 * the prefix plus JSON naming the object, the method and the arguments. handleJsInterface matches
 * a method by name and argument count, invokes it, and confirms the prompt with the result's text.
 * Adding an interface clears the cache, so the next injection includes it.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * WebView whose JavaScript interfaces are not handed to addJavascriptInterface before Android
 * 4.2, where that call exposes every Java method to the page. There, each interface is injected
 * as a script object whose methods call prompt(), and SafeWebChromeClient passes the prompt to
 * handleJsInterface, which calls only the public methods of the object's own class.
 */
public class SafeWebView extends WebView {
    /**
     * Marks a prompt as an interface call; any prompt without it is cancelled, not invoked.
     */
    private static final String MSG_PROMPT_HEADER = "SafeWebView:";

    /**
     * Filled only below SDK 17; from 17 on it stays empty, so injection does nothing.
     */
    private final Map<String, Object> mJsInterfaceMap = new HashMap<String, Object>();
    /**
     * Null means the script must be rebuilt from the map before the next injection.
     */
    private String mJsStringCache = null;

    public SafeWebView(Context context) {
        super(context);
    }

    public SafeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void addJavascriptInterface(Object obj, String interfaceName) {
        if (Build.VERSION.SDK_INT >= 17) {
            super.addJavascriptInterface(obj, interfaceName);
            return;
        }
        mJsInterfaceMap.put(interfaceName, obj);
        mJsStringCache = null;
    }

    /**
     * Loads the script into the WebView it is given. The map and cache come from this instance,
     * and an empty map loads nothing.
     */
    public void injectJavascriptInterfaces(WebView webView) {
        if (mJsInterfaceMap.isEmpty()) {
            return;
        }
        // Built once per change of the map, so repeated page loads reuse the same string.
        if (mJsStringCache == null) {
            mJsStringCache = genJavascriptInterfacesString();
        }
        webView.loadUrl(mJsStringCache);
    }

    /** The script has no spaces, as QihooWebView.loadUrl strips them. */
    private String genJavascriptInterfacesString() {
        StringBuilder script = new StringBuilder("javascript:(function(){");
        for (Map.Entry<String, Object> entry : mJsInterfaceMap.entrySet()) {
            String name = entry.getKey();
            // The if(!window.name) guard leaves alone any object the page already defines under
            // that name, and makes a second injection into the same page harmless.
            script.append("if(!window.").append(name).append("){window.").append(name).append("={");
            // getMethods lists the public methods, inherited ones included. Those declared by
            // Object are skipped so that wait, notify, getClass and the like get no stub.
            for (Method method : entry.getValue().getClass().getMethods()) {
                if (method.getDeclaringClass() == Object.class) {
                    continue;
                }
                // For example, a call app.play(1,'x') on interface "app" sends the prefix followed
                // by {"obj":"app","func":"play","args":[1,"x"]}. It returns whatever text the
                // prompt gives back.
                script.append(method.getName()).append(":function(){return(prompt('")
                        .append(MSG_PROMPT_HEADER).append("'+JSON.stringify({obj:'").append(name)
                        .append("',func:'").append(method.getName())
                        .append("',args:Array.prototype.slice.call(arguments)})));},");
            }
            script.append("};}");
        }
        return script.append("})()").toString();
    }

    public void handleJsInterface(WebView view, String url, String message, String defaultValue,
            JsPromptResult result) {
        // A cancelled prompt returns null to the page's script.
        if (message == null || !message.startsWith(MSG_PROMPT_HEADER)) {
            result.cancel();
            return;
        }
        try {
            // The JSON after the prefix is parsed; a missing obj or func key throws JSONException
            // and ends in cancel.
            JSONObject call = new JSONObject(message.substring(MSG_PROMPT_HEADER.length()));
            // An unknown interface name gives null here, which throws at getClass below and also
            // ends in cancel.
            Object obj = mJsInterfaceMap.get(call.getString("obj"));
            String func = call.getString("func");
            JSONArray args = call.optJSONArray("args");
            int count = args == null ? 0 : args.length();
            // Methods match by name and argument count only, so among same-count overloads the
            // first one getMethods lists is used, whatever the argument types.
            for (Method method : obj.getClass().getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                if (!method.getName().equals(func) || types.length != count
                        || method.getDeclaringClass() == Object.class) {
                    continue;
                }
                Object[] values = new Object[count];
                for (int i = 0; i < count; i++) {
                    // JSON null becomes Java null; other values keep their JSON types, such as
                    // Integer, Double, Boolean or JSONObject.
                    Object arg = args.isNull(i) ? null : args.get(i);
                    // Only String parameters are converted, so a number sent to a String parameter
                    // arrives as its text: 5 becomes "5". Any other type mismatch makes invoke
                    // throw, and the prompt is cancelled.
                    values[i] = (types[i] == String.class && arg != null) ? arg.toString() : arg;
                }
                Object ret = method.invoke(obj, values);
                // The result goes back to the script as the prompt's return value; a null result
                // becomes an empty string, anything else its toString.
                result.confirm(ret == null ? "" : ret.toString());
                return;
            }
        } catch (Exception e) {
            // Reflection, JSON and invocation errors are all logged and fall through to cancel.
            e.printStackTrace();
        }
        result.cancel();
    }
}
