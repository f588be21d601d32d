// Stand-in for the ads SDK's AdRequest: the ad service is not rebuilt here, and no request is
// ever sent anywhere.
package com.google.android.gms.ads;

public class AdRequest {

    /** Test device id of the emulator. */
    public static final String a_4 = "B3EEABB8EE11C2BE770B684D95219ECB";

    public static class Builder {

        /** Adds a test device id. */
        public Builder b(String deviceId) {
            return this;
        }

        /** Builds the request. */
        public AdRequest a() {
            return new AdRequest();
        }

        public AdRequest build() {
            return a();
        }
    }
}
