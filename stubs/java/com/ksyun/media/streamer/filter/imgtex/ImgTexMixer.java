// Stand-in for the KSY live streamer SDK's video mixer (com.ksyun.media.streamer.filter.imgtex):
// hands out one input pin per index; placement is accepted, nothing is composed.
package com.ksyun.media.streamer.filter.imgtex;

import com.ksyun.media.streamer.framework.ImgTexFrame;
import com.ksyun.media.streamer.framework.SinkPin;

import android.util.SparseArray;

public class ImgTexMixer {
    private final SparseArray<SinkPin<ImgTexFrame>> mSinkPins = new SparseArray<>();

    public SinkPin<ImgTexFrame> getSinkPin(int idx) {
        SinkPin<ImgTexFrame> pin = mSinkPins.get(idx);
        if (pin == null) {
            pin = new SinkPin<>();
            mSinkPins.put(idx, pin);
        }
        return pin;
    }

    public void setRenderRect(int idx, float x, float y, float w, float h, float alpha) {
    }
}
