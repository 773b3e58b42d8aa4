/*
 * Puts a full-window splash over the activity, takes it down again and prepares the media for the
 * next launch. showSplashView chooses where the media comes from and builds an image or video view
 * with a skip label on top. It hands both to a Countdown, which ticks on the looper and removes
 * the splash once, telling the listener why. updateSplashData runs separately: it writes the ad's
 * open link and type to shared preferences at once, and downloads an http media on a background
 * thread into one cache file. showSplashView reads that same preferences file and cache file.
 */
package com.dorrobex.module.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorrobex.module.ad.widget.SmartImageView;
import com.dorrobex.sdk.goodAdModule.R;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * The module's own splash: an image or a video over the whole activity with a skip button that
 * counts the seconds down. updateSplashData keeps the media of the last launch in the cache, and
 * the next launch of the same URL shows that copy.
 */
public class SplashView {

    /**
     * Name of the preferences file both methods share. Its keys are "media", "openUrl" and "type".
     */
    private static final String PREFS = "ad_splash";

    public interface OnSplashViewActionListener {
        void onSplashImageClick(String url);

        void onSplashViewDismiss(boolean initiativeClose);
    }

    /**
     * clickArea is how many quarters of the splash, counted from its bottom, open the ad on a tap:
     * 4 or more the whole splash, 1 to 3 its lower part, 0 or less none.
     */
    public static void showSplashView(UZModuleContext moduleContext, Activity activity, String imgUrl,
                                      final int skipDuration, final int clickArea, String mediaType,
                                      final boolean openVoice, final OnSplashViewActionListener listener) {
        // Must run on the main thread: it adds views to the window, and the Countdown's Handler
        // binds to the calling thread's looper.
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        File stored = mediaFile(activity);
        String source;
        // The cached copy wins only when it was saved for this same URL. After updateSplashData
        // has finished for a URL, the next launch with that URL plays the file in the cache, while
        // a different URL falls to the next two cases. Anything not starting with http is taken as
        // the module's own path and resolved by makeRealPath.
        if (imgUrl.equals(prefs.getString("media", null)) && stored.exists()) {
            source = Uri.fromFile(stored).toString();
        } else if (imgUrl.startsWith("http")) {
            source = imgUrl;
        } else {
            source = Uri.fromFile(new File(moduleContext.makeRealPath(imgUrl))).toString();
        }

        final FrameLayout splash = new FrameLayout(activity);
        final View media;
        if ("video".equals(mediaType)) {
            final VideoView video = new VideoView(activity);
            // The MediaPlayer is reachable only once it is prepared, so muting happens here.
            video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (!openVoice) {
                        mp.setVolume(0f, 0f);
                    }
                }
            });
            video.setVideoURI(Uri.parse(source));
            video.start();
            media = video;
        } else {
            SmartImageView image = new SmartImageView(activity);
            image.setScaleType(SmartImageView.ScaleType.CENTER_CROP);
            image.setImageUrl(source);
            media = image;
        }
        splash.addView(media, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        final TextView skip = new TextView(activity);
        skip.setBackgroundResource(R.drawable.skip_bg);
        skip.setTextColor(activity.getResources().getColor(R.color.skipButtonColor));
        skip.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams skipParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        // The margins and padding are raw pixels, so the label's size varies with screen density.
        skipParams.topMargin = skipParams.rightMargin = 60;
        skip.setPadding(30, 10, 30, 10);
        // Added after the media, so the FrameLayout draws the label above it.
        splash.addView(skip, skipParams);

        // Both the skip label and the timeout end in countdown.dismiss, which acts only once.
        final Countdown countdown = new Countdown(splash, media, skip, skipDuration, listener);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                countdown.dismiss(true);
            }
        });
        media.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only the lift of a touch counts, and only in the lower part chosen by clickArea.
                // With a 2000-pixel-high view and clickArea 1 the limit is 2000 × 3 / 4 = 1500, so
                // taps from y 1500 down to the bottom open the ad.
                if (event.getAction() == MotionEvent.ACTION_UP
                        && event.getY() >= view.getHeight() * (4 - clickArea) / 4f) {
                    // The link is the one the last updateSplashData call stored, not one passed in
                    // here. Before any such call it is an empty string.
                    listener.onSplashImageClick(prefs.getString("openUrl", ""));
                }
                // Returning true takes every touch on the media, so touches never reach views
                // under the splash.
                return true;
            }
        });
        ((ViewGroup) activity.getWindow().getDecorView()).addView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The first run shows the full count at once. For example, skipDuration 3 shows 3, 2 and 1
        // a second apart and dismisses on the fourth run, three seconds in. A count of 0 or less
        // dismisses before the splash is ever drawn.
        countdown.run();
    }

    /**
     * Shows the seconds left on the skip button, one a second; at zero the splash goes.
     */
    private static class Countdown implements Runnable {
        /**
         * Created with the calling thread's looper, so the ticks and the dismiss from the timeout
         * run on that thread.
         */
        private final Handler handler = new Handler();
        private final View splash;
        private final View media;
        private final TextView skip;
        private final OnSplashViewActionListener listener;
        private int left;

        Countdown(View splash, View media, TextView skip, int seconds, OnSplashViewActionListener listener) {
            this.splash = splash;
            this.media = media;
            this.skip = skip;
            this.left = seconds;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (left <= 0) {
                dismiss(false);
                return;
            }
            // left is shown first and then lowered, so the label always shows how many more ticks
            // remain before dismissal.
            skip.setText("跳过 " + left--);
            handler.postDelayed(this, 1000);
        }

        void dismiss(boolean initiativeClose) {
            // Once removed, the splash has no parent. A skip tap after the timeout, or a second
            // tap, neither repeats the cleanup nor calls the listener again.
            if (splash.getParent() == null) {
                return;
            }
            // Drops the queued next tick, so the countdown stops after a skip tap.
            handler.removeCallbacks(this);
            if (media instanceof VideoView) {
                ((VideoView) media).stopPlayback();
            }
            ((ViewGroup) splash.getParent()).removeView(splash);
            // true when the skip label was tapped, false when the count ran out.
            listener.onSplashViewDismiss(initiativeClose);
        }
    }

    /**
     * Records the splash's data for the next launch and stores an http media in the cache; the
     * stored copy counts only once it is whole.
     */
    public static void updateSplashData(Activity activity, final String imgUrl, String openUrl, String mediaType) {
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // These are written on every call, even when the download below is skipped, so a later tap
        // opens the new link at once.
        prefs.edit().putString("openUrl", openUrl).putString("type", mediaType).apply();
        final File stored = mediaFile(activity);
        // Non-http media is never cached, and an http URL already stored whole is not fetched
        // again.
        if (!imgUrl.startsWith("http") || (imgUrl.equals(prefs.getString("media", null)) && stored.exists())) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Downloading to a side file means a half-written file never sits at the stored
                // path that showSplashView checks.
                File part = new File(stored.getPath() + ".part");
                byte[] buffer = new byte[8192];
                try (InputStream input = new URL(imgUrl).openStream(); OutputStream output = new FileOutputStream(part)) {
                    for (int n; (n = input.read(buffer)) != -1; ) {
                        output.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // "media" is set only after the rename, so it always names the URL of a whole
                // file. A failed read returns before this point and leaves the previous URL and
                // file in place.
                if (part.renameTo(stored)) {
                    prefs.edit().putString("media", imgUrl).apply();
                }
            }
        }).start();
    }

    /**
     * One fixed file in the app cache, shared by both methods, and each new download replaces it.
     * If the system clears the cache, exists() turns false and showSplashView falls back to the
     * URL.
     */
    private static File mediaFile(Context context) {
        return new File(context.getCacheDir(), "ad_splash_media");
    }
}
