package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Plain stand-in for a splash ad: a solid view with a word and a skip button. It reports onAdShow
 * once it is in a window, onAdClicked on a tap, onAdSkip from the skip button and onAdTimeOver
 * when its own countdown ends.
 */
public class TTSplashAd {
    static final int COUNTDOWN_MS = 5000;
    private final FrameLayout mView;
    private AdInteractionListener mListener;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    TTSplashAd(Context context) {
        mView = new FrameLayout(context);
        mView.addView(TTAdNative.word(context, "Ad", Color.rgb(46, 125, 50)));
        TextView skip = TTAdNative.word(context, "Skip", Color.DKGRAY);
        mView.addView(skip, new FrameLayout.LayoutParams(160, 80, Gravity.TOP | Gravity.END));
        final Runnable timeOver = new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdTimeOver();
                }
            }
        };
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onAdClicked(mView, 1);
                }
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mView.removeCallbacks(timeOver);
                if (mListener != null) {
                    mListener.onAdSkip();
                }
            }
        });
        mView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                mView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onAdShow(mView, 1);
                        }
                    }
                });
                mView.postDelayed(timeOver, COUNTDOWN_MS);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                mView.removeCallbacks(timeOver);
            }
        });
    }

    public View getSplashView() {
        return mView;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        mListener = listener;
    }
}
