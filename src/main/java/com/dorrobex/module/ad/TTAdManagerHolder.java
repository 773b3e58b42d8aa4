/*
 * Keeps the ad SDK's one-time setup and access together. init builds the config and sets the flag,
 * and get refuses to run until the flag is set.
 */
package com.dorrobex.module.ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Starts the ad SDK once, with the app id of the first init, and hands out its ad manager.
 */
public class TTAdManagerHolder {

    private static boolean sInit;

    public static TTAdManager get() {
        if (!sInit) {
            // Throws until init has been called at least once.
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context, String appId) {
        if (!sInit) {
            // The flag is set only after TTAdSdk.init returns, so if that call throws, a later
            // init tries again.
            TTAdSdk.init(context, new TTAdConfig.Builder().appId(appId).build());
            sInit = true;
        }
    }
}
