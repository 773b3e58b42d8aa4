/*
 * Reads a position and size from a script call's "rect" object, one value per method. Each method
 * looks rect up again and falls back through optInt. For example, {"rect":{"x":10}} on a 1080x1920
 * screen gives x 10, y 0, w 1080 and h 1920.
 */
package com.dorrobex.module.ad;

import android.content.Context;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

/**
 * Reads the call's "rect" {x, y, w, h}: x and y default to 0, w and h to the full width and height.
 */
public class JsParamsUtil {

    private static JsParamsUtil instance;

    /**
     * Created on first use and shared after that. The object holds no state, so the one instance
     * serves every call.
     */
    public static JsParamsUtil getInstance() {
        if (instance == null) {
            instance = new JsParamsUtil();
        }
        return instance;
    }

    public int x(UZModuleContext moduleContext) {
        return rect(moduleContext).optInt("x", 0);
    }

    public int y(UZModuleContext moduleContext) {
        return rect(moduleContext).optInt("y", 0);
    }

    public int w(UZModuleContext moduleContext, Context context) {
        return rect(moduleContext).optInt("w", context.getResources().getDisplayMetrics().widthPixels);
    }

    public int h(UZModuleContext moduleContext, Context context) {
        return rect(moduleContext).optInt("h", context.getResources().getDisplayMetrics().heightPixels);
    }

    private JSONObject rect(UZModuleContext moduleContext) {
        JSONObject rect = moduleContext.optJSONObject("rect");
        // An empty object makes every lookup fall back to its default instead of failing on null.
        return rect != null ? rect : new JSONObject();
    }
}
