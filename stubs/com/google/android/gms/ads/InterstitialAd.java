/*
 * Stand-in for the ad SDK's full-screen ad: no ad network is reachable here. See README.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad; every request is answered that no ad was served, so show has nothing. */
public class InterstitialAd {

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (listener != null) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public void show() {
    }
}
