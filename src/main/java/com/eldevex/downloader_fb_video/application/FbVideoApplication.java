/*
 * Stores the Application object in a static field when the process starts, before any activity is
 * created.
 */
package com.eldevex.downloader_fb_video.application;

import android.app.Application;

public class FbVideoApplication extends Application {

    // region Vars
    private static FbVideoApplication instance;
    // endregion

    // region Overrides
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    // endregion

}
