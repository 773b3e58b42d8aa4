/*
 * Exposes an audio player to the JavaScript layer of an APICloud app as a module whose jsmethod_
 * methods are called from script. jsmethod_initPlayer replaces the AudioPlayer and, for http
 * paths, also starts a background download through APICloudHttpClient. That download's progress is
 * throttled in DownloadListener, posted to mDownloadHandler, and turned into "buffering" events by
 * eventBufferCallBack. Event listeners are static, so they are shared by every instance of the
 * module and are cleared in onClean.
 */
package com.dorrobex.audioplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.request.APICloudHttpClient;
import com.uzmap.pkg.uzkit.request.HttpDownload;
import com.uzmap.pkg.uzkit.request.HttpResult;
import com.uzmap.pkg.uzkit.request.RequestCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class UZAudioPlayer extends UZModule {

    /**
     * Replaced on each initPlayer call; until the first call, the play and query methods do
     * nothing.
     */
    private AudioPlayer mAudioPlayer;
    /**
     * Only one listener per event kind is kept, and being static it is shared by all module
     * instances.
     */
    public static UZModuleContext mPlayEventListener; //播放状态事件回调
    public static UZModuleContext mBufferEventListener; //缓冲状态事件回调
    public static UZModuleContext mStateEventListener; //状态事件回调

    private String mMusicPath;
    private String mCachePath;
    private boolean mIsCache;

    private DownloadThread mThread;
    private HttpDownload download;
    /**
     * Set when a download is queued; the buffering speed is measured from this moment.
     */
    private long mStartTime;
    /**
     * URL of the most recent download; progress from an older download whose URL differs is
     * dropped by this check.
     */
    private String downloadUrl = "";

    public UZAudioPlayer(UZWebView webView) {
        super(webView);
    }

    public void jsmethod_initPlayer(UZModuleContext moduleContext) {
        // Any earlier player is stopped and reset before the new one is created, so only one plays
        // at a time.
        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
            mAudioPlayer.reset();
            mAudioPlayer = null;
        }

        mAudioPlayer = new AudioPlayer();

        String cacheDir;
        // The cache location rule here must match jsmethod_clearCache, or clearing would miss the
        // files.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            cacheDir = context().getExternalCacheDir().getAbsolutePath() + "/audioPlay";
        } else {
            cacheDir = context().getCacheDir().getAbsolutePath() + "/audioPlay";
        }

        mMusicPath = moduleContext.optString("path");

        // Caching is on unless the script passes cache: false.
        mIsCache = moduleContext.optBoolean("cache", true);

        Log.e("TAG", "初始化");
        mAudioPlayer.initPlayer(moduleContext, context(), cacheDir);

        // Only paths starting with "http" are downloaded here; other paths go to AudioPlayer
        // alone.
        if (mMusicPath != null && mMusicPath.startsWith("http")) {

            // With the cache off the download gets no save path from here, so it can't overwrite
            // an earlier track's cache file.
            mCachePath = null;
            if (mIsCache) {
                if (!new File(cacheDir).exists()) {
                    // 先创建文件夹
                    new File(cacheDir).mkdirs();
                }
                // The name that AudioPlayer plays and reports.
                mCachePath = cacheDir + "/" + AudioPlayer.cacheName(mMusicPath);
            }

            // A fresh download object is made for each init and cleared again in
            // DownloadListener.onFinish.
            download = new HttpDownload(mMusicPath);
            download.setCallback(new DownloadListener(mMusicPath));
            download.setSavePath(mCachePath);
            download.setShouldCache(true);
            download.setNeedReport(true);
            mStartTime = System.currentTimeMillis();
            // Must be set alongside the new download so that its progress passes the URL filter in
            // onProgress.
            downloadUrl = mMusicPath;

            APICloudHttpClient.createInstance(context()).download(download);
        }
    }

    /**
     * Bound to one URL so that, after a later init, its callbacks can be told apart from the
     * current download.
     */
    class DownloadListener extends RequestCallback {

        private String url = "";
        /**
         * Time in milliseconds of the last forwarded progress; starting at 0 means the first
         * update always passes.
         */
        private double callBackTime = 0;

        public DownloadListener(String url) {
            this.url = url;
        }

        @Override
        public void onFinish(HttpResult httpResult) {
            download = null;
            Log.e("TAG", "下载完成-------" + httpResult.fileSize);
        }

        @Override
        public void onProgress(long total, double progress) {
            super.onProgress(total, progress);
            if (mBufferEventListener != null && TextUtils.equals(url, downloadUrl)) {
                // A finished download is always forwarded, bypassing the throttle, so the final
                // event is never lost.
                if (progress == 100) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putLong("total", total);
                    bundle.putDouble("progress", 100);
                    bundle.putString("url", url); // 文件地址
                    msg.setData(bundle);
                    // Posting to the handler moves the callback from the download thread onto the
                    // thread whose looper the handler was created on.
                    mDownloadHandler.sendMessage(msg);

                } else {
                    // Throttles updates to about three a second: with the last one sent at 1000
                    // ms, an update at 1200 ms is dropped and one at 1400 ms is sent.
                    if (System.currentTimeMillis() - callBackTime < 330) {
                        return ;
                    }
                    Message msg = Message.obtain();
                    msg.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putLong("total", total);
                    bundle.putDouble("progress", progress);
                    msg.setData(bundle);
                    mDownloadHandler.sendMessage(msg);

                }
                callBackTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Created with no looper argument, so it runs on the thread that constructed the module; only
     * what == 1, carrying total, progress and url, does anything.
     */
    private Handler mDownloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    break;
                case 1:
                    Bundle bundle = msg.getData();
                    // The listener is read at handling time, so if it was removed after posting,
                    // the later call fails inside eventBufferCallBack's try and is dropped.
                    eventBufferCallBack(mBufferEventListener, bundle.getLong("total"), bundle.getDouble("progress"), bundle.getString("url"));
                    break;
            }
        }
    };

    /**
     * progress is a percentage from 0 to 100 and total a byte count; all three values sent to
     * script are derived from them.
     */
    private void eventBufferCallBack(UZModuleContext moduleContext, long total, double progress, String url) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (progress == 100) {
                jsonObject.put("received", total);
                jsonObject.put("expected", 0);
                jsonObject.put("speed", 0);
            } else {

                // For example progress 25 with total 4,000,000 gives received 1,000,000 and
                // expected 3,000,000; after 2000 ms, speed is 500 bytes per ms.
                double received = progress * 0.01 * total;
                jsonObject.put("received", received);
                jsonObject.put("expected", total - received);

                long now = System.currentTimeMillis();
                // Guards against dividing by zero when the first update arrives in the same
                // millisecond the download started.
                if ((now - mStartTime) == 0) {
                    jsonObject.put("speed", 0);
                } else {
                    jsonObject.put("speed", received / (now - mStartTime));
                }
            }
            moduleContext.success(jsonObject, false);
        } catch (Exception e) {
        }
    }

    public void jsmethod_play(UZModuleContext moduleContext) {
        //判断是否存在
        if (mAudioPlayer != null) {
            mAudioPlayer.play();
        }
    }

    public void jsmethod_pause(UZModuleContext moduleContext) {
        if (mAudioPlayer != null) {
            mAudioPlayer.pause();
        }
    }

    public void jsmethod_stop(UZModuleContext moduleContext) {
        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
        }
    }

    public void jsmethod_setVolume(UZModuleContext moduleContext) {
        // volume is a fraction of the music stream maximum; 0.5 with a maximum of 15 gives 7 after
        // truncation.
        double newVolume = moduleContext.optDouble("volume");
        float v = (float) newVolume;
        AudioManager am = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Flags of 0 change the level without showing the system volume panel.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (v * max), 0);
    }

    public void jsmethod_getVolume(UZModuleContext moduleContext) {
        AudioManager am = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
        int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        getVolumeCallBack(moduleContext, volume, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    }

    public void jsmethod_setCurrent(UZModuleContext moduleContext) {
        if (mAudioPlayer != null) {
            mAudioPlayer.setCurrent(moduleContext);
        }
    }

    public void jsmethod_getCurrent(UZModuleContext moduleContext) {
        if (mAudioPlayer != null) {
            mAudioPlayer.getCurrent(moduleContext);
        }
    }

    public void jsmethod_getState(UZModuleContext moduleContext) {
        if (mAudioPlayer != null) {
            mAudioPlayer.getState(moduleContext);
        }
    }

    public void jsmethod_getBufferRatio(UZModuleContext moduleContext) {
        if (mAudioPlayer != null) {
            mAudioPlayer.getBufferRatio(moduleContext);
        }
    }

    public void jsmethod_addEventListener(UZModuleContext moduleContext) {
        // A missing name means "playing", and unknown names are ignored.
        String name = moduleContext.optString("name", "playing");
        if (name.equals("playing")) {
            // A second add for a kind that already has a listener is ignored until that listener
            // is removed.
            if (mPlayEventListener == null) {
                Log.e("TAG", "添加监听----->" + name);
                mPlayEventListener = moduleContext;
            }

        } else if (name.equals("buffering")) {
            if (mBufferEventListener == null) {
                Log.e("TAG", "添加监听----->" + name);
                mBufferEventListener = moduleContext;
            }
        } else if (name.equals("state")) {
            if (mStateEventListener == null) {
                Log.e("TAG", "添加监听----->" + name);
                mStateEventListener = moduleContext;
            }
        }
    }

    public void jsmethod_removeEventListener(UZModuleContext moduleContext) {
        String name = moduleContext.optString("name", "playing");
        if (name.equals("playing")) {
            if (mPlayEventListener != null) {
                Log.e("TAG", "移除监听----->" + name);
                mPlayEventListener = null;
            }
        } else if (name.equals("buffering")) {
            if (mBufferEventListener != null) {
                Log.e("TAG", "移除监听----->" + name);
                mBufferEventListener = null;
            }
        } else if (name.equals("state")) {
            if (mStateEventListener != null) {
                Log.e("TAG", "移除监听----->" + name);
                mStateEventListener = null;
            }
        }
    }

    // 清理缓存
    public void jsmethod_clearCache(UZModuleContext moduleContext) {

        String cacheDir;
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            cacheDir = context().getExternalCacheDir().getAbsolutePath() + "/audioPlay";
        } else {
            cacheDir = context().getCacheDir().getAbsolutePath() + "/audioPlay";
        }
        File dir = new File(cacheDir);
        UZCoreUtil.delete(dir);
        mThread = null;
    }

    public void jsmethod_scanAudioLibrary(final UZModuleContext moduleContext) {

        // Scanning runs on a new thread, so any callback AudioPlayer makes from it comes from that
        // thread.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                AudioPlayer.scanAudioLibrary(moduleContext, context());
            }
        });
        thread.start();

    }

    public void jsmethod_getAttr(UZModuleContext moduleContext) {
        String path = moduleContext.optString("path");
        // The script path is resolved to a file path with makeRealPath before it is measured.
        String realPath = makeRealPath(path);
        int duration = getDuration(realPath);
        long size = getLength(realPath);
        getAttrCallBack(moduleContext, duration, size);
    }

    private void getAttrCallBack(UZModuleContext moduleContext, int duration, long length) {
        JSONObject callBackJO = new JSONObject();
        try {
            callBackJO.put("duration", duration);
            callBackJO.put("length", length);
            moduleContext.success(callBackJO, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getVolumeCallBack(UZModuleContext moduleContext, int volume, int max) {
        JSONObject callbackJb = new JSONObject();
        try {
            // The ratio is sent as a string with one decimal, for example 7 of 15 gives 0.4666,
            // sent as "0.5".
            DecimalFormat decimalFormat = new DecimalFormat("#0.0");
            double ratio = volume * 1.0 / max;
            callbackJb.put("volume", decimalFormat.format(ratio));
            moduleContext.success(callbackJb, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onClean() {
        if (mAudioPlayer != null) {
            mAudioPlayer.release();
        }
        // The listeners are static: a module made for a new page must be able to add its own.
        mPlayEventListener = null;
        mBufferEventListener = null;
        mStateEventListener = null;
    }


    /**
     * Answers the length in milliseconds, or 0 when the file cannot be opened as media; the
     * temporary player is released straight away.
     */
    private int getDuration(String path) {
        MediaPlayer player = MediaPlayer.create(context(), Uri.fromFile(new File(path)));
        // create answers null for a file that can't be played
        if (player == null) {
            return 0;
        }
        int duration = player.getDuration();
        player.release();
        return duration;
    }

    /**
     * A freshly opened FileInputStream reports its remaining bytes through available(), which is
     * used here as the file size; a missing file or an I/O error gives 0.
     */
    private static long getLength(String path) {
        long length = 0;
        File file = new File(path);
        try {

            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                length = fis.available();
                fis.close();
            } else {
                length = 0;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return length;
    }

}
