package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Plain stand-in for a banner ad: render() reports onRenderSuccess with the slot's size and then
 * onAdShow, or onRenderFail when the slot has no size; a tap reports onAdClicked.
 */
public class TTNativeExpressAd {
    private final View mView;
    private final AdSlot mSlot;
    private ExpressAdInteractionListener mListener;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    TTNativeExpressAd(Context context, AdSlot slot) {
        mSlot = slot;
        mView = TTAdNative.word(context, "Ad banner", Color.rgb(21, 101, 192));
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onAdClicked(mView, 2);
            }
        });
    }

    /** The real SDK rotates its banners; the stand-in has one. */
    public void setSlideIntervalTime(int intervalTime) {
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        mListener = listener;
    }

    public void render() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mSlot.width <= 0 || mSlot.height <= 0) {
                    mListener.onRenderFail(mView, "no size", 107);
                    return;
                }
                mListener.onRenderSuccess(mView, mSlot.width, mSlot.height);
                mListener.onAdShow(mView, 2);
            }
        });
    }
}
