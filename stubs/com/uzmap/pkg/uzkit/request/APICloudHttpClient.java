package com.uzmap.pkg.uzkit.request;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the engine's HTTP client: a download really fetches the URL through okhttp on a
 * worker thread and writes it to the save path, or to a file named as the URL's last segment in
 * the app's cache when neither save path is set.
 */
public class APICloudHttpClient {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Context mContext;

    private APICloudHttpClient(Context context) {
        mContext = context;
    }

    public static APICloudHttpClient createInstance(Context context) {
        return new APICloudHttpClient(context);
    }

    public void download(final HttpDownload download) {
        final HttpResult result = new HttpResult();
        CLIENT.newCall(new Request.Builder().url(download.url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                download.callback.onFinish(result);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    download.callback.onFinish(result);
                    return;
                }
                String path = download.savePath != null ? download.savePath : download.defaultSavePath;
                File file = path != null ? new File(path) : new File(mContext.getCacheDir(), Uri.parse(download.url).getLastPathSegment());
                file.getParentFile().mkdirs();
                long total = response.body().contentLength();
                byte[] buffer = new byte[8192];
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        result.fileSize += n;
                        download.callback.onProgress(total, total > 0 ? result.fileSize * 100.0 / total : 0);
                    }
                } catch (IOException e) {
                    result.fileSize = 0;
                }
                download.callback.onFinish(result);
            }
        });
    }
}
