/*
 * Stand-in for the ad SDK (play-services-ads): a full-screen ad. With no ad server it never
 * becomes loaded; a load reports "no fill" to the listener on the main thread after loadAd returns.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.function.Supplier;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        reportNoFill(new Handler(Looper.getMainLooper()), () -> adListener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.w("InterstitialAd", "The interstitial has not loaded yet.");
    }

    /** Tells the listener that is set when the report is delivered, if any, that no ad came. */
    static void reportNoFill(Handler mainThread, Supplier<AdListener> listener) {
        mainThread.post(() -> {
            AdListener current = listener.get();
            if (current != null) {
                current.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
