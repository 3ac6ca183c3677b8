// Stand-in for the KSY live streamer SDK's microphone capture (com.ksyun.media.streamer.capture):
// the volume is accepted, nothing is recorded.
package com.ksyun.media.streamer.capture;

public class AudioCapture {
    public void setVolume(float volume) {
    }
}
