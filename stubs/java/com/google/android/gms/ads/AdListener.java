// Stand-in for Google Mobile Ads' ad listener (com.google.android.gms.ads): the callbacks the app
// overrides, each doing nothing by default. AdView (stand-in) calls onAdFailedToLoad only.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() { }
    public void onAdFailedToLoad(int errorCode) { }
    public void onAdOpened() { }
    public void onAdLeftApplication() { }
    public void onAdClosed() { }
}
