package com.uzmap.pkg.uzcore.uzmodule;

import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the engine's call context: one script call's JSON params and its callback.
 */
public class UZModuleContext {

    /** What the engine hands the callback's JSON to. */
    public interface Callback {
        void onSuccess(JSONObject json, boolean deleteCallback);
    }

    private final UZWebView mWebView;
    private final JSONObject mParams;
    private final Callback mCallback;

    public UZModuleContext(UZWebView webView, JSONObject params, Callback callback) {
        mWebView = webView;
        mParams = params;
        mCallback = callback;
    }

    public String optString(String name) {
        return mParams.optString(name);
    }

    public String optString(String name, String fallback) {
        return mParams.optString(name, fallback);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return mParams.optBoolean(name, fallback);
    }

    public double optDouble(String name) {
        return mParams.optDouble(name);
    }

    public int optInt(String name, int fallback) {
        return mParams.optInt(name, fallback);
    }

    public JSONObject optJSONObject(String name) {
        return mParams.optJSONObject(name);
    }

    public JSONArray optJSONArray(String name) {
        return mParams.optJSONArray(name);
    }

    public String makeRealPath(String path) {
        return mWebView.makeRealPath(path);
    }

    public void success(JSONObject json, boolean deleteCallback) {
        mCallback.onSuccess(json, deleteCallback);
    }
}
