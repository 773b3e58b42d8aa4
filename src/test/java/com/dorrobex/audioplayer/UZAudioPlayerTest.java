package com.dorrobex.audioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;

import com.dorrobex.Device;
import com.dorrobex.Engine;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UZAudioPlayerTest {
    private Engine engine;
    private File tone;
    /**
     * Filled by the create listener in setUp in creation order, so the last entry is the player
     * made by the latest initPlayer or getAttr.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Only set by tests that register a state listener; states() must not be called before that.
     */
    private List<JSONObject> stateEvents;

    @Before
    public void setUp() throws Exception {
        engine = new Engine();
        tone = Device.wav(new File(engine.activity.getFilesDir(), "fs/tone.wav"), 2000);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() throws Exception {
        // Runs for all three names even when a test added none, so removeEventListener has to
        // accept a name that has no listener.
        for (String name : new String[] {"playing", "buffering", "state"}) {
            call("removeEventListener", "{\"name\":\"" + name + "\"}");
        }
    }

    private List<JSONObject> call(String name, String json) throws Exception {
        List<JSONObject> results = engine.call("UZAudioPlayer", name, json);
        engine.idle(50);
        return results;
    }

    /** The states that the state listener has heard so far. */
    private List<String> states() throws Exception {
        List<String> states = new ArrayList<>();
        // Iterates over a copy, so events appended to the list while it is being read cannot break
        // the loop.
        for (JSONObject event : new ArrayList<>(stateEvents)) {
            states.add(event.getString("state"));
        }
        return states;
    }

    private File cacheDir() {
        Context context = engine.activity;
        // Expected cache folder: the external cache when external storage is mounted, otherwise
        // the internal one, with audioPlay below it.
        File root = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)
                ? context.getExternalCacheDir() : context.getCacheDir();
        return new File(root, "audioPlay");
    }

    private MediaPlayer lastPlayer() {
        return players.get(players.size() - 1);
    }

    @Test
    public void initPlayerPlaysALocalFileAndAnswersItsDuration() throws Exception {
        assertEquals("{\"status\":true,\"duration\":2}", call("initPlayer", "{\"path\":\"fs://tone.wav\"}").get(0).toString());
        assertTrue(lastPlayer().isPlaying());
        assertEquals("{\"status\":true,\"duration\":2}", call("initPlayer", "{\"path\":\"" + tone + "\"}").get(0).toString());
    }

    @Test
    public void initPlayerWithoutAFileAnswersFalse() throws Exception {
        // A missing path, a missing fs file and a missing widget file all answer status false with
        // no duration.
        assertEquals("{\"status\":false}", call("initPlayer", "{}").get(0).toString());
        assertEquals("{\"status\":false}", call("initPlayer", "{\"path\":\"fs://none.wav\"}").get(0).toString());
        assertEquals("{\"status\":false}", call("initPlayer", "{\"path\":\"widget://none.wav\"}").get(0).toString());
    }

    @Test
    public void initPlayerCopiesAWidgetFileIntoTheCacheAndPlaysIt() throws Exception {
        Device.wav(new File(engine.activity.getFilesDir(), "widget/w.wav"), 1000);
        assertEquals(1.0, call("initPlayer", "{\"path\":\"widget://w.wav\"}").get(0).getDouble("duration"), 0);
        // The widget file is copied under the hash of the full widget URL with no extension, and
        // the player is given the copy rather than the source.
        File copy = new File(cacheDir(), MD5.Md5("widget://w.wav"));
        assertEquals(DataSource.toDataSource(copy.getPath()), shadowOf(lastPlayer()).getDataSource());
        // The copy must hold the whole 1000 ms source. The 2000 ms tone is 16044 bytes (see
        // getAttr), and 16044 / 2 + 22 = 8044, which is a 44-byte header plus 8000 sample bytes,
        // half of the tone's 16000.
        assertEquals(tone.length() / 2 + 22, copy.length());
        InputStream broken = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("read failed");
            }
        };
        // writeToSDCard answers null when reading the input stream fails, here on the very first
        // read.
        assertNull(new FileUtil().writeToSDCard(cacheDir() + "/", "broken", broken));
    }

    @Test
    public void initPlayerPlaysAUrlAndDownloadsItIntoTheCache() throws Exception {
        List<JSONObject> buffering = call("addEventListener", "{\"name\":\"buffering\"}");
        String server = Engine.serve(tone.getParentFile());
        // The query string is kept, because the cache name below hashes the whole URL, query
        // included, and then adds .wav.
        String url = server + "tone.wav?v=1";
        JSONObject init = call("initPlayer", "{\"path\":\"" + url + "\"}").get(0);
        File cached = new File(cacheDir(), MD5.Md5(url) + ".wav");
        // For a URL that is cached, the answer gives the local file it is being saved to as path,
        // besides the duration.
        assertEquals(cached.getPath(), init.getString("path"));
        assertEquals(2.0, init.getDouble("duration"), 0);
        // The wait ends on a buffering event whose expected is 0 or missing, since optLong reads a
        // missing key as 0; that last event carries the full byte count as received.
        engine.await(() -> !buffering.isEmpty() && buffering.get(buffering.size() - 1).optLong("expected") == 0);
        JSONObject last = buffering.get(buffering.size() - 1);
        assertEquals(tone.length(), last.getLong("received"));
        assertEquals(0, last.getLong("expected"));
        assertEquals(tone.length(), cached.length());

        buffering.clear();
        call("initPlayer", "{\"path\":\"" + url + "\"}");
        // A second init of the same URL plays the cached file directly, yet it still sends
        // buffering events that end the same way.
        assertEquals(DataSource.toDataSource(cached.getPath()), shadowOf(lastPlayer()).getDataSource());
        engine.await(() -> !buffering.isEmpty() && buffering.get(buffering.size() - 1).optLong("expected") == 0);
        buffering.clear();
        Device.wav(new File(tone.getParentFile(), "short.wav"), 500);
        // With cache false the answer has no path, and the earlier cached file keeps its full
        // length, so the 500 ms download did not write over it.
        assertFalse(call("initPlayer", "{\"path\":\"" + server + "short.wav\",\"cache\":false}").get(0).has("path"));
        engine.await(() -> !buffering.isEmpty() && buffering.get(buffering.size() - 1).optLong("expected") == 0);
        assertEquals(tone.length(), cached.length());
    }

    @Test
    public void playPauseStopReportStatesAndPlayingThreeTimesASecond() throws Exception {
        stateEvents = call("addEventListener", "{\"name\":\"state\"}");
        List<JSONObject> playing = call("addEventListener", "{\"name\":\"playing\"}");
        call("initPlayer", "{\"path\":\"fs://tone.wav\"}");
        shadowOf(lastPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        engine.idle(950);
        // About three playing events a second: 950 ms must give 3, with a tolerance of one either
        // way.
        assertEquals(3, playing.size(), 1);
        assertEquals("playing", playing.get(0).getString("state"));
        // current is in seconds and has passed 0.6 after 950 ms of play.
        assertTrue(playing.get(playing.size() - 1).getDouble("current") > 0.6);
        call("pause", "{}");
        int played = playing.size();
        engine.idle(700);
        // No playing events arrive while the player is paused.
        assertEquals(played, playing.size());
        call("play", "{}");
        call("stop", "{}");
        call("play", "{}");
        assertTrue(lastPlayer().isPlaying());
        // stop reports idle, and play after stop starts again without a new initPlayer.
        assertEquals("[playing, paused, playing, idle, playing]", states().toString());
    }

    @Test
    public void setVolumeSetsTheMusicStreamThatGetVolumeReads() throws Exception {
        AudioManager audioManager = (AudioManager) engine.activity.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audioManager).setStreamMaxVolume(25);
        call("setVolume", "{\"volume\":0.5}");
        // With a maximum of 25, volume 0.5 gives 12.5, which is set as 12, so the level is rounded
        // down; getVolume still answers the string "0.5" rather than 12/25.
        assertEquals(12, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("{\"volume\":\"0.5\"}", call("getVolume", "{}").get(0).toString());
    }

    @Test
    public void setCurrentSeeksInSecondsThatGetCurrentReads() throws Exception {
        call("initPlayer", "{\"path\":\"fs://tone.wav\"}");
        // Pausing first keeps the position from moving during the idle that follows each call.
        call("pause", "{}");
        call("setCurrent", "{\"current\":1.5}");
        assertEquals("{\"current\":1.5}", call("getCurrent", "{}").get(0).toString());
    }

    @Test
    public void stateEventsTellWhenThePlayerFinishesOrFails() throws Exception {
        stateEvents = call("addEventListener", "{\"name\":\"state\"}");
        call("initPlayer", "{\"path\":\"fs://tone.wav\"}");
        // 2100 ms is just past the 2000 ms tone, so completion has fired.
        engine.idle(2100);
        assertEquals("[playing, finished]", states().toString());
        assertEquals("finished", call("getState", "{}").get(0).getString("state"));

        Device.wav(tone, 0).delete();
        // The tone is replaced by bytes that are not audio.
        java.nio.file.Files.write(tone.toPath(), "not a sound".getBytes());
        stateEvents.clear();
        call("initPlayer", "{\"path\":\"fs://tone.wav\"}");
        // The new initPlayer reports idle before playing, and the unreadable file then gives error
        // followed by finished.
        assertEquals("[idle, playing, error, finished]", states().toString());
    }

    @Test
    public void getBufferRatioAnswersThePlayersLastPercent() throws Exception {
        call("initPlayer", "{\"path\":\"fs://tone.wav\"}");
        // The ratio starts at 0 before any buffering update.
        assertEquals("{\"ratio\":0}", call("getBufferRatio", "{}").get(0).toString());
        MediaPlayer player = lastPlayer();
        // The shadow offers no way to raise a buffering update, so the listener the module set is
        // read from MediaPlayer's private field and called with 40 percent.
        ReflectionHelpers.<MediaPlayer.OnBufferingUpdateListener>getField(player, "mOnBufferingUpdateListener").onBufferingUpdate(player, 40);
        assertEquals("{\"ratio\":40}", call("getBufferRatio", "{}").get(0).toString());
    }

    @Test
    public void removeEventListenerStopsItsEvents() throws Exception {
        stateEvents = call("addEventListener", "{\"name\":\"state\"}");
        call("initPlayer", "{\"path\":\"fs://tone.wav\"}");
        call("removeEventListener", "{\"name\":\"state\"}");
        call("pause", "{}");
        // Only the event from before the removal is heard; pause adds nothing.
        assertEquals("[playing]", states().toString());
    }

    @Test
    public void clearCacheDeletesTheCacheFolder() throws Exception {
        Device.wav(new File(engine.activity.getFilesDir(), "widget/w.wav"), 100);
        call("initPlayer", "{\"path\":\"widget://w.wav\"}");
        assertTrue(cacheDir().exists());
        call("clearCache", "{}");
        // clearCache removes the folder itself, not only the files in it.
        assertFalse(cacheDir().exists());
    }

    @Test
    public void scanAudioLibraryListsTheMusicInPathOrder() throws Exception {
        Device.addMedia(engine.activity, new JSONObject("{\"_data\":\"b.mp3\",\"_display_name\":\"b.mp3\",\"artist\":\"B\","
                + "\"album\":\"L\",\"duration\":2000,\"mime_type\":\"audio/mpeg\",\"is_music\":1}"));
        Device.addMedia(engine.activity, new JSONObject("{\"_data\":\"a.wma\",\"_display_name\":\"a.wma\",\"mime_type\":\"audio/x-ms-wma\",\"is_music\":1}"));
        Device.addMedia(engine.activity, new JSONObject("{\"_data\":\"c.ogg\",\"_display_name\":\"c.ogg\",\"mime_type\":\"audio/ogg\",\"is_music\":1}"));
        Device.addMedia(engine.activity, new JSONObject("{\"_data\":\"d.mp3\",\"_display_name\":\"d.mp3\",\"mime_type\":\"audio/mpeg\",\"is_music\":0}"));
        // Called through engine.call directly because the answer arrives later; the wait ends once
        // it does.
        List<JSONObject> scan = engine.call("UZAudioPlayer", "scanAudioLibrary", "{}");
        engine.await(() -> !scan.isEmpty());
        // Only entries marked as music are listed, and the ogg one is left out. Results follow
        // path order, a before b. A missing artist or album leaves its key out, while a missing
        // duration gives 0.
        assertEquals("{\"audios\":[{\"title\":\"a.wma\",\"url\":\"a.wma\",\"duration\":0},{\"artist\":\"B\",\"title\":\"b.mp3\","
                + "\"url\":\"b.mp3\",\"albumTitle\":\"L\",\"duration\":2000}]}", scan.get(0).toString());
    }

    @Test
    public void getAttrAnswersDurationAndLength() throws Exception {
        // getAttr answers duration in milliseconds and length in bytes, unlike the seconds from
        // initPlayer, and it releases the player it used; a missing file answers zeros.
        assertEquals("{\"duration\":2000,\"length\":16044}", call("getAttr", "{\"path\":\"fs://tone.wav\"}").get(0).toString());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(lastPlayer()).getState());
        assertEquals("{\"duration\":0,\"length\":0}", call("getAttr", "{\"path\":\"fs://none.wav\"}").get(0).toString());
    }

    @Test
    public void losingAudioFocusPausesAndRegainingItResumes() throws Exception {
        List<JSONObject> playing = call("addEventListener", "{\"name\":\"playing\"}");
        call("initPlayer", "{\"path\":\"fs://tone.wav\"}");
        AudioManager audioManager = (AudioManager) engine.activity.getSystemService(Context.AUDIO_SERVICE);
        // The module's focus listener is taken from the last focus request it made.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audioManager).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(lastPlayer().isPlaying());
        engine.idle(400);
        // Counted after 400 ms without focus, so the growth checked below comes only from after
        // focus returns.
        int heard = playing.size();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(lastPlayer().isPlaying());
        engine.idle(400);
        assertTrue(playing.size() > heard);
        call("pause", "{}");
        // Focus returning after the user's pause must not restart play.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(lastPlayer().isPlaying());
    }

    @Test
    public void onCleanReleasesThePlayer() throws Exception {
        stateEvents = call("addEventListener", "{\"name\":\"state\"}");
        call("initPlayer", "{\"path\":\"fs://tone.wav\"}");
        engine.audio.onClean();
        // onClean releases the player and reports idle once.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(lastPlayer()).getState());
        assertEquals("[playing, idle]", states().toString());
        List<JSONObject> again = call("addEventListener", "{\"name\":\"state\"}");
        call("initPlayer", "{\"path\":\"fs://tone.wav\"}");
        // After onClean the earlier state listener hears nothing more; only a listener added
        // afterwards gets the new playing event.
        assertEquals("[playing, idle]", states().toString());
        assertEquals("playing", again.get(0).getString("state"));
    }
}
