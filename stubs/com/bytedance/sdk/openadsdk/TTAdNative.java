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

    public interface ErrorListener {
        void onError(int code, String message);
    }

    public interface SplashAdListener extends ErrorListener {
        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeExpressAdListener extends ErrorListener {
        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    /** The stand-in answers at once, so the timeout never passes. */
    public void loadSplashAd(AdSlot slot, final SplashAdListener listener, int timeout) {
        answer(slot, listener, new Runnable() {
            @Override
            public void run() {
                listener.onSplashAdLoad(new TTSplashAd(mContext));
            }
        });
    }

    public void loadBannerExpressAd(final AdSlot slot, final NativeExpressAdListener listener) {
        answer(slot, listener, new Runnable() {
            @Override
            public void run() {
                listener.onNativeExpressAdLoad(Collections.singletonList(new TTNativeExpressAd(mContext, slot)));
            }
        });
    }

    /** Loads on the main thread, or answers onError without an app id or a code id. */
    private void answer(final AdSlot slot, final ErrorListener listener, final Runnable load) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(slot.codeId)) {
                    listener.onError(40004, "no app id or code id");
                } else {
                    load.run();
                }
            }
        });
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
