/*
 * Serves as the start screen with three actions: browsing the site in FbWebActivity, opening the
 * list of downloaded videos, and playing a tutorial video in an outside app. Write storage
 * permission is requested on creation and checked again before the browser opens. Back goes
 * through a one-time rating prompt whose answer is kept in shared preferences, and banner and
 * interstitial ads are loaded at start, with a new interstitial requested after each one closes.
 */
package com.eldevex.downloader_fb_video.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.eldevex.downloader_fb_video.R;
import com.eldevex.downloader_fb_video.listeners.DebouncedClickListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = HomeActivity.class.getSimpleName();
    private LinearLayout browseLayout;
    private ImageView openFolderView;
    private TextView tutorialView;
    private AdView adView;

    private DebouncedClickListener clickListener;
    private AdRequest adRequest;
    private Dialog rateDialog;
    private InterstitialAd interstitialAd;


    /**
     * Shows a loaded interstitial when nextInt(max), drawn from 0 to max-1, equals shownValue;
     * openBrowser passes (2,1), so about every second launch qualifies. Errors such as a null
     * interstitialAd are printed and swallowed.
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


    private void playTransition(boolean left2right) {
        if (left2right) {
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        } else {
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }
    }

    private void showRateDialog() {
        // The is_rated flag is stored in private preferences; once the rate button sets it, back
        // finishes the screen with no prompt.
        final SharedPreferences prefs = getSharedPreferences("fb_video_downloader_my_pref", MODE_PRIVATE);

        boolean isRated = prefs.getBoolean("is_rated", false);

        if (!isRated) {
            rateDialog = new Dialog(this, R.style.EmotionDialog);

            rateDialog.setContentView(R.layout.dialog_rate);

            Button exitButton = (Button) rateDialog.findViewById(R.id.dialog_rate_btn_exit);
            Button rateButton = (Button) rateDialog.findViewById(R.id.dialog_rate_btn_rate);
            RatingBar ratingBar = (RatingBar) rateDialog.findViewById(R.id.dialog_rate_rating_bar);
            ratingBar.setRating(5f);

            exitButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rateDialog.isShowing()) {
                        rateDialog.dismiss();
                    }

                    playTransition(false);
                    // HomeActivity.super bypasses this class's onBackPressed, which would only
                    // open the prompt again, and finishes the screen.
                    HomeActivity.super.onBackPressed();
                }
            }));

            rateButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rateDialog.isShowing()) {
                        rateDialog.dismiss();
                    }

                    openPlayStore();

                    // The activity stays open after the store launches; because is_rated is now
                    // true, the next back press finishes directly.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("is_rated", true);
                    editor.apply();
                }
            }));

            rateDialog.show();
        } else {
            playTransition(false);
            super.onBackPressed();
        }
    }

    private void openPlayStore() {
        // The market scheme opens the store app on this package's page; NO_HISTORY keeps that page
        // out of the back stack, and the document and multiple-task flags open it as a separate
        // task. When no app handles the scheme, ActivityNotFoundException triggers the web listing
        // instead.
        Uri uri = Uri.parse("market://details?id=" + this.getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + this.getApplicationContext().getPackageName())));
        }
    }

    private void requestStoragePermission() {
        // Request code 100 is only used for asking; below Android M hasStoragePermission is always
        // true, so no prompt appears there.
        if (!hasStoragePermission()) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    100
            );
        }
    }

    /**
     * Checking if the storage write permission is granted
     *
     * @return true if write permission is granted or not needed, false otherwise
     */
    private boolean hasStoragePermission() {
        // Before Android M permissions are granted at install time, so only newer versions check
        // at runtime.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat
                .checkSelfPermission(this.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
    }

    private void initViews() {
        browseLayout = (LinearLayout) findViewById(R.id.activity_home_layout_browse_fb);
        openFolderView = (ImageView) findViewById(R.id.activity_home_iv_open_video_folder);
        tutorialView = (TextView) findViewById(R.id.activity_home_tv_video_tuts);

        adView = (AdView) findViewById(R.id.activity_home_ads_banner);

        // One debounced listener routes the three entries to this activity's onClick, which tells
        // them apart by view id.
        clickListener = new DebouncedClickListener(this);

        browseLayout.setOnClickListener(clickListener);
        openFolderView.setOnClickListener(clickListener);
        tutorialView.setOnClickListener(clickListener);
    }

    private void openVideoFolder() {
        startActivity(new Intent(this, DownloadedVideoListActivity.class));
    }

    private void openBrowser() {
        // Without permission a tap only shows the system prompt; the browser isn't started from
        // that tap, so the user has to tap again after granting.
        if (!hasStoragePermission()) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    100
            );
        } else {
            startActivity(new Intent(this, FbWebActivity.class));
            maybeShowAd(2, 1);
        }
    }

    private void openTutorial() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=d2cavqMFElk&t=4s")));
    }

    private void initAds() {
        // The emulator and the listed devices receive test ads instead of live ones.
        adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("092712F33FFFED6757E4DF30716A2F0C")
                .addTestDevice("9B2F6E10936364462DBC082489BF35F9")
                .addTestDevice("E866FE70EB7419F9443FED8ADA868266")
                .build();

        adView.loadAd(adRequest);

        // full screen ads

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.ads_full_id));
        loadInterstitial();
        // Requesting a new ad after each close lets the next maybeShowAd find one loaded.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadInterstitial();
            }
        });
    }

    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("092712F33FFFED6757E4DF30716A2F0C")
                .addTestDevice("9B2F6E10936364462DBC082489BF35F9")
                .build();

        interstitialAd.loadAd(adRequest);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onBackPressed() {
        // Show rate dialog
        showRateDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_home_layout_browse_fb:
                openBrowser();
                break;
            case R.id.activity_home_iv_open_video_folder:
                openVideoFolder();
                break;
            case R.id.activity_home_tv_video_tuts:
                openTutorial();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        playTransition(true);

        // Asks up front; declining still leaves the folder and tutorial actions usable, and the
        // browse action asks again.
        requestStoragePermission();

        initViews();
        initAds();
    }

    @Override
    protected void onDestroy() {
        // Dismissing the prompt before the window goes away avoids leaking it; the banner is
        // destroyed to release its resources.
        if(rateDialog != null)
            rateDialog.dismiss();
        if (adView != null)
            adView.destroy();

        super.onDestroy();

    }

    @Override
    protected void onPause() {

        // Leaving the screen, for example to the store, closes the rating prompt.
        if(rateDialog != null)
            rateDialog.dismiss();

        super.onPause();
    }
}
