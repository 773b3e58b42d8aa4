package com.uzmap.pkg.uzkit.request;

/** Stand-in for the engine's download request: a URL, where to save it and whom to tell. */
public class HttpDownload {
    final String url;
    String savePath;
    String defaultSavePath;
    RequestCallback callback;

    public HttpDownload(String url) {
        this.url = url;
    }

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    /** Used when no save path is set. */
    public void setDefaultSavePath(String defaultSavePath) {
        this.defaultSavePath = defaultSavePath;
    }

    /** The engine's own response cache; this stand-in always downloads. */
    public void setShouldCache(boolean shouldCache) {
    }

    /** The engine's progress reports to its web layer; this stand-in reports to the callback only. */
    public void setNeedReport(boolean needReport) {
    }
}
