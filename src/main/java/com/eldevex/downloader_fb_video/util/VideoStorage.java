/*
 * Provides one shared VideoStorage and the File for the VideoSaver folder at the root of external
 * storage, creating the folder on demand so callers can list or write into it directly.
 */
package com.eldevex.downloader_fb_video.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where downloaded videos are kept: a folder of the app's own on the shared external storage.
 */
public class VideoStorage {

    private static final String DIRECTORY_NAME = "VideoSaver";

    private static VideoStorage instance;

    private VideoStorage() {
    }

    /**
     * Lazily makes the single instance under the class lock; the context argument is not used.
     */
    public static synchronized VideoStorage getInstance(Context context) {
        if (instance == null) {
            instance = new VideoStorage();
        }
        return instance;
    }

    /**
     * @return the video directory, created when missing
     */
    public File getVideoDirectory() {
        File directory = new File(Environment.getExternalStorageDirectory(), DIRECTORY_NAME);
        if (!directory.exists()) {
            // The result of mkdirs is ignored: if it fails the path is still returned, and listing
            // it later yields null.
            directory.mkdirs();
        }
        return directory;
    }
}
