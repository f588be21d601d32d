/*
 * Robolectric tests of FbWebActivity, the in-app browser: which address it loads first, that link
 * clicks stay inside its WebView, its toolbar buttons, the address dialog, and the dialog shown
 * when the page's script reports a video. Each test builds the activity through open, which also
 * keeps its WebView so the shadow's recorded loads, clients and JavaScript interface can be
 * inspected. The video tests imitate the page by calling processVideo on a separate thread, then
 * drain the main looper before looking for the dialog.
 */
package com.eldevex.downloader_fb_video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.eldevex.downloader_fb_video.R;
import com.eldevex.downloader_fb_video.util.VideoStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class FbWebActivityTest {

    /**
     * Start page, loaded when the intent carries no it_open_url_video extra.
     */
    private static final String HOME = "http://m.facebook.com";
    private final Application app = RuntimeEnvironment.getApplication();
    private FbWebActivity browser;
    private WebView webView;

    @Before
    public void setUp() {
        // The host's part: on a device the WebView itself makes the CookieSyncManager.
        CookieSyncManager.createInstance(app);
    }

    /**
     * Builds a fresh activity through the whole create, start and resume cycle; browser and
     * webView then point at it, replacing any earlier one.
     */
    private void open(Intent intent) {
        browser = Robolectric.buildActivity(FbWebActivity.class, intent).setup().get();
        webView = (WebView) browser.findViewById(R.id.main_fb_web_web_view);
    }

    private void open() {
        open(new Intent(app, FbWebActivity.class));
    }

    private String urlBar() {
        return ((EditText) browser.findViewById(R.id.main_fb_web_et_url)).getText().toString();
    }

    @Test
    public void opensHomeOrGivenAddressAndKeepsNavigationInside() {
        open();
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(HOME, shadow.getLastLoadedUrl());
        // The activity registers itself as the "FBDownloader" interface, so page scripts call its
        // methods directly.
        assertEquals(browser, shadow.getJavascriptInterface("FBDownloader"));

        // Returning true means the activity took over the navigation: it loads the address in its
        // own WebView and shows it in the address bar.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "http://example.org/a"));
        assertEquals("http://example.org/a", shadow.getLastLoadedUrl());
        assertEquals("http://example.org/a", urlBar());

        // Progress reported to the chrome client is mirrored in the progress bar.
        shadow.getWebChromeClient().onProgressChanged(webView, 42);
        assertEquals(42, ((ProgressBar) browser.findViewById(R.id.main_fb_web_progress_bar)).getProgress());

        // A given address replaces the start page.
        open(new Intent(app, FbWebActivity.class).putExtra("it_open_url_video", "http://example.org/v"));
        assertEquals("http://example.org/v", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void toolbarHomeReloadAndBack() {
        open(new Intent(app, FbWebActivity.class).putExtra("it_open_url_video", "http://example.org/v"));
        // Home always loads the start page, whatever was opened first.
        browser.findViewById(R.id.main_fb_web_ib_home).performClick();
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
        assertEquals(HOME, urlBar());

        open(new Intent(app, FbWebActivity.class).putExtra("it_open_url_video", "http://example.org/v"));
        // Reload loads the current address again and keeps it in the bar.
        browser.findViewById(R.id.main_fb_web_ib_reload).performClick();
        assertEquals("http://example.org/v", shadowOf(webView).getLastLoadedUrl());
        assertEquals("http://example.org/v", urlBar());

        // With history available, back steps the WebView back once and keeps the activity open.
        shadowOf(webView).setCanGoBack(true);
        browser.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(browser.isFinishing());

        open();
        // With no history, the toolbar back button finishes the activity and plays the right-hand
        // exit animation.
        browser.findViewById(R.id.main_fb_web_ib_back).performClick();
        assertTrue(browser.isFinishing());
        assertEquals(R.anim.trans_right_in, shadowOf(browser).getPendingTransitionEnterAnimationResourceId());
    }

    private Dialog openAddressDialog(String typed) {
        // Tapping the address bar opens the dialog; the text is then typed into its field and Go
        // is pressed.
        browser.findViewById(R.id.main_fb_web_et_url).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.popup_et_url)).setText(typed);
        dialog.findViewById(R.id.popup_btn_go).performClick();
        return dialog;
    }

    @Test
    public void addressDialogLoadsTypedAddress() {
        open();
        Dialog dialog = openAddressDialog("http://example.org/typed");
        // A non-empty address closes the dialog and is both loaded and shown in the bar.
        assertFalse(dialog.isShowing());
        assertEquals("http://example.org/typed", shadowOf(webView).getLastLoadedUrl());
        assertEquals("http://example.org/typed", urlBar());
    }

    @Test
    public void addressDialogRefusesEmptyField() {
        open();
        // An empty field loads nothing, leaving the start page, and shows a toast asking for an
        // address.
        openAddressDialog("");
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
        assertEquals(app.getString(R.string.msg_please_input_url), ShadowToast.getTextOfLatestToast());
    }

    private Dialog videoFound(String id) throws InterruptedException {
        open();
        return pageCallsProcessVideo(id);
    }

    /** Calls processVideo as the page's script does, on a thread of its own, and returns the dialog. */
    private Dialog pageCallsProcessVideo(final String id) throws InterruptedException {
        // The interface method is called off the main thread, as WebView calls JavaScript
        // interfaces; join makes sure the call has returned before the looper is drained.
        Thread page = new Thread(new Runnable() {
            @Override
            public void run() {
                ((FbWebActivity) shadowOf(webView).getJavascriptInterface("FBDownloader"))
                        .processVideo("http://example.org/video.mp4", id);
            }
        });
        page.start();
        page.join();
        // Runs whatever processVideo posted to the main thread, such as showing the dialog, before
        // the dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * Watch streams the found URL in the player, names it by the video id, does not mark it
     * downloaded, and closes the dialog.
     */
    @Test
    public void videoFoundWatchOpensPlayer() throws Exception {
        Dialog dialog = videoFound("v1");
        dialog.findViewById(R.id.dialog_option_video_layout_btn_watch).performClick();
        Intent player = shadowOf(browser).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("http://example.org/video.mp4", player.getStringExtra("it_open_watch_video_url"));
        assertEquals("v1", player.getStringExtra("it_open_watch_video_name"));
        assertFalse(player.getBooleanExtra("it_is_video_downloaded", true));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void videoFoundDownloadQueuesIntoVideoDirectory() throws Exception {
        // Download queues a DownloadManager request for the found URL into the video directory,
        // naming the file by the id plus .mp4, so v1 becomes v1.mp4.
        videoFound("v1").findViewById(R.id.dialog_option_video_layout_btn_download).performClick();
        DownloadManager.Request request = downloads().getRequest(0);
        assertEquals(Uri.parse("http://example.org/video.mp4"), shadowOf(request).getUri());
        assertEquals(Uri.parse("file://" + VideoStorage.getInstance(app).getVideoDirectory() + "/v1.mp4"),
                shadowOf(request).getDestination());
        assertEquals(app.getString(R.string.msg_download_started), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoFoundDownloadRefusesNameOutsideVideoDirectory() throws Exception {
        // An id of ../x would resolve outside the video directory, so no request is queued and a
        // failure toast is shown.
        videoFound("../x").findViewById(R.id.dialog_option_video_layout_btn_download).performClick();
        assertEquals(0, downloads().getRequestCount());
        assertEquals(app.getString(R.string.msg_download_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoFoundCancelClosesDialog() throws Exception {
        Dialog dialog = videoFound("v1");
        // Cancel only closes the dialog: nothing is downloaded and nothing is started.
        dialog.findViewById(R.id.dialog_option_video_layout_btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, downloads().getRequestCount());
        assertEquals(null, shadowOf(browser).getNextStartedActivity());
    }

    @Test
    public void videoFoundOnAnotherSiteIsIgnored() throws Exception {
        // Opened on an address other than the start site, processVideo shows no dialog at all.
        open(new Intent(app, FbWebActivity.class).putExtra("it_open_url_video", "http://example.org/v"));
        assertEquals(null, pageCallsProcessVideo("v1"));
    }
}
