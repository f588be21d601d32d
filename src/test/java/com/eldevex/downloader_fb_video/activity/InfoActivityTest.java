/*
 * Robolectric tests of InfoActivity, which shows the name, path, size and modification date of the
 * file whose path arrives in the it_open_video_info_url extra, or a not-found toast when there is
 * no such file.
 */
package com.eldevex.downloader_fb_video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.eldevex.downloader_fb_video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private InfoActivity info(String path) {
        Intent intent = new Intent(app, InfoActivity.class).putExtra("it_open_video_info_url", path);
        return Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
    }

    private String text(InfoActivity info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    @Test
    public void showsFileDetailsAndUpGoesBack() throws Exception {
        // A real 1536-byte file in the cache directory; 1536 / 1024 = 1.5, hence "1.5 KB".
        File file = new File(app.getCacheDir(), "clip.mp4");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[1536]);
        out.close();

        InfoActivity info = info(file.getPath());
        assertEquals("clip.mp4", text(info, R.id.tv_name));
        assertEquals(file.getPath(), text(info, R.id.tv_path));
        assertEquals("1.5 KB", text(info, R.id.tv_size));
        // The date is checked only for its yyyy-MM-dd HH:mm:ss shape, since the file's time
        // depends on when the test runs.
        assertTrue(text(info, R.id.tv_date).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        assertEquals(app.getString(R.string.title_video_info), info.getTitle().toString());

        // The up arrow finishes the activity.
        shadowOf(info).clickMenuItem(android.R.id.home);
        assertTrue(info.isFinishing());
    }

    @Test
    public void missingPathOrFileShowsNotFound() {
        info(null);
        assertEquals(app.getString(R.string.msg_video_not_found), ShadowToast.getTextOfLatestToast());
        // Cleared so the next assertion sees only the toast from the second launch.
        ShadowToast.reset();
        InfoActivity info = info(new File(app.getCacheDir(), "gone.mp4").getPath());
        assertEquals(app.getString(R.string.msg_video_not_found), ShadowToast.getTextOfLatestToast());
        // A missing file leaves the name field empty.
        assertEquals("", text(info, R.id.tv_name));
    }
}
