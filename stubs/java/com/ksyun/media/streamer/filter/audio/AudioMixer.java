// Stand-in for the KSY live streamer SDK's audio mixer (com.ksyun.media.streamer.filter.audio):
// volumes are accepted, nothing is mixed.
package com.ksyun.media.streamer.filter.audio;

public class AudioMixer {
    public void setInputVolume(int idx, float volume) {
    }
}
