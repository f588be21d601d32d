// Stand-in for the ads SDK's AdListener: the ad service is not rebuilt here, and since the
// stand-in serves no ad, no callback is ever made.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Called when a shown ad is closed. */
    public void onAdClosed() {
    }
}
