// Stand-in for the KSY live streamer SDK's image filter base (com.ksyun.media.streamer.filter.imgtex):
// the filter type the app reads back from the filter chain; no image is processed.
package com.ksyun.media.streamer.filter.imgtex;

public abstract class ImgFilterBase {
    public interface OnErrorListener {
        void onError(ImgTexFilterBase filter, int errno);
    }

    // Beauty strength: accepted, nothing is filtered.
    public void setGrindRatio(float ratio) {
    }
}
