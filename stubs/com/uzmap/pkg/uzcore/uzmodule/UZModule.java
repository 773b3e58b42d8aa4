package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.uzmap.pkg.uzcore.UZWebView;

/**
 * Stand-in for the engine's module base class. The engine creates a module with its web view and
 * calls its jsmethod_ methods; views that a module inserts lie over the activity's content.
 */
public abstract class UZModule {
    private final UZWebView mWebView;

    public UZModule(UZWebView webView) {
        mWebView = webView;
    }

    public Context context() {
        return mWebView.getActivity();
    }

    public Activity activity() {
        return mWebView.getActivity();
    }

    public String makeRealPath(String path) {
        return mWebView.makeRealPath(path);
    }

    /** fixedOn names a frame of the engine's and fixed whether the view scrolls with the page: this stand-in has one window, so both are ignored. */
    public void insertViewToCurWindow(View view, ViewGroup.LayoutParams params, String fixedOn, boolean fixed, boolean useless) {
        ViewGroup content = activity().findViewById(android.R.id.content);
        content.addView(view, params);
    }

    public void removeViewFromCurWindow(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Called by the engine when it cleans the module up. */
    protected void onClean() {
    }
}
