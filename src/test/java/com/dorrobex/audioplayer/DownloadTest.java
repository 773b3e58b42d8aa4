/*
 * Checks two download paths against a WAV tone served over local HTTP. DownloadUtil's listener
 * reports progress and then either the saved file or an exception. DownloadThread posts messages
 * to a Handler on the main looper and keeps the file length and the saved file. setUp writes the
 * tone into the app's files folder and builds its URL from the base that Engine.serve answers for
 * that folder, so each test compares the downloaded file with the bytes that were served.
 */
package com.dorrobex.audioplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorrobex.Device;
import com.dorrobex.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private File tone;
    private String url;

    @Before
    public void setUp() throws Exception {
        tone = Device.wav(new File(RuntimeEnvironment.getApplication().getFilesDir(), "tone.wav"), 1000);
        url = Engine.serve(tone.getParentFile()) + "tone.wav";
    }

    /**
     * Folds both outcomes into one future, completed with the File on success or the Exception on
     * failure, so a caller waits once and then checks the type; progress percents go into the
     * caller's list as they arrive.
     */
    private CompletableFuture<Object> download(String from, List<Integer> progress) {
        final CompletableFuture<Object> done = new CompletableFuture<>();
        DownloadUtil.getInstens().download(from, tone.getParent() + "/got", "tone.wav", new DownloadUtil.OnDownloadListener() {
            public void onDownloadSuccess(File file) {
                done.complete(file);
            }

            public void onDownloading(int percent) {
                progress.add(percent);
            }

            public void onDownloadFailed(Exception e) {
                done.complete(e);
            }
        });
        return done;
    }

    @Test
    public void downloadUtilWritesTheFileAndReportsProgress() throws Exception {
        List<Integer> progress = new ArrayList<>();
        File file = (File) download(url, progress).get(10, TimeUnit.SECONDS);
        assertArrayEquals(Files.readAllBytes(tone.toPath()), Files.readAllBytes(file.toPath()));
        assertEquals(100, (int) progress.get(progress.size() - 1));
        // Nothing is expected to listen on port 1 of the loopback address, so this download must
        // end in the failure callback; it reuses the progress list only after its last value was
        // checked.
        assertTrue(download("http://127.0.0.1:1/none", progress).get(10, TimeUnit.SECONDS) instanceof Exception);
    }

    @Test
    public void downloadThreadTellsItsHandlerWhenItStartsAndEnds() throws Exception {
        final List<Integer> whats = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                whats.add(msg.what);
            }
        };
        DownloadThread thread = new DownloadThread(url, tone.getPath() + ".copy", handler);
        thread.start();
        thread.join(10000);
        // Robolectric holds messages posted to the main looper until the looper is idled, so
        // without this the handler would have recorded nothing even though the thread has ended.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[0, 1]", whats.toString());
        assertEquals(tone.length(), thread.getFileLenght());
        assertArrayEquals(Files.readAllBytes(tone.toPath()), Files.readAllBytes(thread.getDownloadFile().toPath()));
    }
}
