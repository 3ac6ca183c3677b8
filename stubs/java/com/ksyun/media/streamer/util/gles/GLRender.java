// Stand-in for the KSY live streamer SDK's GL renderer (com.ksyun.media.streamer.util.gles):
// an opaque handle that KSYStreamer (stand-in) hands out and filters are bound to; no GL runs.
package com.ksyun.media.streamer.util.gles;

public class GLRender {
}
