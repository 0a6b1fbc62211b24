/*
 * Stand-in for the ad SDK (play-services-ads): the one banner size this app asks for.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
