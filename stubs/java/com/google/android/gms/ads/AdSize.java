// Stand-in for Google Mobile Ads' banner size (com.google.android.gms.ads): the one size the app
// asks for; the stand-in AdView shows no ad, so the size is not used for layout.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
