// Stand-in for the KSY live streamer SDK's output pin (com.ksyun.media.streamer.framework): keeps
// the input pins it is connected to; the stand-in moves no frames.
package com.ksyun.media.streamer.framework;

import java.util.ArrayList;
import java.util.List;

public class SrcPin<T> {
    private final List<SinkPin<T>> mSinks = new ArrayList<>();

    public synchronized void connect(SinkPin<T> sink) {
        if (!mSinks.contains(sink)) mSinks.add(sink);
    }

    public synchronized void disconnect(boolean recursive) {
        mSinks.clear();
    }
}
