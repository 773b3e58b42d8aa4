/*
 * Test support that fakes the device parts the players and modules read. install routes every
 * ShadowMediaPlayer data source through mediaInfo, which sizes the source from its WAV header. wav
 * writes files with such a header. addMedia fills the AudioLibrary provider that answers queries
 * on MediaStore's audio URI. Call install before a player sets a source, since only sources set
 * afterwards get these durations.
 */
package com.dorrobex;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Iterator;

/**
 * Stands in for the device where Robolectric has nothing: a player's source lasts as long as its
 * WAV header says (one that can't be read fails as it plays, and a missing file can't be set as a
 * source), and the device's audio library is a small SQLite provider at MediaStore's authority.
 */
public class Device {

    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(Device::mediaInfo);
    }

    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        String path = ReflectionHelpers.getField(source, "dataSource");
        // Returning null is how a missing local file is rejected. http sources skip this check and
        // are read below.
        if (!path.startsWith("http") && !new File(path.replaceFirst("^file://", "")).exists()) {
            return null;
        }
        // 44 bytes is the plain WAV header. The byte rate sits at offset 28 and the data size at
        // offset 40. A shorter source makes readFully throw and falls through to the broken case.
        byte[] header = new byte[44];
        try (InputStream in = path.startsWith("http") ? new URL(path).openStream() : new FileInputStream(path.replaceFirst("^file://", ""))) {
            new DataInputStream(in).readFully(header);
            ByteBuffer wav = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            if (new String(header, 0, 4).equals("RIFF")) {
                // Duration in ms is data size × 1000 / byte rate, multiplied as a long so large
                // sizes don't overflow. A 2000 ms file from wav has 16000 data bytes at 8000 bytes
                // per second, giving 2000.
                return new ShadowMediaPlayer.MediaInfo((int) (wav.getInt(40) * 1000L / wav.getInt(28)), 0);
            }
        } catch (IOException e) {
        }
        // a source that can't be read fails 1 ms into play
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(1000, 0);
        // A source that can be read but does not start with RIFF also ends here, as does one that
        // throws while being read.
        broken.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        return broken;
    }

    /** Writes a silent 8 kHz, 8-bit mono WAV file of the given length. */
    public static File wav(File file, int millis) throws IOException {
        // 8000 one-byte samples a second is 8 bytes per millisecond, so 2000 ms gives 16000 data
        // bytes.
        int size = millis * 8;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // Header fields in order: the chunk size (the 36 header bytes after it plus the data),
        // format chunk size 16, PCM format 1, 1 channel, 8000 Hz, 8000 bytes per second, block
        // align 1 and 8 bits per sample, then the data chunk with its size. These line up with the
        // offsets 28 and 40 that mediaInfo reads.
        header.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(size);
        // Creates any missing folders, so a path under a new folder can be written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(new byte[size]);
        }
        return file;
    }

    /** Adds one row, its columns named as MediaStore names them, to the audio library. */
    public static void addMedia(Context context, JSONObject row) {
        // The provider is installed the first time only, and later rows go to the same in-memory
        // table.
        if (!(ShadowContentResolver.getProvider(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) instanceof AudioLibrary)) {
            Robolectric.setupContentProvider(AudioLibrary.class, MediaStore.AUTHORITY);
        }
        ContentValues values = new ContentValues();
        for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Every value is put as a string, and SQLite converts numeric strings in integer
            // columns such as duration. A key that is not a column makes the insert fail;
            // SQLiteDatabase.insert then returns -1, and the returned Uri ends in -1.
            values.put(key, row.optString(key));
        }
        context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static class AudioLibrary extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so each provider instance starts with an
            // empty library.
            db = SQLiteDatabase.create(null);
            db.execSQL("create table audio (_id integer primary key, _display_name text, title text, _data text,"
                    + " album text, artist text, duration integer, _size integer, mime_type text, is_music integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every URI reads the one audio table, with the caller's projection, selection and
            // order passed straight to SQLite.
            return db.query("audio", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Delete and update change nothing and report 0 rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
