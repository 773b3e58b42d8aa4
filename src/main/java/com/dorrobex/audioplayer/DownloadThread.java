/*
 * Downloads one URL into a cache file on its own thread. It posts message 0 to the given handler
 * when the copy starts and message 1 when it ends. Its getters expose the expected length, the
 * target file and the start time, so the handler side can work out progress and speed while the
 * file grows.
 */
package com.dorrobex.audioplayer;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadThread extends Thread {
	private String mPath;
	private Handler mHandler;
	private File mDownloadFile;
	private long mFileLength;
	private String mCachePath;
	private long mStartTime;

	public DownloadThread(String path, String cachePath, Handler handler) {
		mPath = path;
		mCachePath = cachePath;
		mHandler = handler;
	}

	@Override
	public void run() {
		super.run();
		try {
			downloadMusic(mPath);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void downloadMusic(String path) throws MalformedURLException,
			IOException {
		URL url = new URL(path);
		URLConnection conn = url.openConnection();
		// 连接网络
		conn.connect();

		// 获取下载文件的大小
		mFileLength = conn.getContentLength();
		InputStream is = conn.getInputStream();
		mDownloadFile = new File(mCachePath);
		FileOutputStream fos = new FileOutputStream(mDownloadFile);
		byte[] buf = new byte[16 * 1024];// 16k
		mHandler.sendEmptyMessage(0);
		int size = 0;
		mStartTime = System.currentTimeMillis();
		// read() returns -1 at end of stream; a zero-length read also stops the copy.
		while ((size = is.read(buf)) > 0) {
			fos.write(buf, 0, size);
		}
		mHandler.sendEmptyMessage(1);
		fos.close();
		is.close();
	}

	/**
	 * The response's content length, or -1 when the server sends none. It is 0 until the
	 * connection has been made.
	 */
	public long getFileLenght() {
		return mFileLength;
	}

	public File getDownloadFile() {
		return mDownloadFile;
	}

	public long getStartTime() {
		return mStartTime;
	}
}
