package com.uzmap.pkg.uzcore;

import android.app.Activity;

import java.io.File;

/**
 * Stand-in for the engine's web view, which can't be had here: it only holds the activity that the
 * modules show in and turns the engine's path schemes into folders of the app.
 */
public class UZWebView {
    private final Activity mActivity;

    public UZWebView(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * widget://a resolves in the app's files/widget folder, fs://a in files/fs and cache://a in the
     * cache folder; other paths are left alone.
     */
    public String makeRealPath(String path) {
        for (String scheme : new String[] {"widget", "fs", "cache"}) {
            if (path != null && path.startsWith(scheme + "://")) {
                File root = scheme.equals("cache") ? mActivity.getCacheDir() : new File(mActivity.getFilesDir(), scheme);
                return new File(root, path.substring(scheme.length() + 3)).getPath();
            }
        }
        return path;
    }
}
