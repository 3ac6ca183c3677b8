// Stand-in for the KSY live streamer SDK's view capture (com.ksyun.media.streamer.capture):
// the app only holds one and stops it; nothing is captured.
package com.ksyun.media.streamer.capture;

public class ViewCapture {
    public void stop() {
    }
}
