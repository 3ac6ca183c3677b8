// Stand-in for Google Mobile Ads' banner view (com.google.android.gms.ads, not served on Maven
// Central): an empty FrameLayout. There is no ad service here, so loadAd reports on the main
// Looper that no ad was filled (onAdFailedToLoad(ERROR_CODE_NO_FILL)) and nothing is shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private static final int ERROR_CODE_NO_FILL = 3;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    // Unit id and size: accepted, no ad is requested.
    public void setAdUnitId(String adUnitId) { }
    public void setAdSize(AdSize adSize) { }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        mHandler.post(() -> {
            if (mAdListener != null) mAdListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
        });
    }
}
