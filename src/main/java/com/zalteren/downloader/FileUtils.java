package com.zalteren.downloader;

import java.io.File;

public final class FileUtils {
    /** The saved directory as a plain path, without a trailing separator. */
    public static String normalizeDir(String dir) {
        return new File(dir).getPath();
    }
}
