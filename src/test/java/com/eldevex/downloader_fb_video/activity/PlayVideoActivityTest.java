/*
 * Robolectric tests of PlayVideoActivity, built through play from the three extras other screens
 * send: the address, the display name and whether the video is already saved. An address that
 * isn't saved plays as a stream and offers only download, which needs storage permission and
 * queues a DownloadManager request into the video directory. A saved file offers info and share
 * instead. Empty or missing addresses, and files deleted while the player is open, end in toasts
 * rather than new activities or requests.
 */
package com.eldevex.downloader_fb_video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.widget.VideoView;

import com.eldevex.downloader_fb_video.R;
import com.eldevex.downloader_fb_video.util.VideoStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private PlayVideoActivity play(String url, String name, boolean downloaded) {
        Intent intent = new Intent(app, PlayVideoActivity.class)
                .putExtra("it_open_watch_video_url", url)
                .putExtra("it_open_watch_video_name", name)
                .putExtra("it_is_video_downloaded", downloaded);
        return Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
    }

    /**
     * Builds the options menu on a standalone RoboMenu so item visibility can be read.
     */
    private Menu menu(PlayVideoActivity player) {
        Menu menu = new RoboMenu(player);
        player.onCreateOptionsMenu(menu);
        return menu;
    }

    /**
     * The same shadow DownloadManager serves every activity in a test, so request indexes count up
     * across players.
     */
    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void playsUrlAndBackLeaves() {
        PlayVideoActivity player = play("http://example.org/v.mp4", "v", false);
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
        // The address is set on the VideoView and playback started.
        assertEquals("http://example.org/v.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        player.findViewById(R.id.play_video_ib_back).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void missingOrEmptyUrlShowsNotFound() {
        // A null address and an empty one both show the not-found toast; the empty one also leaves
        // no URI on the VideoView.
        play(null, "v", false);
        assertEquals(app.getString(R.string.msg_video_not_found), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        PlayVideoActivity player = play("", "v", false);
        assertEquals(app.getString(R.string.msg_video_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());
    }

    @Test
    public void downloadQueuesUnderNameOrRandomName() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PlayVideoActivity player = play("http://example.org/v.mp4", "v", false);
        Menu menu = menu(player);
        assertTrue(menu.findItem(R.id.menu_download).isVisible());
        assertFalse(menu.findItem(R.id.menu_info).isVisible());
        assertFalse(menu.findItem(R.id.menu_share).isVisible());
        // Built from the same directory the activity writes to, with a trailing separator before
        // the file name.
        String directory = "file://" + VideoStorage.getInstance(app).getVideoDirectory() + "/";

        shadowOf(player).clickMenuItem(R.id.menu_download);
        // A name of v gives v.mp4 in the video directory.
        assertEquals(Uri.parse(directory + "v.mp4"), shadowOf(downloads().getRequest(0)).getDestination());
        assertEquals(app.getString(R.string.msg_download_started), ShadowToast.getTextOfLatestToast());

        // An empty name gets a random file name; this is the second request queued in this test.
        shadowOf(play("http://example.org/v.mp4", "", false)).clickMenuItem(R.id.menu_download);
        String random = shadowOf(downloads().getRequest(1)).getDestination().toString();
        // Pattern.quote keeps the directory's dots and slashes literal; the rest must be 16
        // letters or digits followed by .mp4.
        assertTrue(random, random.matches(java.util.regex.Pattern.quote(directory) + "[A-Za-z0-9]{16}\\.mp4"));
    }

    @Test
    public void downloadWaitsForStoragePermission() {
        // No permission was granted in this test, so the first download click only requests it.
        PlayVideoActivity player = play("http://example.org/v.mp4", "v", false);
        shadowOf(player).clickMenuItem(R.id.menu_download);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(player).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, downloads().getRequestCount());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // After the grant, the same click queues exactly one request.
        shadowOf(player).clickMenuItem(R.id.menu_download);
        assertEquals(1, downloads().getRequestCount());
    }

    @Test
    public void downloadOfEmptyUrlIsRefused() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An empty address can't be downloaded: no request is queued, and a toast says so.
        shadowOf(play("", "v", false)).clickMenuItem(R.id.menu_download);
        assertEquals(0, downloads().getRequestCount());
        assertEquals(app.getString(R.string.msg_video_can_not_download), ShadowToast.getTextOfLatestToast());
    }

    private File savedVideo() throws Exception {
        File file = new File(VideoStorage.getInstance(app).getVideoDirectory(), "saved.mp4");
        // An empty file is enough; only its existence and path matter.
        new FileOutputStream(file).close();
        return file;
    }

    @Test
    public void savedVideoOffersInfoAndShare() throws Exception {
        File file = savedVideo();
        PlayVideoActivity player = play(file.getPath(), file.getName(), true);
        Menu menu = menu(player);
        // A saved video hides download and shows info and share.
        assertFalse(menu.findItem(R.id.menu_download).isVisible());
        assertTrue(menu.findItem(R.id.menu_info).isVisible());
        assertTrue(menu.findItem(R.id.menu_share).isVisible());

        shadowOf(player).clickMenuItem(R.id.menu_info);
        Intent info = shadowOf(player).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        // Info opens InfoActivity with the file's path.
        assertEquals(file.getPath(), info.getStringExtra("it_open_video_info_url"));

        shadowOf(player).clickMenuItem(R.id.menu_share);
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps a send intent in a chooser, streaming the file by its file URI.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareOfGoneFileShowsFileNotExist() throws Exception {
        File file = savedVideo();
        PlayVideoActivity player = play(file.getPath(), file.getName(), true);
        // Deleted after the player opened, so the existence check happens when share is pressed.
        assertTrue(file.delete());
        shadowOf(player).clickMenuItem(R.id.menu_share);
        // Nothing is started, and the file-not-exist toast is shown.
        assertEquals(null, shadowOf(player).getNextStartedActivity());
        assertEquals(app.getString(R.string.msg_file_not_exist), ShadowToast.getTextOfLatestToast());
    }
}
