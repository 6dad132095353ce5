/*
 * Stand-in for the ad SDK's AdRequest: no ad network is reachable here. See README.
 */
package com.google.android.gms.ads;

/** An ad request; it carries nothing, as the stand-in serves no ads. */
public class AdRequest {

    /** The error code told when no ad was served for a request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
