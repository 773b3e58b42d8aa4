/*
 * Loads an image view's picture in the background. setImageUrl shows a placeholder, fetches the
 * bitmap through a WebImage on a shared pool, and posts the result back to the main thread.
 */
package com.dorrobex.module.ad.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorrobex.sdk.goodAdModule.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An ImageView that loads its image off the main thread, showing loading_default meanwhile and
 * load_failure when the image can't be had.
 */
public class SmartImageView extends ImageView {
    /**
     * Shared by every instance, so at most four images load at once and the rest wait in the
     * pool's queue.
     */
    private static final ExecutorService threadPool = Executors.newFixedThreadPool(4);

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        setImageResource(R.drawable.loading_default);
        final SmartImage image = new WebImage(url);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = image.getBitmap(getContext());
                // Views may only be changed on the main thread, so the result is posted to its
                // looper rather than set here.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            setImageBitmap(bitmap);
                        } else {
                            setImageResource(R.drawable.load_failure);
                        }
                    }
                });
            }
        });
    }
}
