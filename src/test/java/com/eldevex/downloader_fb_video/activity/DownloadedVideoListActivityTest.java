/*
 * Robolectric tests of the saved-video list, reached the way a user reaches it. Setup writes fake
 * files into the real video directory, launches HomeActivity with storage permission, taps its
 * folder icon and builds whatever activity that click started. Each test then reads rows straight
 * from the list's adapter, or drives clicks and checks the files on disk and the next started
 * activity.
 */
package com.eldevex.downloader_fb_video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevex.downloader_fb_video.R;
import com.eldevex.downloader_fb_video.util.VideoStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DownloadedVideoListActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File first;
    private File second;
    private DownloadedVideoListActivity list;
    private ListView listView;

    /**
     * Writes size zero bytes, so only the file's length, not its content, matters to the list.
     */
    private File video(String name, int size) throws Exception {
        File file = new File(VideoStorage.getInstance(app).getVideoDirectory(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    /** Opens the list as the home screen's folder icon does. */
    @Before
    public void openFromHome() throws Exception {
        first = video("a.mp4", 2048);
        second = video("b.mp4", 10);
        video("notes.txt", 1);
        // Only a.mp4 gets metadata: 3725000 ms is 3725 s, that is 1 h 2 min 5 s, so its row should
        // read 01:02:05; b.mp4 has none and its duration stays blank.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(first)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");

        // Granted before HomeActivity starts so its storage check passes without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.activity_home_iv_open_video_folder).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Built from the intent's component class rather than named directly, so the cast fails if
        // the folder icon opens a different screen.
        list = (DownloadedVideoListActivity) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class), intent)
                .setup().get();
        listView = (ListView) list.findViewById(R.id.downloaded_video_list_view);
    }

    private View row(int pos) {
        // Passing a null convertView forces a freshly inflated row each time.
        return listView.getAdapter().getView(pos, null, listView);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsMp4FilesWithSizeAndDuration() {
        // notes.txt is filtered out, leaving the two .mp4 files sorted by name; 2048 bytes shows
        // as 2 KB.
        assertEquals(2, listView.getAdapter().getCount());
        assertEquals("a.mp4", text(row(0), R.id.item_video_tv_name));
        assertEquals("2 KB", text(row(0), R.id.item_video_tv_size));
        assertEquals("01:02:05", text(row(0), R.id.item_video_tv_duration));
        assertEquals("b.mp4", text(row(1), R.id.item_video_tv_name));
        assertEquals("10 B", text(row(1), R.id.item_video_tv_size));
        assertEquals("", text(row(1), R.id.item_video_tv_duration));
    }

    @Test
    public void refreshReloadsFiles() throws Exception {
        // Created after onCreate, so it appears only after the explicit refresh.
        video("c.mp4", 1);
        list.refresh();
        assertEquals(3, listView.getAdapter().getCount());
    }

    @Test
    public void choosingVideoOpensPlayerOfSavedVideo() {
        // The second click comes within the debounce window and is dropped, so exactly one player
        // starts, for row 1 (b.mp4).
        shadowOf(listView).performItemClick(1);
        shadowOf(listView).performItemClick(0);
        Intent player = shadowOf(list).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(second.getPath(), player.getStringExtra("it_open_watch_video_url"));
        assertEquals("b.mp4", player.getStringExtra("it_open_watch_video_name"));
        assertTrue(player.getBooleanExtra("it_is_video_downloaded", false));
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void removingVideoDeletesItAndRefreshes() {
        // Row 0 is a.mp4; its remove button deletes the file and refreshes, leaving b.mp4 alone in
        // row 0.
        row(0).findViewById(R.id.item_video_btn_remove).performClick();
        assertFalse(first.exists());
        assertTrue(second.exists());
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("b.mp4", text(row(0), R.id.item_video_tv_name));
    }
}
