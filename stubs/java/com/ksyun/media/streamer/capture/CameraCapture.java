// Stand-in for the KSY live streamer SDK's camera capture (com.ksyun.media.streamer.capture):
// there is no camera device, so there are no camera parameters (null) and setting them is a no-op.
package com.ksyun.media.streamer.capture;

import android.hardware.Camera;

public class CameraCapture {
    public Camera.Parameters getCameraParameters() {
        return null;
    }

    public void setCameraParameters(Camera.Parameters parameters) {
    }
}
