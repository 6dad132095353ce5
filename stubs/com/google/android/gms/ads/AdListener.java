/*
 * Stand-in for the ad SDK's AdListener: no ad network is reachable here. See README.
 */
package com.google.android.gms.ads;

/** Told how an ad request ended. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
