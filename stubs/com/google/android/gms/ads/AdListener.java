/*
 * Stand-in for the ad service's listener (com.google.android.gms.ads.AdListener), which is not
 * rebuilt here. The stand-in ads never load, so onAdLoaded is never called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
