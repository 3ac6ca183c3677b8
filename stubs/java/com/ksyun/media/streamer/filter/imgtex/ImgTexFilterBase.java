// Stand-in for the KSY live streamer SDK's texture filter (com.ksyun.media.streamer.filter.imgtex):
// what ImgTexFilterMgt.setFilter puts in the chain.
package com.ksyun.media.streamer.filter.imgtex;

public class ImgTexFilterBase extends ImgFilterBase {
    ImgTexFilterBase() {
    }
}
