package com.dorrobex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorrobex.audioplayer.DownloadThread;
import com.dorrobex.audioplayer.DownloadUtil;
import com.dorrobex.module.ad.AdWebviewActivity;
import com.dorrobex.sdk.goodAdModule.R;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs a script of module calls as the engine would, printing each callback. Not part of the plain
 * test run: mvn test -Dtest=Example -Dscript=example/script.txt
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        File script = new File(System.getProperty("script", "example/script.txt"));
        Engine engine = new Engine();
        engine.print = true;
        // makeRealPath maps the engine's path scheme to a real folder, so the files copied there
        // are the ones the modules see.
        File fs = new File(engine.webView.makeRealPath("fs://"));
        for (File root : new File[] {fs, new File(engine.webView.makeRealPath("widget://"))}) {
            // Copies every file next to the script, including the script itself.
            for (File file : script.getAbsoluteFile().getParentFile().listFiles()) {
                root.mkdirs();
                Files.copy(file.toPath(), new File(root, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // Written after the copy, so it replaces any tone.wav from the script's folder.
            Device.wav(new File(root, "tone.wav"), 2000);
        }
        String http = Engine.serve(fs);
        for (String line : Files.readAllLines(script.toPath())) {
            // The URL replacement comes first, so $HTTP/ works anywhere in a line. The rest
            // defaults to an empty JSON object when a line has only its first word.
            String[] words = line.replace("$HTTP/", http).trim().split(" ", 2);
            String rest = words.length > 1 ? words[1].trim() : "{}";
            // Blank lines and lines starting with # are skipped before anything is printed.
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (words[0].equals("wait")) {
                engine.idle(Long.parseLong(rest));
            } else if (words[0].equals("media")) {
                Device.addMedia(engine.activity, new JSONObject(rest));
            } else if (words[0].equals("focus")) {
                AudioManager audioManager = (AudioManager) engine.activity.getSystemService(Context.AUDIO_SERVICE);
                // Calls the listener of the last focus request, so a module must have asked for
                // audio focus before this line runs.
                shadowOf(audioManager).getLastAudioFocusRequest().listener.onAudioFocusChange(
                        rest.equals("gain") ? AudioManager.AUDIOFOCUS_GAIN : AudioManager.AUDIOFOCUS_LOSS);
            } else if (words[0].equals("clean")) {
                // onClean is not public in UZModule, so it is reached by reflection.
                Method onClean = UZModule.class.getDeclaredMethod("onClean");
                onClean.setAccessible(true);
                onClean.invoke(rest.equals("YJAdModule") ? engine.ad : engine.audio);
            } else if (words[0].equals("download")) {
                download(engine, rest, fs);
            } else if (words[0].equals("tap")) {
                tap(engine, rest.split(" "));
            } else {
                // The first word must contain a dot. For example, "YJAdModule.name {...}" calls
                // jsmethod_name on the ad module, while a word without a dot throws here.
                String[] target = words[0].split("\\.");
                engine.call(target[0], target[1], rest);
            }
        }
    }

    /** The library's download helpers on a URL, each saving into the folder. */
    private void download(Engine engine, String url, File folder) throws Exception {
        // Waits for either outcome, at most 10 seconds, before moving on to DownloadThread.
        final CountDownLatch done = new CountDownLatch(1);
        DownloadUtil.getInstens().download(url, folder.getPath(), "download", new DownloadUtil.OnDownloadListener() {
            public void onDownloadSuccess(File file) {
                System.out.println("DownloadUtil -> saved " + file.length() + " bytes");
                done.countDown();
            }

            public void onDownloading(int progress) {
                System.out.println("DownloadUtil -> " + progress + "%");
            }

            public void onDownloadFailed(Exception e) {
                System.out.println("DownloadUtil -> failed: " + e);
                done.countDown();
            }
        });
        done.await(10, TimeUnit.SECONDS);
        // The handler is bound to the main looper, so its messages print only when that looper
        // runs.
        DownloadThread thread = new DownloadThread(url, new File(folder, "thread").getPath(), new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                System.out.println("DownloadThread -> what " + msg.what);
            }
        });
        thread.start();
        // Waits up to 10 s for the thread. The idle after it runs the messages the thread posted.
        thread.join(10000);
        engine.idle(10);
    }

    /** A tap on the window; a web page screen that it starts is shown and printed. */
    private void tap(Engine engine, String[] xy) throws InterruptedException {
        View window = engine.activity.getWindow().getDecorView();
        // A down and an up at the same point, both at time 0, make one tap on whatever view lies
        // under it.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            window.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0));
        }
        // Lets posted click handling run before looking for a started activity.
        engine.idle(50);
        // Robolectric records started activities instead of starting them. This takes the next one
        // recorded, and is null when the tap started none.
        Intent intent = shadowOf(engine.activity).getNextStartedActivity();
        if (intent != null) {
            // Building the activity from the same intent runs its onCreate, so the printed title,
            // colour and loaded URL come from the extras that actionStart put in.
            AdWebviewActivity page = Robolectric.buildActivity(AdWebviewActivity.class, intent).setup().get();
            WebView webView = page.findViewById(R.id.activity_main_webview);
            System.out.println("AdWebviewActivity shows \"" + ((TextView) page.findViewById(R.id.ad_title)).getText()
                    + "\" in a " + intent.getStringExtra("topBarColor") + " top bar over " + shadowOf(webView).getLastLoadedUrl());
        }
    }
}
