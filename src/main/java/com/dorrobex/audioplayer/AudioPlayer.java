/*
 * Wraps one Android MediaPlayer for a script module. initPlayer turns the requested path into
 * something playable (a remote URL, swapped for an existing cached copy when caching is on; a
 * widget resource copied into the cache folder; or a local file) and prepares it asynchronously.
 * The prepared listener then starts playback and answers the init call with the duration in
 * seconds. The transport methods change the player and the mState string together and push each
 * change to the state listener, while a handler loop pushes the position about three times a
 * second. Audio focus changes pause or resume through configAndStartMediaPlayer, and the static
 * scan methods return media store audio entries as JSON.
 */
package com.dorrobex.audioplayer;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;
import com.uzmap.pkg.uzkit.request.APICloudHttpClient;
import com.uzmap.pkg.uzkit.request.HttpDownload;
import com.uzmap.pkg.uzkit.request.HttpResult;
import com.uzmap.pkg.uzkit.request.RequestCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioPlayer implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnBufferingUpdateListener, AudioManager.OnAudioFocusChangeListener {
	/**
	 * mState always holds one of these strings, and getState and the state events report it as is.
	 */
	private static final String IDLE = "idle";
	private static final String PAUSED = "paused";
	private static final String PLAYING = "playing";
	private static final String ERROR = "error";
	private static final String BUFFERING = "buffering";
	private static final String FINISHED = "finished";
	private MediaPlayer mMediaPlayer;
	private AudioManager mAudioManager;
	private Context mContext;
	private String mState = IDLE;
	private String mNetPath;
	private String mMusicPath;
	private String mCachePath;
	/**
	 * Set only once the first prepare has finished, so play() can tell a stopped player from one
	 * that is still preparing.
	 */
	private boolean isInitOK;
	/**
	 * Last percent from onBufferingUpdate, 0 until the first update, reported unchanged by
	 * getBufferRatio.
	 */
	private int mBufferPercent = 0;
	private boolean mIsCache;

	/**
	 * Sends a progress event about three times a second. It reschedules itself only while the
	 * player is playing, so after a pause, a stop or a loss of focus the loop ends and play() or a
	 * regained focus has to post the first message again.
	 */
	private Handler mPlayHandler = new Handler() {
		public void handleMessage(final Message msg) {
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				eventPlayCallBack();
				this.sendEmptyMessageDelayed(0, 333);
			}
		};
	};
	/**
	 * Only what == 0 is acted on: it sends a buffer event and posts itself again 333 ms later.
	 * Message 1, sent when downloadMusic finishes and by the progress callback, is ignored here.
	 */
	private Handler mDownloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				eventBufferCallBack();
				this.sendEmptyMessageDelayed(0, 333);
			}
		}
	};
	/**
	 * These four fields are shared between downloadMusic and eventBufferCallBack: the file's
	 * current length counts as received bytes, mFileLength is the response's content length and
	 * mStartTime is the base for speed.
	 */
	private File mDownloadFile;
	private long mFileLength;
	private Thread mThread;
	private long mStartTime;

	/**
	 * Each failure path answers init with status false and returns before any listener is set. On
	 * success the init answer comes later, from the prepared or error listener.
	 */
	public void initPlayer(final UZModuleContext moduleContext,
			Context context, String cachePath) {
		mContext = context;
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		mState = IDLE;
		mNetPath = null;
		mMediaPlayer = new MediaPlayer();

		mMusicPath = moduleContext.optString("path");
		// Caching is on when the option is absent.
		mIsCache = moduleContext.optBoolean("cache", true);

		// Any path beginning with "http" counts as remote, https included. mNetPath keeps the URL
		// so init can report it even after mMusicPath is swapped for the cached file.
		if (null != mMusicPath && mMusicPath.startsWith("http")) {
			mNetPath = mMusicPath;
			if (mIsCache) {
				File file = new File(cachePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				// mCachePath is set whether or not the file exists yet.
				mCachePath = cachePath + "/" + cacheName(mMusicPath);
				// A copy cached by an earlier run replaces the URL, so playback reads the local
				// file; nothing here starts a download.
				if (FileUtil.isFileExist(mCachePath)) {
					mMusicPath = mCachePath;
				}
			}
		} else if (mMusicPath.startsWith("widget://")) {
			try {
				initWidgetMusic(moduleContext, cachePath);
			} catch (Exception e) {
				e.printStackTrace();
				this.initCallBack(moduleContext, null, false, 0);
				return;
			}
		} else {
			// Any other path is resolved by the module context and has to exist on disk.
			mMusicPath = moduleContext.makeRealPath(mMusicPath);
			if (!FileUtil.isFileExist(mMusicPath)) {
				this.initCallBack(moduleContext, null, false, 0);
				return;
			}
		}
		// Set before setResource, because the stream type has to be fixed before the player is
		// prepared.
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		initListeners(moduleContext);
		// Prepares asynchronously; initPlayer returns before init is answered.
		setResource(mMusicPath);
	}

	/**
	 * The cache name of a URL: its MD5 plus the extension of the URL's file name, e.g.
	 * ".../song.mp3?v=2" becomes "<md5>.mp3", and ".../song" just "<md5>".
	 */
	static String cacheName(String url) {
		// getFileExtensionFromUrl returns an empty string when there is no extension, which the
		// check below depends on.
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		return MD5.Md5(url) + (extension.isEmpty() ? "" : "." + extension);
	}

	public void play() {
		if (null != mMediaPlayer) {
			// Once init has prepared the player, IDLE means stop() has run, and a stopped player
			// has to be prepared again before it can start.
			if (isInitOK && mState.equals(IDLE)) {
				try {
					mMediaPlayer.prepare();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// onPrepared also calls this before isInitOK is set, so that first start skips the
			// prepare above.
			mMediaPlayer.start();
			mState = PLAYING;
			eventStateCallBack();
			mPlayHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * The progress loop ends on its next tick, because isPlaying() is then false.
	 */
	public void pause() {
		if (null != mMediaPlayer) {
			mMediaPlayer.pause();
			mState = PAUSED;
			eventStateCallBack();
		}
	}

	/**
	 * IDLE here is what makes the next play() prepare again.
	 */
	public void stop() {
		if (null != mMediaPlayer) {
			mMediaPlayer.stop();
			mState = IDLE;
			eventStateCallBack();
		}
	}

	/**
	 * Leaves mState as it was and sends no event; after reset the player needs a new data source
	 * before it can play again.
	 */
	public void reset() {
		if (null != mMediaPlayer) {
			mMediaPlayer.reset();
			mAudioManager.abandonAudioFocus(this);
		}
	}

	/**
	 * mMediaPlayer becomes null, so every method guarded by a null check does nothing afterwards.
	 */
	public void release() {
		if (null != mMediaPlayer) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mAudioManager.abandonAudioFocus(this);
			mMediaPlayer = null;
			mState = IDLE;
			eventStateCallBack();
		}
	}

	public void setCurrent(UZModuleContext moduleContext) {
		if (null != mMediaPlayer) {
			double current = moduleContext.optDouble("current");
			// Seconds to milliseconds, e.g. 12.5 becomes 12500.
			mMediaPlayer.seekTo((int) (current * 1000));
		}
	}

	public void getCurrent(UZModuleContext moduleContext) {
		if (null != mMediaPlayer) {
			getCurrentCallBack(moduleContext, mMediaPlayer.getCurrentPosition());
		}
	}

	/**
	 * Only corrects a stale state towards PLAYING; any other state is reported as stored.
	 */
	public void getState(UZModuleContext moduleContext) {
		if (null != mMediaPlayer && mMediaPlayer.isPlaying()) {
			mState = PLAYING;
		}
		getStateCallBack(moduleContext);
	}

	public void getBufferRatio(UZModuleContext moduleContext) {
		getBufferRatioCallBack(moduleContext, mBufferPercent);
	}

	/**
	 * Returns every row of the external audio table with no filter. A null cursor or any exception
	 * means the module gets no callback at all.
	 */
	public static void scan(final UZModuleContext moduleContext,
			Context context) {
		try {
			Cursor c = context.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					null, null, null, null);
			if (null == c) {
				return;
			}
			JSONObject endObj = new JSONObject();
			JSONArray audiosObj = new JSONArray();
			endObj.put("audios", audiosObj);
			while (c.moveToNext()) {
				String title = c.getString(c
						.getColumnIndex(MediaStore.Audio.Media.TITLE));
				String artist = c.getString(c
						.getColumnIndex(MediaStore.Audio.Media.ARTIST));
				String url = c.getString(c
						.getColumnIndex(MediaStore.Audio.Media.DATA));
				String album = c.getString(c
						.getColumnIndex(MediaStore.Audio.Media.ALBUM));
				int duration = c.getInt(c
						.getColumnIndex(MediaStore.Audio.Media.DURATION));
				JSONObject audioObj = new JSONObject();
				audioObj.put("artist", artist);
				audioObj.put("title", title);
				audioObj.put("url", url);
				audioObj.put("albumTitle", album);
				audioObj.put("duration", duration);
				audiosObj.put(audioObj);
			}
			c.close();
			moduleContext.success(endObj, false);
		} catch (Exception e) {

		}
	}

	/**
	 * Unlike scan, this keeps only MP3 or WMA rows that are flagged as music, sorts them by file
	 * path and takes the title from the display name. A null cursor gives an empty list.
	 */
	public static void scanAudioLibrary(final UZModuleContext moduleContext,
			Context context) {
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.SIZE };
		// Builds: mime_type in ('audio/mpeg','audio/x-ms-wma') and _display_name <> 'audio' and
		// is_music > 0.
		String select = MediaStore.Audio.Media.MIME_TYPE + " in " + "('"
				+ "audio/mpeg" + "','" + "audio/x-ms-wma" + "')" + " and "
				+ MediaStore.Audio.Media.DISPLAY_NAME + " <> 'audio'"
				+ " and " + MediaStore.Audio.Media.IS_MUSIC + " > 0 ";
		Cursor musicCursor = context.getContentResolver().query(uri,
				projection, select, null,
				MediaStore.Audio.Media.DATA);
		JSONObject endObj = null;
		try {
			endObj = new JSONObject();
			JSONArray audiosObj = new JSONArray();
			endObj.put("audios", audiosObj);
			if (null != musicCursor && musicCursor.moveToFirst()) {
				int displayNameColumn = musicCursor
						.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
				int albumColumn = musicCursor
						.getColumnIndex(MediaStore.Audio.Media.ALBUM);
				int artistColumn = musicCursor
						.getColumnIndex(MediaStore.Audio.Media.ARTIST);
				int dataColumn = musicCursor
						.getColumnIndex(MediaStore.Audio.Media.DATA);
				int durationColumn = musicCursor
						.getColumnIndex(MediaStore.Audio.Media.DURATION);
				do {
					String title = musicCursor.getString(displayNameColumn);
					String album = musicCursor.getString(albumColumn);
					String artist = musicCursor.getString(artistColumn);
					String url = musicCursor.getString(dataColumn);
					int duration = musicCursor.getInt(durationColumn);
					JSONObject audioObj = new JSONObject();
					audioObj.put("artist", artist);
					audioObj.put("title", title);
					audioObj.put("url", url);
					audioObj.put("albumTitle", album);
					audioObj.put("duration", duration);
					audiosObj.put(audioObj);
				} while (musicCursor.moveToNext());
			}
			moduleContext.success(endObj, true);
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (null != musicCursor) {
				musicCursor.close();
			}
		}
	}

	/**
	 * Exceptions from either call are only printed. If setDataSource throws, prepareAsync never
	 * runs and no prepared callback follows.
	 */
	private void setResource(String path) {
		Log.i("asher", "datasource = " + path);
		try {
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts at most one thread per player. mThread is never cleared, so later calls do nothing.
	 */
	private void download(final String path) {
		if (null == mThread) {
			mThread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						downloadMusic(path);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			if (!mThread.isAlive()) {
				mThread.start();
			}
		}
	}

	private void download(final String url, final String savePath) {
		HttpDownload download = new HttpDownload(url);

		download.setCallback(new RequestCallback() {

			@Override
			public void onFinish(HttpResult result) {
				Log.e("TAG", "下载完成-------" + result.fileSize);
			}

			@Override
			public void onProgress(long writeByte, double progress) {
				super.onProgress(writeByte, progress);
				// A progress of 100 posts message 0 after three seconds, which starts the buffer
				// event loop. Any other progress posts message 1, which the handler ignores.
				if (null != UZAudioPlayer.mBufferEventListener) {
					if (progress == 100) {
						Message msg = Message.obtain();
						msg.what = 0;
						Bundle bundle = new Bundle();
						bundle.putLong("total", writeByte);
						bundle.putDouble("progress", 100);
						msg.setData(bundle);
						mDownloadHandler.sendMessageDelayed(msg, 3000);
					} else {
						Message msg = Message.obtain();
						msg.what = 1;
						Bundle bundle = new Bundle();
						bundle.putLong("total", writeByte);
						bundle.putDouble("progress", progress);
						msg.setData(bundle);
						mDownloadHandler.sendMessageDelayed(msg, 3000);
					}
				}
			}
		});
		download.setDefaultSavePath(mCachePath);
		download.setNeedReport(true);
		mStartTime = System.currentTimeMillis();
		APICloudHttpClient.createInstance(mContext).download(download);
	}

	/**
	 * Runs on the calling thread and copies the whole response into mCachePath in 16 KB chunks.
	 * Message 0 is posted before the copy so buffer events report a file that is still growing.
	 */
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
		mDownloadHandler.sendEmptyMessage(0);
		int size = 0;
		mStartTime = System.currentTimeMillis();

		while (true) {
			size = is.read(buf);
			Log.e("TAG", "size :" + Thread.currentThread().getName() + "------"
					+ size);
			// read() returns -1 at end of stream; a zero-length read also ends the copy.
			if (size <= 0) {
				break;
			}
			fos.write(buf, 0, size);
		}
		mDownloadHandler.sendEmptyMessage(1);
		fos.close();
		is.close();
	}

	/**
	 * Copies the widget resource into cachePath, named by the hash of the widget path with no
	 * extension, and playback then uses the copy. An IOException goes back to initPlayer, which
	 * answers init with false.
	 */
	private void initWidgetMusic(UZModuleContext moduleContext, String cachePath)
			throws IOException {
		String path = moduleContext.makeRealPath(mMusicPath);
		InputStream inputStream = UZUtility.guessInputStream(path);
		FileUtil fu = new FileUtil();
		mMusicPath = fu.writeToSDCard(cachePath + "/", MD5.Md5(mMusicPath),
				inputStream).getAbsolutePath();
		inputStream.close();
	}

	private void initListeners(UZModuleContext moduleContext) {
		initPreparedListener(moduleContext);
		initErrorListener(moduleContext);
		mMediaPlayer.setOnBufferingUpdateListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		// Focus is requested once, at init, and later changes arrive in onAudioFocusChange.
		mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
	}

	private void initPreparedListener(final UZModuleContext moduleContext) {
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			public void onPrepared(MediaPlayer mp) {
				// Runs before the init answer, so the "playing" state event reaches the module
				// first.
				play();
				int totalTime = mp.getDuration();
				// Milliseconds to seconds, e.g. 185000 becomes 185.0.
				double duration = totalTime * 1.0 / 1000;
				// Replaces the init error listener, so later errors change state only and send no
				// second init callback. The prepared listener goes too: play() prepares a stopped
				// player again, and that must neither restart it nor answer init twice.
				mMediaPlayer.setOnErrorListener(AudioPlayer.this);
				mMediaPlayer.setOnPreparedListener(null);
				isInitOK = true;
				if (null != mNetPath) {
					initCallBack(moduleContext, mNetPath, true, duration);
				} else {
					initCallBack(moduleContext, mMusicPath, true, duration);
				}
			}
		});
	}

	private void initErrorListener(final UZModuleContext moduleContext) {
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mState = ERROR;
				eventStateCallBack();
				initCallBack(moduleContext, null, false, 0);
				// Returning false makes MediaPlayer also call onCompletion, so the state then
				// moves on to FINISHED.
				return false;
			}
		});
	}

	/**
	 * The path field is added only for a cached remote source, and it names the cache file even if
	 * that file has not been written yet.
	 */
	private void initCallBack(UZModuleContext moduleContext, String path,
			boolean success, double duration) {
		JSONObject endObj = new JSONObject();
		try {
			endObj.put("status", success);
			if (success) {
				endObj.put("duration", duration);
				if (null != path && path.startsWith("http") && mIsCache) {
					endObj.put("path", mCachePath);
				}
			}
			moduleContext.success(endObj, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getCurrentCallBack(UZModuleContext moduleContext,
			int currentTime) {
		JSONObject endObj = new JSONObject();
		// Milliseconds to seconds, e.g. 4250 becomes 4.25.
		double current = currentTime * 1.0 / 1000;
		try {
			endObj.put("current", current);
			moduleContext.success(endObj, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getStateCallBack(UZModuleContext moduleContext) {
		JSONObject endObj = new JSONObject();
		try {
			endObj.put("state", mState);
			moduleContext.success(endObj, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getBufferRatioCallBack(UZModuleContext moduleContext,
			int percent) {
		JSONObject endObj = new JSONObject();
		try {
			endObj.put("ratio", percent);
			moduleContext.success(endObj, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when no play listener is registered. The state is always "playing", because
	 * only the loop calls this, and only while the player plays.
	 */
	private void eventPlayCallBack() {
		JSONObject endObj = new JSONObject();
		try {
			if (null == UZAudioPlayer.mPlayEventListener) {
				return;
			}
			int currentTime = mMediaPlayer.getCurrentPosition();
			double current = currentTime * 1.0 / 1000;
			endObj.put("current", current);
			endObj.put("state", PLAYING);
			UZAudioPlayer.mPlayEventListener.success(endObj, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * received is the bytes on disk so far and expected is the bytes still to come. Speed is bytes
	 * per millisecond in integer division, e.g. 32768 bytes after 16 ms gives 2048.
	 */
	private void eventBufferCallBack() {
		JSONObject endObj = new JSONObject();
		try {
			if (null != UZAudioPlayer.mBufferEventListener) {
				long size = mDownloadFile.length();
				endObj.put("received", size);
				endObj.put("expected", (mFileLength - size));
				long currentTime = System.currentTimeMillis();
				// Avoids a division by zero when the first tick falls in the same millisecond as
				// the start.
				if (currentTime - mStartTime != 0) {
					endObj.put("speed", size / (currentTime - mStartTime));
				} else {
					endObj.put("speed", 0);
				}
				Log.e("TAG", "事件回调");
				UZAudioPlayer.mBufferEventListener.success(endObj, false);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void eventBufferCallBack(UZModuleContext moduleContext, long size,
			double percent) {
		try {
			JSONObject endObj = new JSONObject();
			// percent is a percentage of the total size
			double received = percent * 0.01 * size;
			endObj.put("received", received);
			endObj.put("expected", size - received);
			long currentTime = System.currentTimeMillis();
			if (currentTime - mStartTime == 0) {
				endObj.put("speed", 0);
			} else {
				endObj.put("speed", received / (currentTime - mStartTime));
			}

			moduleContext.success(endObj, false);
		} catch (Exception e) {
		}

	}

	private void eventStateCallBack() {
		JSONObject endObj = new JSONObject();
		try {
			if (null != UZAudioPlayer.mStateEventListener) {
				endObj.put("state", mState);
				UZAudioPlayer.mStateEventListener.success(endObj, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		mBufferPercent = percent;
	}

	/**
	 * FINISHED stops configAndStartMediaPlayer from resuming after a focus change.
	 */
	public void onCompletion(MediaPlayer mp) {
		mState = FINISHED;
		eventStateCallBack();
	}

	/**
	 * Installed after the first prepare, so later errors only change the state and never answer
	 * init again.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mState = ERROR;
		eventStateCallBack();
		return false;
	}

	// Indicates the state our service:
	enum AudioFocus {
		NoFocusNoDuck, // we don't have audio focus, and can't duck
		NoFocusCanDuck, // we don't have focus, but can play at a low volume
						// ("ducking")
		Focused // we have full audio focus
	}

	// Type of audio focus we have:
	AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;

	public void onGainedAudioFocus() {
		mAudioFocus = AudioFocus.Focused;
		// Restarts only when configAndStartMediaPlayer's state checks allow it.
		if (null != mMediaPlayer && !mMediaPlayer.isPlaying()) {
			configAndStartMediaPlayer();
		}
	}

	public void onLostAudioFocus(boolean canDuck) {
		mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck
				: AudioFocus.NoFocusNoDuck;
		// Without ducking the player is paused; with ducking the volume is set to full and
		// playback continues.
		if (null != mMediaPlayer && mMediaPlayer.isPlaying()) {
			configAndStartMediaPlayer();
		}
	}

	/**
	 * A focus pause leaves mState as it is, so a later gain resumes the player, while a user
	 * pause, stop or finish blocks the restart. E.g. PLAYING, then a transient loss pauses the
	 * player, then a gain restarts it and its progress loop.
	 */
	void configAndStartMediaPlayer() {
		if (mAudioFocus == AudioFocus.NoFocusNoDuck) {
			if (null != mMediaPlayer && mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			}
			return;
		} else {
			if (null != mMediaPlayer) {
				mMediaPlayer.setVolume(1.0f, 1.0f);
			}
		}
		if (null != mMediaPlayer && !mMediaPlayer.isPlaying()
				&& !mState.equals(PAUSED) && !mState.equals(IDLE)
				&& !mState.equals(FINISHED)) {
			mMediaPlayer.start();
			// Clearing queued messages first keeps a single progress loop running.
			mPlayHandler.removeMessages(0);
			mPlayHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			Log.e("onAudioFocusChange", "AUDIOFOCUS_GAIN");
			onGainedAudioFocus();
			break;
		// Permanent loss falls through into the transient case, so it too only pauses through
		// onLostAudioFocus(false).
		case AudioManager.AUDIOFOCUS_LOSS:
			Log.e("onAudioFocusChange", "AUDIOFOCUS_LOSS");
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			Log.e("onAudioFocusChange", "AUDIOFOCUS_LOSS_TRANSIENT");
			onLostAudioFocus(false);
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			Log.e("onAudioFocusChange", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
			onLostAudioFocus(true);
			break;
		}
	}

}
