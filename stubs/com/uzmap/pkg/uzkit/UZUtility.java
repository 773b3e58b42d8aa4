package com.uzmap.pkg.uzkit;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Stand-in for the engine's utility class: only the stream opener that the modules call. */
public class UZUtility {

    /** Opens a real path, as makeRealPath gives it. */
    public static InputStream guessInputStream(String path) throws IOException {
        return new FileInputStream(path);
    }
}
