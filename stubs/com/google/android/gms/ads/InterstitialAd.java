// Stand-in for the ads SDK's full-screen ad: the ad service is not rebuilt here. It serves no ad,
// so it never reports itself loaded and is never shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    /**
     * Drops the id, which the SDK's class keeps.
     */
    public void setAdUnitId(String adUnitId) {
    }

    /** Takes the listener; with no ad served, it is never called. */
    public void setAdListener(AdListener adListener) {
    }

    /** Takes the request; no ad is served. */
    public void loadAd(AdRequest request) {
    }

    /** Whether an ad is loaded: never, here. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the loaded ad; there is none. */
    public void show() {
    }
}
