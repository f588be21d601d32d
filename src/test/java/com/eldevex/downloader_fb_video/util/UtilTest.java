/*
 * Runs under Robolectric so that Toast and the application context work on the JVM, and checks two
 * helpers: that showing a toast cancels the one shown before it, and that file sizes are formatted
 * with units.
 */
package com.eldevex.downloader_fb_video.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void newToastCancelsThePreviousOne() {
        ToastHelper.show(RuntimeEnvironment.getApplication(), "first", Toast.LENGTH_SHORT);
        // The first toast is held here so that it, rather than the newest one, can be checked for
        // cancellation.
        Toast first = ShadowToast.getLatestToast();
        ToastHelper.show(RuntimeEnvironment.getApplication(), "second", Toast.LENGTH_SHORT);
        assertTrue(shadowOf(first).isCancelled());
        assertFalse(shadowOf(ShadowToast.getLatestToast()).isCancelled());
        assertEquals("second", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileSizeUnits() {
        assertEquals("0", MediaUtils.formatFileSize(0));
        // A negative size gives the same "0" as zero.
        assertEquals("0", MediaUtils.formatFileSize(-5));
        // 1023 is one byte short of 1024, so it stays in bytes, with a grouping comma.
        assertEquals("1,023 B", MediaUtils.formatFileSize(1023));
        assertEquals("1 MB", MediaUtils.formatFileSize(1024 * 1024));
    }
}
