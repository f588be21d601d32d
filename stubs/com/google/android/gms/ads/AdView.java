// Stand-in for the ads SDK's banner view: the ad service is not rebuilt here. It is an empty view
// that serves no ad, so layouts can hold it and the app's calls run.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Extends plain View, whereas the SDK's AdView is a ViewGroup that hosts the ad.
 */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes the request; no ad is served. */
    public void loadAd(AdRequest request) {
    }

    /** Pauses the banner. */
    public void pause() {
    }

    /** Resumes the banner. */
    public void resume() {
    }

    /** Destroys the banner. */
    public void destroy() {
    }
}
