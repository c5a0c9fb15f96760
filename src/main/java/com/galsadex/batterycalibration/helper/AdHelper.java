/*
 * Keeps one app-wide interstitial ad loaded and shows it on request. The first getInstance call
 * builds the instance, which creates the ad, attaches a close listener and starts the first load.
 * Each close notifies the optional AdHelperListener and then loads the next ad, so a show method
 * succeeds only once a load has finished.
 */
package com.galsadex.batterycalibration.helper;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdHelper {

    private  InterstitialAd mInterstitialAd;
    private static AdHelper ourInstance;
    private final Context context;
    /**
     * Holds at most one listener: a later setAdListener replaces the earlier one, and passing null
     * stops notifications.
     */
    private AdHelperListener adHelperListener;

    /**
     * Only the first call's context is used; later calls ignore their argument and return the same
     * instance.
     */
    public static AdHelper getInstance(Context context) {
        if(ourInstance == null){
            ourInstance = new AdHelper(context);
        }
        return ourInstance;
    }

    private AdHelper(Context context) {
        this.context = context;
        setUpAd(context);
    }

    public void setAdListener(AdHelperListener listener) {
        adHelperListener = listener;
    }

    private void setUpAd(Context context) {
        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Notify the listener, then load the next interstitial.
                if(adHelperListener != null){
                    adHelperListener.onAdClosed();
                }
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    public AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    private void requestNewInterstitial() {
        mInterstitialAd.loadAd(getAdRequest());
    }

    /**
     * Returns false without showing when no ad has finished loading, and then onAdClosed will not
     * fire, so the caller must go on by itself.
     */
    public boolean showPostAd() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            return true;
        }
        return false;
    }

    /**
     * Uses the same single interstitial as showPostAd, so showing from either method uses up the
     * loaded ad for both.
     */
    public boolean showQuestionNotificationAd() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            return true;
        }
        return false;
    }

    public interface AdHelperListener{
        void onAdClosed();
    }
}
