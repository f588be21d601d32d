/*
 * Shows the name, last-modified time, path and size of one local video file whose path arrives in
 * the intent extra "it_open_video_info_url", with a banner ad below. onCreate binds the views
 * before loadVideoInfo fills them. Every missing, empty or unreadable input ends in the same
 * not-found toast and leaves the fields as the layout set them.
 */
package com.eldevex.downloader_fb_video.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevex.downloader_fb_video.R;
import com.eldevex.downloader_fb_video.util.MediaUtils;
import com.eldevex.downloader_fb_video.util.ToastHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class InfoActivity extends AppCompatActivity {

    private TextView nameView;
    private TextView dateView;
    private TextView pathView;
    private TextView sizeView;

    private AdView adView;
    private AdRequest adRequest;
    private String videoPath;

    private void playTransition(boolean left2right) {
        if (left2right) {
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        } else {
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }
    }

    private void initViews() {
        nameView = (TextView) findViewById(R.id.tv_name);
        dateView = (TextView) findViewById(R.id.tv_date);
        pathView = (TextView) findViewById(R.id.tv_path);
        sizeView = (TextView) findViewById(R.id.tv_size);
        adView = (AdView) findViewById(R.id.ads_banner_info);
    }

    private void setupActionBar() {
        setTitle(getString(R.string.title_video_info));
        // The action bar is absent under a theme without one, so the up arrow is enabled only when
        // it exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    private void loadVideoInfo() {
        if (getIntent() == null) {
            ToastHelper.show(this, getString(R.string.msg_video_not_found), Toast.LENGTH_SHORT);
            return;
        }

        // A null path and an empty one are rejected by the two checks below, both with the
        // not-found toast.
        videoPath = getIntent().getExtras().getString("it_open_video_info_url");

        if (videoPath == null) {
            ToastHelper.show(this, getString(R.string.msg_video_not_found), Toast.LENGTH_SHORT);
            return;
        }

        if (TextUtils.isEmpty(videoPath)) {
            ToastHelper.show(this, getString(R.string.msg_video_not_found), Toast.LENGTH_SHORT);
            return;
        }

        try {
            File file = new File(videoPath);
            // Missing paths and directories are rejected, since their length and modification time
            // aren't meaningful for a video entry.
            if(file.exists() && file.isFile()){
                String name = file.getName();
                String path = file.getPath();
                Date lastModDate = new Date(file.lastModified());

                // Locale.US keeps digits and separators fixed whatever the device language; HH is
                // 24-hour, so three in the afternoon shows as 15, and the time is in the device's
                // default time zone.
                String strDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                        .format(lastModDate);

                // The raw byte count is turned into readable text by MediaUtils.formatFileSize.
                String strSize = MediaUtils.formatFileSize(file.length());

                nameView.setText(name);
                dateView.setText(strDate);
                sizeView.setText(strSize);
                pathView.setText(path);
            }else{
                ToastHelper.show(this, getString(R.string.msg_video_not_found), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.show(this, getString(R.string.msg_video_not_found), Toast.LENGTH_SHORT);
        }
    }

    private void loadAds() {
        adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("092712F33FFFED6757E4DF30716A2F0C")
                .addTestDevice("9B2F6E10936364462DBC082489BF35F9")
                .build();

        adView.loadAd(adRequest);
    }


    //////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onBackPressed() {
        // Finishes first, then sets the reverse transition for the closing animation.
        super.onBackPressed();

        playTransition(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        playTransition(true);

        setupActionBar();
        initViews();
        loadVideoInfo();
        loadAds();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves like back, so it also plays the reverse transition.
            case android.R.id.home:
                //press (<----) button on top left action bar, return to previous screen
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();

        }
    }
}
