/*
 * Keeps at most one toast on screen: each show cancels the previous toast held in a static field,
 * then displays the new message.
 */
package com.eldevex.downloader_fb_video.util;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {



    static Toast currentToast;


    public static void show(Context context, String message, int duration) {
        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }
        currentToast = Toast.makeText(context, message, duration);

        currentToast.show();
    }
}
