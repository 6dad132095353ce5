/*
 * Wraps AdMob loading for the activity passed to the constructor. loadBanner fills the activity's
 * R.id.adView and shows it only after an ad loads. LoadandShowInterstitial builds a new
 * interstitial and shows it as soon as it loads.
 */
package com.galdelin.rambooster.memorycleaner;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobUtils {

    private Activity mActivity;
    private InterstitialAd mInterstitial;
    private AdView adview;

    public AdMobUtils(Activity context) {

        mActivity = context;
    }

    public void loadBanner() {

        // A layout without R.id.adView gives null here, and then no banner request is made.
        adview = (AdView) mActivity.findViewById(R.id.adView);

        if (adview != null) {
            AdRequest adRequest = new AdRequest.Builder().build();

            // A failed load sets the view to GONE, so it takes no layout space.
            adview.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    adview.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                    adview.setVisibility(View.GONE);
                }
            });

            adview.loadAd(adRequest);
        }
    }

    /**
     * Each call replaces mInterstitial with a new ad that shows itself on load; a failed load does
     * nothing.
     */
    public void LoadandShowInterstitial() {


        mInterstitial = new InterstitialAd(mActivity);
        mInterstitial.setAdUnitId(mActivity.getResources().getString(R.string.admob_inter_id));

        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                mInterstitial.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
        });

        mInterstitial.loadAd(adRequest);
    }
}
