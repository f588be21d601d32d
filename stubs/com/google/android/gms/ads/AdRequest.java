// Stand-in for the ads SDK's AdRequest: the ad service is not rebuilt here, and no request is
// ever sent anywhere.
package com.google.android.gms.ads;

public class AdRequest {

    /** Test device id of the emulator. */
    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

    public static class Builder {

        /** Adds a test device id. */
        public Builder addTestDevice(String deviceId) {
            // Ignores the id, which the SDK's builder records.
            return this;
        }

        /** Builds the request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
