package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** Plain stand-in for the ad SDK's entry point: the ad service can't be had here. */
public class TTAdSdk {
    private static TTAdManager sManager;

    public static void init(Context context, TTAdConfig config) {
        sManager = new TTAdManager(config.appId);
    }

    /** Null until init. */
    public static TTAdManager getAdManager() {
        return sManager;
    }
}
