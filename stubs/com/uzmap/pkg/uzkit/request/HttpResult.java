package com.uzmap.pkg.uzkit.request;

/** Stand-in for the engine's request result: what a finished download reports. */
public class HttpResult {
    /** Bytes written to the save path; 0 when the download failed. */
    public long fileSize;
}
