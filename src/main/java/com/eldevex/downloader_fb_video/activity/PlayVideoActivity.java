/*
 * Plays a video whose URL, name and downloaded flag arrive as intent extras. It offers share,
 * download or info actions from the options menu, chosen by that flag. onCreate sets the layout,
 * the slide-in transition, the action bar and the views, then loadIntentData starts playback and
 * loadAds requests a banner, so videoView and adView exist before they are used. The three intent
 * values are stored in fields and reused later by the menu handlers. Downloads go through the
 * system DownloadManager into the app video directory, but only once write-storage permission is
 * held.
 */
package com.eldevex.downloader_fb_video.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.eldevex.downloader_fb_video.R;
import com.eldevex.downloader_fb_video.listeners.DebouncedClickListener;
import com.eldevex.downloader_fb_video.util.MediaUtils;
import com.eldevex.downloader_fb_video.util.ToastHelper;
import com.eldevex.downloader_fb_video.util.VideoStorage;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class PlayVideoActivity extends AppCompatActivity {

    private AdView adView;
    private VideoView videoView;
    private ImageButton backButton;

    private String videoName;
    private String videoUrl;
    /**
     * Read from the it_is_video_downloaded extra and defaults to false when absent; it decides
     * which menu actions are visible.
     */
    private boolean isDownloaded;

    private AdRequest adRequest;


    //------------------------------------ Private Methods ---------------------------------

    private void shareVideo(String videoPath) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        File videoFile = new File(videoPath);
        if (videoFile.exists() && videoFile.isFile()) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile));
            startActivity(Intent.createChooser(shareIntent, "Share"));
        } else {
            ToastHelper.show(this, getString(R.string.msg_file_not_exist), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Null and empty URLs both end in the same cannot-download toast; otherwise the request is
     * queued under videoName, or under a random name when that is empty.
     */
    private void downloadVideo(String videoUrl, String videoName) {

        // Without the permission only ask for it; the user taps download again once it is granted.
        if (!hasStoragePermission()) {
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    100);
            return;
        }
        if (videoUrl == null) {
            ToastHelper.show(this, getString(R.string.msg_video_can_not_download), Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(videoUrl)) {
            ToastHelper.show(this, getString(R.string.msg_video_can_not_download), Toast.LENGTH_SHORT);
        } else {
            String tempVideoName = videoName;


            if (TextUtils.isEmpty(videoName)) {
                // A null or empty name becomes 16 random letters and digits, so the file still
                // gets a usable name.
                tempVideoName = MediaUtils.randomString(16);
            }
            try {
                String destination = "file://" + VideoStorage.getInstance(getApplicationContext()).getVideoDirectory()
                        + "/" + tempVideoName + ".mp4";
                Uri uri = Uri.parse(videoUrl);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setDestinationUri(Uri.parse(destination));
                // The system notification stays visible while downloading and remains after
                // completion.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                downloadManager.enqueue(request);
                ToastHelper.show(this, getString(R.string.msg_download_started), Toast.LENGTH_LONG);
            } catch (Exception e) {
                ToastHelper.show(this, getString(R.string.msg_download_fail), Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Passes the current URL to InfoActivity under the key it_open_video_info_url; the info action
     * is visible only for downloaded videos.
     */
    private void openVideoInfo(String videoUrl) {
        Intent intent = new Intent(this, InfoActivity.class);
        intent.putExtra("it_open_video_info_url", videoUrl);
        startActivity(intent);
    }

    /**
     * true selects the left-in/left-out animation pair used on opening, and false the right pair
     * used when going back.
     */
    private void playTransition(boolean left2right) {
        if (left2right) {
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        } else {
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }
    }

    private void initViews() {
        videoView = (VideoView) findViewById(R.id.video_view);
        backButton = (ImageButton) findViewById(R.id.play_video_ib_back);
        adView = (AdView) findViewById(R.id.ads_banner_play_video);

        // DebouncedClickListener drops taps that come within 500 ms of the previous tap, so a
        // double tap cannot run onBackPressed twice.
        backButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }));
    }

    /**
     * The URL has to be non-empty before a media controller is attached and playback starts. A
     * missing intent or an empty URL leaves the view idle with a not-found toast.
     */
    private void loadIntentData() {
        if (getIntent() == null) {
            ToastHelper.show(this, getString(R.string.msg_video_not_found), Toast.LENGTH_SHORT);
        } else {
            videoUrl = getIntent().getExtras().getString("it_open_watch_video_url");
            videoName = getIntent().getExtras().getString("it_open_watch_video_name");
            isDownloaded = getIntent().getExtras().getBoolean("it_is_video_downloaded");
            if (videoUrl == null) {
                ToastHelper.show(this, getString(R.string.msg_video_not_found), Toast.LENGTH_SHORT);
            } else if (TextUtils.isEmpty(videoUrl)) {
                ToastHelper.show(this, getString(R.string.msg_video_not_found), Toast.LENGTH_SHORT);
            } else {
                MediaController mediaController = new MediaController(this);
                mediaController.show(5000);
                // Anchoring to videoView places the playback controls over the video.
                mediaController.setAnchorView(videoView);
                videoView.setMediaController(mediaController);

                Uri uri = Uri.parse(videoUrl);
                videoView.setVideoURI(uri);
                videoView.requestFocus();
                videoView.start();
            }
        }
    }

    /**
     * Treats the emulator and the listed device IDs as test devices, then loads the banner.
     * onResume and onDestroy forward lifecycle events to the same adView.
     */
    private void loadAds() {
        adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("YOUR_TEST_DEVICE_ID_1")
                .addTestDevice("YOUR_TEST_DEVICE_ID_2")
                .build();
        adView.loadAd(adRequest);
    }

    private void setupActionBar() {
        // Clears the title and turns on the up arrow; getSupportActionBar returns null when the
        // theme has no action bar, hence the check.
        setTitle(null);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    private boolean hasStoragePermission() {
        // Below Android 6.0 permissions are granted at install, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int permissionStorage = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return permissionStorage == PackageManager.PERMISSION_GRANTED;
    }

    //------------------------------------ Override Methods --------------------------------

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the reverse slide animation applies to the closing activity.
        playTransition(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        playTransition(true);
        setupActionBar();
        // initViews must run before loadIntentData and loadAds because both use the views it looks
        // up.
        initViews();
        loadIntentData();
        loadAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.play_video_menu, menu);
        MenuItem download = menu.findItem(R.id.menu_download);
        MenuItem info = menu.findItem(R.id.menu_info);
        MenuItem share = menu.findItem(R.id.menu_share);

        // true hides download, and false hides info and share. This relies on isDownloaded having
        // been set by loadIntentData during onCreate.
        if (isDownloaded) {
            download.setVisible(false);
        }
        if (!isDownloaded) {
            info.setVisible(false);
            share.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity goes away; the null check guards
        // against a missing view.
        if (adView != null)
            adView.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every action uses the fields read from the intent, so they reflect the video this
        // activity was opened with.
        switch (item.getItemId()) {
            case R.id.menu_share:
                shareVideo(videoUrl);
                break;

            case R.id.menu_download:
                downloadVideo(videoUrl, videoName);
                break;

            case R.id.menu_info:
                openVideoInfo(videoUrl);
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the banner that was loaded in onCreate.
        if (adView != null)
            adView.resume();
    }

}
