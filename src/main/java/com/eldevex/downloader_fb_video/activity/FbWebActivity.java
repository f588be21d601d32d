/*
 * Hosts an in-app browser for the mobile site and turns its inline videos into watch-or-download
 * choices. setupWebView loads either the url passed in the intent or the site's home page, and
 * VideoWebViewClient injects a script on every resource load that rewrites inline video elements
 * so a tap calls processVideo through the FBDownloader bridge. processVideo moves to the UI
 * thread, checks the page host and opens showVideoOptions, whose buttons lead to openVideoPlayer,
 * which may show an interstitial, or downloadVideo, which hands the file to the system
 * DownloadManager. onCreate must bind views before setupWebView and initAds use them, and the
 * dialogs, banner and web view are closed down in onPause and onDestroy.
 */
package com.eldevex.downloader_fb_video.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevex.downloader_fb_video.R;
import com.eldevex.downloader_fb_video.listeners.DebouncedClickListener;
import com.eldevex.downloader_fb_video.util.ToastHelper;
import com.eldevex.downloader_fb_video.util.VideoStorage;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public class FbWebActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = FbWebActivity.class.getSimpleName();

    private WebView webView;
    private ImageButton backButton;
    private ImageButton reloadButton;
    private ImageButton homeButton;
    private EditText urlEditText;

    private ProgressBar progressBar;
    private DebouncedClickListener clickListener;
    /**
     * Start url read from the intent extra "it_open_url_video" by readVideoUrl; it stays null when
     * the extra is absent, which makes setupWebView open the home page instead.
     */
    private String videoUrl;
    private Dialog videoOptionDialog;
    private Dialog urlInputDialog;
    private AdView adView;

    /**
     * Created in initAds; after every close a new ad is requested, so a later maybeShowAd has one
     * to show once loading finishes.
     */
    private InterstitialAd interstitialAd;


    /**
     * Video web view client will do as following
     * <li>Every time a resource is loaded: mark the inline videos so a click calls processVideo</li>
     * <li>Keep every navigation inside the web view and show its url</li>
     */
    private class VideoWebViewClient extends WebViewClient {


        /**
         * Runs for every resource the page loads, so the marking script is injected many times per
         * page. It looks at div elements whose data-sigil contains inlineVideo and deletes that
         * sigil once handled, so later passes skip elements already rewritten. Each element's
         * data-store JSON supplies src and videoID, which become the two arguments of
         * FBDownloader.processVideo in the new onClick attribute.
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            webView.loadUrl("javascript:(function prepareVideo() { var el = document.querySelectorAll('div[data-sigil]');"
                    + "for(var i=0;i<el.length; i++){var sigil = el[i].dataset.sigil;if(sigil" +
                    ".indexOf('inlineVideo') > -1)" +
                    "{delete el[i].dataset.sigil;var jsonData = JSON.parse(el[i].dataset.store);el[i].setAttribute" +
                    "('onClick', 'FBDownloader.processVideo(\"'+jsonData['src']+'\",\"'+jsonData['videoID']+'\")')}}})()");

            webView.loadUrl("javascript:( window.onload=prepareVideo();)()");
        }


        // Load the new url in this web view and show it in the url bar

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning true tells WebView the app has handled the navigation itself; the explicit
            // loadUrl is what keeps every link inside this view rather than in another app.
            String url = request.getUrl().toString();

            view.loadUrl(url);
            urlEditText.setText(url);
            return true;
        }

        /**
         * The string form of the callback, used by older WebView versions; it mirrors the request
         * form so links stay in this view on every API level.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            urlEditText.setText(url);
            return true;
        }
    }


    /**
     * Shows the interstitial with odds of 1 in max: nextInt(max) draws from 0 to max-1 and only a
     * draw equal to shownValue continues, so (3,1) passes on one draw in three. Nothing is shown
     * while no ad has finished loading, and any exception, such as a max of zero or a null
     * interstitialAd before initAds, is only printed.
     */
    private void maybeShowAd(int max, int shownValue) {
        try {
            int randomNumber = new Random().nextInt(max);
            if (randomNumber == shownValue) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * What to do when we want to watch a video
     *
     * @param videoUrl  video url
     * @param videoName video name
     */
    private void openVideoPlayer(String videoUrl, String videoName) {
        // The video id taken from the page is passed as the video name, and the downloaded flag
        // false marks the url as not being a saved file.
        Intent intent = new Intent(this, PlayVideoActivity.class);
        intent.putExtra("it_open_watch_video_url", videoUrl);
        intent.putExtra("it_open_watch_video_name", videoName);
        intent.putExtra("it_is_video_downloaded", false);
        startActivity(intent);

        maybeShowAd(3,1);
    }


    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * test. The trailing separator stops a sibling with a longer name from passing: with base
     * /a/Videos, the target /a/Videos2/x.mp4 fails because it doesn't start with /a/Videos/.
     * getCanonicalPath can throw IOException, which the caller must handle.
     */
    private static boolean isInsideDirectory(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }

    private void downloadVideo(String videoUrl, String videoName) {

        try {
            //init paths and url
            String directory = String.valueOf(VideoStorage.getInstance(this.getApplicationContext()).getVideoDirectory());
            // The name is the video id from the page; an id such as ../x resolves to a file beside
            // the directory and is rejected, and the IllegalArgumentException lands in the catch
            // below and shows the failure toast.
            if (!isInsideDirectory(new File(directory), new File(directory, videoName + ".mp4"))) {
                throw new IllegalArgumentException("Invalid video name");
            }
            // The destination is a file uri built from the same directory and name that just
            // passed the check.
            String path =
                    "file://" + directory + "/" + videoName
                            + ".mp4";
            Uri downloadUri = Uri.parse(videoUrl);
            Uri destinationUri = Uri.parse(path);

            // building download request
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            request.setDestinationUri(destinationUri);
            // The system notification stays visible while the download runs and after it
            // completes; the transfer is done by the system service, so it carries on after this
            // screen closes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            DownloadManager downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
            downloadManager.enqueue(request);

            ToastHelper.show(this, getString(R.string.msg_download_started), Toast.LENGTH_LONG);
        } catch (Exception e) {
            ToastHelper.show(this, getString(R.string.msg_download_fail), Toast.LENGTH_LONG);
        }
    }


    /**
     * Call this to play animation left-> right or right -> left
     *
     * @param left2right true: left animation - false: right animation
     */
    private void playTransition(boolean left2right) {
        if (left2right) {
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        } else {
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }
    }


    /**
     * Init variables and binding ui
     */
    private void initViews() {
        webView = (WebView) findViewById(R.id.main_fb_web_web_view);
        backButton = (ImageButton) findViewById(R.id.main_fb_web_ib_back);
        homeButton = (ImageButton) findViewById(R.id.main_fb_web_ib_home);
        reloadButton = (ImageButton) findViewById(R.id.main_fb_web_ib_reload);
        urlEditText = (EditText) findViewById(R.id.main_fb_web_et_url);
        progressBar = (ProgressBar) findViewById(R.id.main_fb_web_progress_bar);
        adView = (AdView)findViewById(R.id.main_fb_web_ads_banner);
        // One DebouncedClickListener wrapping this activity's onClick is shared by all four views;
        // onClick tells them apart by view id.
        clickListener = new DebouncedClickListener(this);

        // set click listener
        reloadButton.setOnClickListener(clickListener);
        homeButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        urlEditText.setOnClickListener(clickListener);

    }

    /**
     * Read the url to open from the intent extras
     */
    private void readVideoUrl() {
        // getExtras returns null when the activity was started without extras, hence the check
        // before the key is read.
        Bundle args = getIntent().getExtras();
        if (args != null && args.containsKey("it_open_url_video")) {
            videoUrl = getIntent().getExtras().getString("it_open_url_video");
        }
    }

    /**
     * Set up the web view
     */
    private void setupWebView() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Plugins can only be enabled before API 18
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(true);
        // The wide viewport with overview mode fits the mobile page to the screen width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // JavaScript must be on for both the injected marking script and the calls back into
        // processVideo.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        webView.requestFocus(View.FOCUS_DOWN);
        // Exposes this activity's @JavascriptInterface methods, here only processVideo, to page
        // scripts under the name FBDownloader that the injected script calls.
        webView.addJavascriptInterface(this, "FBDownloader");

        webView.setWebViewClient(new VideoWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100, which matches the bar's default maximum.
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });

        /*** Make sure the cookies are enabled**/
        CookieManager webCookieManager = CookieManager.getInstance();
        // Older releases need CookieSyncManager created before getInstance is called below;
        // accepting cookies lets the session cookies the site sets persist between pages.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(FbWebActivity.this);
        }
        webCookieManager.setAcceptCookie(true);
        CookieSyncManager.getInstance().startSync();

        /*** LOAD PAGE ***/
        if (TextUtils.isEmpty(videoUrl)) {
            webView.loadUrl("http://m.facebook.com");
        } else {
            webView.loadUrl(videoUrl);
        }
    }


    /***
     * Leave the browser with the back transition
     */
    private void finishWithTransition() {
        // Leaves the screen at once without walking back through the web history, unlike the
        // system back key handled in onBackPressed.
        super.onBackPressed();
        playTransition(false);
    }

    /*
     * Navigating to a certain site when user select home
     */
    private void goHome() {
        urlEditText.setText("http://m.facebook.com");
        webView.loadUrl("http://m.facebook.com");
    }

    /***
     * Reload the page
     */
    private void reloadPage() {
        // Reloads by loading the current url again, which also puts the page's real address back
        // in the url bar after any typing.
        String url = webView.getUrl();
        urlEditText.setText(url);
        webView.loadUrl(url);
    }

    /**
     * Show local dialog for user input their url
     */
    private void showUrlInputDialog() {
        // A new dialog is built on every open and replaces the field, so only the newest one is
        // dismissed in onPause and onDestroy.
        urlInputDialog = new Dialog(this, R.style.EmotionDialog);
        urlInputDialog.setContentView(R.layout.popup_input_url);

        TextView button = (TextView) urlInputDialog.findViewById(R.id.popup_btn_go);
        final EditText input = (EditText) urlInputDialog.findViewById(R.id.popup_et_url);
        input.setText(urlEditText.getText().toString());
        button.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is loaded exactly as typed, with no scheme added; an empty entry only
                // shows a toast. Either way the dialog closes afterwards.
                if (!TextUtils.isEmpty(input.getText().toString())) {
                    webView.loadUrl(input.getText().toString());
                    urlEditText.setText(input.getText().toString());
                } else {
                    ToastHelper.show(FbWebActivity.this, getString(R.string.msg_please_input_url),
                            Toast.LENGTH_SHORT);
                }

                if (urlInputDialog.isShowing()) {
                    urlInputDialog.dismiss();
                }
            }
        }));

        urlInputDialog.show();

    }

    /**
     * Init google ads
     */
    private void initAds() {
        // The emulator and the listed devices receive test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("092712F33FFFED6757E4DF30716A2F0C")
                .addTestDevice("9B2F6E10936364462DBC082489BF35F9")
                .build();

        adView.loadAd(adRequest);

        // full screen ads

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.ads_full_id));
        loadInterstitial();
        // Each close requests a new interstitial so the next chance in maybeShowAd can find one
        // loaded.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadInterstitial();
            }
        });
    }

    private void loadInterstitial(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("092712F33FFFED6757E4DF30716A2F0C")
                .addTestDevice("9B2F6E10936364462DBC082489BF35F9")
                .build();

        interstitialAd.loadAd(adRequest);
    }


    ///////////////////////////////////////////////////////////////////////////
    // Override core function
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onBackPressed() {
        // Back walks the web history first; only when nothing is left does it finish the activity
        // with the reverse transition.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();

            playTransition(false);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_fb_web_ib_back:
                finishWithTransition();
                break;
            case R.id.main_fb_web_ib_home:
                goHome();
                break;
            case R.id.main_fb_web_ib_reload:
                reloadPage();
                break;
            case R.id.main_fb_web_et_url:
                // The bar is refreshed from the page's real url before the dialog copies its text,
                // so the dialog opens with the current address.
                urlEditText.setText(webView.getUrl());
                showUrlInputDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_fb_web);

        playTransition(true);

        // Order matters: views must be bound before setupWebView loads a page and before initAds
        // uses adView, and readVideoUrl must run before setupWebView chooses the start url.
        initViews();
        readVideoUrl();
        setupWebView();
        initAds();
    }


    @Override
    protected void onDestroy() {
        // Open dialogs are dismissed while the window still exists, then the banner and web view
        // are destroyed to release their resources before the activity is torn down.
        if (videoOptionDialog != null) {
            videoOptionDialog.dismiss();
        }

        if (urlInputDialog != null) {
            urlInputDialog.dismiss();
        }
        if (adView != null) {
            adView.destroy();
        }

        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Dialogs close whenever the screen leaves the foreground, so coming back shows the page
        // without a stale video or url prompt.
        if (videoOptionDialog != null) {
            videoOptionDialog.dismiss();
        }

        if (urlInputDialog != null) {
            urlInputDialog.dismiss();
        }

        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }


    /**
     * Native Callback from Javascript
     *
     * @param videoUrl The video url
     * @param videoId  Video id
     */
    @JavascriptInterface
    public void processVideo(final String videoUrl, final String videoId) {
        // The page's script calls this on a background thread, and the dialog needs the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the site's own pages may offer a video; other pages the browser reaches can't.
                String host = Uri.parse(String.valueOf(webView.getUrl())).getHost();
                // getUrl can be null; String.valueOf turns that into the text "null", whose parsed
                // host is null, so no dialog appears. The suffix test accepts subdomains such as
                // m.facebook.com but rejects a host like notfacebook.com.
                if (host != null && (host.equals("facebook.com") || host.endsWith(".facebook.com"))) {
                    showVideoOptions(videoUrl, videoId);
                }
            }
        });
    }

    /**
     * Builds a fresh dialog on every tap and keeps it in the field for the lifecycle methods. Each
     * button closes it first; watch passes the video id as the name to openVideoPlayer, and
     * download uses it as the file name in downloadVideo, where it must resolve inside the video
     * directory.
     */
    private void showVideoOptions(final String videoUrl, final String videoId) {
        videoOptionDialog = new Dialog(this, R.style.EmotionDialog);

        videoOptionDialog.setContentView(R.layout.dialog_option_video);

        Button watchButton = (Button) videoOptionDialog.findViewById(R.id.dialog_option_video_layout_btn_watch);
        Button downloadButton = (Button) videoOptionDialog.findViewById(R.id.dialog_option_video_layout_btn_download);
        Button cancelButton = (Button) videoOptionDialog.findViewById(R.id.dialog_option_video_layout_btn_cancel);

        watchButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoOptionDialog.isShowing()) {
                    videoOptionDialog.dismiss();
                }
                openVideoPlayer(videoUrl, videoId);
            }
        }));

        downloadButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoOptionDialog.isShowing()) {
                    videoOptionDialog.dismiss();
                }
                downloadVideo(videoUrl, videoId);
            }
        }));

        cancelButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoOptionDialog.isShowing()) {
                    videoOptionDialog.dismiss();
                }
            }
        }));

        videoOptionDialog.show();
    }
}
