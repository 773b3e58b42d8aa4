package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

/**
 * Plain stand-in for the ad SDK's loader. It answers on the main thread: with an ad when the SDK
 * was started with an app id and the slot has a code id, else with onError.
 */
public class TTAdNative {
    private final Context mContext;
    private final String mAppId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context, String appId) {
        mContext = context;
        mAppId = appId;
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    /** The stand-in answers at once, so the timeout never passes. */
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeout) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (unusable(slot)) {
                    listener.onError(40004, "no app id or code id");
                } else {
                    listener.onSplashAdLoad(new TTSplashAd(mContext));
                }
            }
        });
    }

    public void loadBannerExpressAd(final AdSlot slot, final NativeExpressAdListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (unusable(slot)) {
                    listener.onError(40004, "no app id or code id");
                } else {
                    listener.onNativeExpressAdLoad(Collections.singletonList(new TTNativeExpressAd(mContext, slot)));
                }
            }
        });
    }

    private boolean unusable(AdSlot slot) {
        return TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(slot.codeId);
    }

    /** A solid view with a word on it, which is all the stand-in's ads show. */
    static TextView word(Context context, String word, int color) {
        TextView view = new TextView(context);
        view.setText(word);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }
}
