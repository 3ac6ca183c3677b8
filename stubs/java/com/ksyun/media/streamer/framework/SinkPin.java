// Stand-in for the KSY live streamer SDK's input pin (com.ksyun.media.streamer.framework): the end a
// SrcPin connects to, as a mixer hands it out.
package com.ksyun.media.streamer.framework;

public class SinkPin<T> {
}
