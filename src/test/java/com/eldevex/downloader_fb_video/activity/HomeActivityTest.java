/*
 * Robolectric tests of the launch screen, started the way Android launches the app: the launcher
 * activity named by the manifest, with or without storage permission already granted. They check
 * the screen's views and start-up behaviour, the permission gate in front of the browser, the
 * screens its buttons open, and the debounce that drops quick repeated clicks. They also cover the
 * rate dialog shown on back, including the fallback to the web store page when no app can open the
 * market address.
 */
package com.eldevex.downloader_fb_video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.eldevex.downloader_fb_video.R;
import com.eldevex.downloader_fb_video.application.FbVideoApplication;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the launcher activity that the manifest names, as Android would, storage granted. */
    private Activity launch() throws Exception {
        // Granted before launch so buttons that need storage act at once instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return launchWithoutPermission();
    }

    private Activity launchWithoutPermission() throws Exception {
        // Resolves the launcher activity from the package manager, so the test follows whatever
        // the manifest declares rather than naming HomeActivity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** Prints each shown view of the screen, with its id and text, indented by depth. */
    private static void print(View view, String indent) {
        // Hidden views and all their children are skipped.
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    @Test
    public void startsFromLauncher() throws Exception {
        Activity home = launchWithoutPermission();
        // Dumps the view tree to standard output for reading test logs; no assertion depends on
        // it.
        print(home.getWindow().getDecorView(), "");

        // The application class is checked too, since it is also created from the manifest.
        assertTrue(app instanceof FbVideoApplication);
        assertTrue(home instanceof HomeActivity);
        assertNotNull(home.findViewById(R.id.activity_home_layout_browse_fb));
        assertNotNull(home.findViewById(R.id.activity_home_iv_open_video_folder));
        assertNotNull(home.findViewById(R.id.activity_home_tv_video_tuts));
        assertTrue(home.findViewById(R.id.activity_home_ads_banner) instanceof AdView);
        // Without the permission, the screen asks for storage access as soon as it starts.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Start-up plays the left-in enter animation.
        assertEquals(R.anim.trans_left_in, shadowOf(home).getPendingTransitionEnterAnimationResourceId());
        assertTrue(home.onCreateOptionsMenu(new RoboMenu(home)));
    }

    @Test
    public void browseAsksForPermissionThenOpensBrowser() throws Exception {
        Activity home = launchWithoutPermission();
        ShadowActivity shadow = shadowOf(home);
        // Remembered so the next check proves the click made a new permission request, not just
        // the one from start-up.
        Object request = shadow.getLastRequestedPermission();
        home.findViewById(R.id.activity_home_layout_browse_fb).performClick();
        assertNotSame(request, shadow.getLastRequestedPermission());
        // Drains every started activity; none may name a component, so the browser was not opened
        // while permission is missing.
        for (Intent next; (next = shadow.getNextStartedActivity()) != null; ) {
            assertNull(next.getComponent());
        }

        // A fresh launch with permission granted opens the browser on the same click.
        home = launch();
        home.findViewById(R.id.activity_home_layout_browse_fb).performClick();
        assertEquals(FbWebActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void folderOpensSavedVideosAndTutorialOpensItsAddress() throws Exception {
        Activity home = launch();
        home.findViewById(R.id.activity_home_iv_open_video_folder).performClick();
        assertEquals(DownloadedVideoListActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        Activity other = launch();
        other.findViewById(R.id.activity_home_tv_video_tuts).performClick();
        Intent tutorial = shadowOf(other).getNextStartedActivity();
        // The tutorial link is an implicit view intent for a YouTube address.
        assertEquals(Intent.ACTION_VIEW, tutorial.getAction());
        assertEquals("www.youtube.com", tutorial.getData().getHost());
    }

    @Test
    public void clicksWithin500msAreIgnored() throws Exception {
        Activity home = launch();
        View folder = home.findViewById(R.id.activity_home_iv_open_video_folder);
        // Two clicks in a row inside 500 ms start only one activity.
        folder.performClick();
        folder.performClick();
        assertNotNull(shadowOf(home).getNextStartedActivity());
        assertNull(shadowOf(home).getNextStartedActivity());
        // 520 ms clears the 500 ms window with a margin, so the third click goes through.
        Thread.sleep(520);
        folder.performClick();
        assertNotNull(shadowOf(home).getNextStartedActivity());
    }

    private Dialog pressBack(Activity home) {
        // The latest dialog is read right after back; it is null when back shows none.
        home.onBackPressed();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void backShowsRateDialogUntilRated() throws Exception {
        Activity home = launch();
        Dialog rate = pressBack(home);
        assertTrue(rate.isShowing());
        // getThemeResId is a hidden method of the dialog's themed context, called by reflection to
        // read the theme the dialog was built with.
        assertEquals(R.style.EmotionDialog, (int) org.robolectric.util.ReflectionHelpers.callInstanceMethod(
                rate.getContext(), "getThemeResId"));
        // The rating bar starts at five stars.
        assertEquals(5f, ((RatingBar) rate.findViewById(R.id.dialog_rate_rating_bar)).getRating(), 0f);
        rate.findViewById(R.id.dialog_rate_btn_rate).performClick();
        // Rate opens the store app's market address for this package.
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()),
                shadowOf(home).getNextStartedActivity().getData());

        // Clears the dialog record so the next check sees only a dialog shown by the second back.
        ShadowDialog.reset();
        home.onBackPressed();
        // After rating, back leaves at once with no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(home.isFinishing());
    }

    @Test
    public void rateOpensWebPageWithoutStoreApp() throws Exception {
        String web = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web address has a resolving activity here.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With activity checking on, starting an intent that nothing resolves fails, so the market
        // intent can't open and the web store page is started instead.
        shadowOf(app).checkActivities(true);

        Activity home = launch();
        pressBack(home).findViewById(R.id.dialog_rate_btn_rate).performClick();
        assertEquals(Uri.parse(web), shadowOf(home).getNextStartedActivity().getData());
    }

    @Test
    public void exitLeavesWithoutRating() throws Exception {
        Activity home = launch();
        // Exit finishes without recording the app as rated in the shared preferences.
        pressBack(home).findViewById(R.id.dialog_rate_btn_exit).performClick();
        assertTrue(home.isFinishing());
        assertFalse(app.getSharedPreferences("fb_video_downloader_my_pref", 0).getBoolean("is_rated", false));
    }
}
