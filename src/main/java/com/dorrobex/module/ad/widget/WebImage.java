/*
 * Fetches and decodes a bitmap from a URL string, on the calling thread.
 */
package com.dorrobex.module.ad.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A SmartImage read from a URL (http or file); null when it can't be read or decoded.
 */
public class WebImage implements SmartImage {
    private final String url;

    public WebImage(String url) {
        this.url = url;
    }

    @Override
    public Bitmap getBitmap(Context context) {
        // A malformed URL also ends in the IOException branch, since MalformedURLException is one.
        // The stream is closed either way.
        try (InputStream input = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            return null;
        }
    }
}
