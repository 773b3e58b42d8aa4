package com.uzmap.pkg.uzkit.request;

/** Stand-in for the engine's request callback. Both methods are called on the download's worker thread. */
public abstract class RequestCallback {

    public abstract void onFinish(HttpResult result);

    /** total is the body's length in bytes, progress the percent written so far (100 at the end). */
    public void onProgress(long total, double progress) {
    }
}
