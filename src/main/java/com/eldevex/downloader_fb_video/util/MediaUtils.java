/*
 * Static media helpers: random alphanumeric names from one shared SecureRandom, byte sizes scaled
 * to readable units, and a video's duration read from file metadata and printed as hh:mm:ss.
 */
package com.eldevex.downloader_fb_video.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MediaUtils {

    static SecureRandom random = new SecureRandom();

    public static String randomString(int length) {
        StringBuilder result = new StringBuilder(length);
        String characters = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from the 62 digits and letters.
            result.append(characters.charAt(random.nextInt(characters.length())));
        }
        return result.toString();
    }

    public static String formatFileSize(long size) {
        // Zero or negative sizes return "0" with no unit, which also keeps log10 away from
        // non-positive input.
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // digitGroups is the largest power of 1024 not above size. For example, 1536 gives 1 and "1.5
        // KB", and 1023 gives 0 and "1,023 B".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Returns null when the file has no duration metadata. The retriever is released even when
     * reading throws.
     */
    public static String getVideoDuration(Context context, File videoFile) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String extractedTime;
        try {
            retriever.setDataSource(context, Uri.fromFile(videoFile));
            extractedTime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } finally {
            retriever.release();
        }

        if (extractedTime == null) {
            return null;
        } else {
            // For example, 3,725,000 ms gives 1 hour, 62 % 60 = 2 minutes and 3725 % 60 = 5
            // seconds, printed as 01:02:05. Hours are not wrapped, so 100 hours prints as 100.
            long time = Long.parseLong(extractedTime);
            return String.format(Locale.US, "%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(time),
                    TimeUnit.MILLISECONDS.toMinutes(time) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(time) % TimeUnit.MINUTES.toSeconds(1)
            );
        }
    }
}
