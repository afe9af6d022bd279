package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' listener: the events the ad stand-ins report.
 */
public abstract class AdListener {
    /**
     * Only load and close exist here; the real listener also reports failures and openings.
     */
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
