/*
 * Downloads a URL to a file in the background with OkHttp and reports progress, success or failure
 * through a listener. The caller gets the shared instance from getInstens (or constructs its own)
 * and calls download with a target directory, file name and listener. The body is streamed to disk
 * in 2 KB chunks, and a progress percentage is reported after every chunk. All three listener
 * methods run on OkHttp's callback thread, not on the thread that called download.
 */
package com.dorrobex.audioplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {
    /**
     * Created lazily on the first getInstens call and reused after that; the constructor is
     * public, so other instances can still exist.
     */
    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient;

    public static DownloadUtil getInstens() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    public DownloadUtil() {
        okHttpClient = new OkHttpClient();
    }

    /**
     * The target directory is created if missing, and an existing file with the same name is
     * overwritten.
     */
    public void download(final String url, final String destFileDir, final String destFileName,
                         final OnDownloadListener onDownloadListener) {
        Request request = new Request.Builder().url(url).build();

        OkHttpClient okHttpClient1 = new OkHttpClient();
        try {
            // Before queuing, the same request runs once on a separate client and its response is
            // dropped; this blocks the calling thread until it ends, and an IOException here is
            // only printed.
            okHttpClient1.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // enqueue returns at once; failure before any response reaches onFailure, and everything
        // after a response is handled in onResponse.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onDownloadListener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                File file = null;
                try {

                    File dir = new File(destFileDir);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    file = new File(dir, destFileName);
                    is = response.body().byteStream();
                    long total = response.body().contentLength();
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Percent of bytes written so far against the declared length, truncated
                        // to an int; for example 1024 of 4096 bytes gives 25.
                        int progress = (int) (sum * 1.0f / total * 100);
                        // 下载中
                        onDownloadListener.onDownloading(progress);
                    }
                    // Success is only reported after the loop has reached end of stream and the
                    // data is flushed; any exception in between goes to onDownloadFailed instead.
                    fos.flush();
                    // 下载完成
                    onDownloadListener.onDownloadSuccess(file);
                } catch (Exception e) {
                    onDownloadListener.onDownloadFailed(e);
                } finally {
                    // Both streams are closed whether the copy finished or failed, and close
                    // errors are ignored.
                    try {
                        if (is != null)
                            is.close();
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    /**
     * Implemented by the caller; every method is invoked from the network callback thread.
     */
    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }
}
