/*
 * Static helpers for AdMob interstitial ads and a connectivity check. GetAdRequest builds the
 * request that LoadInterstitial sends, and ShowInterstitial shows an ad only once loading has
 * finished, so callers load first and show later. isNetworkAvailable scans every network the
 * ConnectivityManager reports and answers true at the first connected one.
 */
package com.calbevan.beauty.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class ClsCommon {

    public static  String ADV_INTERSTITIAL_ID = "YOUR_ADMOB_INTERSTITIAL_ID";
    public static  String ADV_BANNER_ID = "YOUR_ADMOB_BANNER_ID";
    public static  String ADV_APP_ID = "YOUR_ADMOB_APP_ID";

    public static AdRequest GetAdRequest() {
        // Every request marks the listed devices as test devices, so ads served to them are test
        // ads.
        return new AdRequest.Builder().addTestDevice("5F62999698B7D93AE93C6C4E00EC629A").addTestDevice("D733942A5AEF16769ECF4467113F2183").addTestDevice("4D578CAB99046AA46FD5B2004A422573").build();
    }

    /**
     * Returns false without showing anything when the ad is null or not yet loaded; true means
     * show() was called.
     */
    public static boolean ShowInterstitial(InterstitialAd mInterstitialAd) {
        boolean blnFlag = false;
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            blnFlag = true;
        }
        return blnFlag;
    }

    public static void LoadInterstitial(InterstitialAd mInterstitialAd) {
        mInterstitialAd.loadAd(ClsCommon.GetAdRequest());
    }

    /**
     * Returns false when the service or its network list is null, or no entry is CONNECTED;
     * CONNECTING does not count. For states DISCONNECTED then CONNECTED, the loop returns true at
     * index 1.
     */
    public static boolean isNetworkAvailable(Context mActivity) {
        boolean HaveConnectedWifi = false;
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            Log.d("isNetworkAvailable", " connectivity is null");
        } else {
            Log.d("isNetworkAvailable", " connectivity is not null");
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            if (netInfo != null) {
                Log.d("isNetworkAvailable", " info is not null");
                for (int nCounter = 0; nCounter < netInfo.length; nCounter++) {
                    if (netInfo[nCounter].getState() == NetworkInfo.State.CONNECTED) {
                        HaveConnectedWifi = true;
                        return true;
                    } else {
                        Log.d("isNetworkAvailable", " info[" + nCounter + "] is not connected");
                    }
                }
            } else {
                Log.d("isNetworkAvailable", " info is null");
            }
        }
        return HaveConnectedWifi;
    }

}
