package com.uzmap.pkg.uzcore;

import java.io.File;

/** Stand-in for the engine's file helper: only the delete that the modules call. */
public class UZCoreUtil {

    /** Deletes a file, or a folder with all that it holds. */
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
