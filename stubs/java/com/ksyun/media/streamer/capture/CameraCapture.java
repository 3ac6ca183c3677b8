// Stand-in for the KSY live streamer SDK's camera capture (com.ksyun.media.streamer.capture):
// there is no camera device, so there are no camera parameters (null) and setting them is a no-op.
// The streamer starts, stops and releases it with its preview; getState tells which.
package com.ksyun.media.streamer.capture;

import android.hardware.Camera;

public class CameraCapture {
    public static final int CAMERA_STATE_IDLE = 0;
    public static final int CAMERA_STATE_PREVIEWING = 2;

    private int mState = CAMERA_STATE_IDLE;

    public Camera.Parameters getCameraParameters() {
        return null;
    }

    public void setCameraParameters(Camera.Parameters parameters) {
    }

    public void start(int facing) {
        mState = CAMERA_STATE_PREVIEWING;
    }

    public void stop() {
        mState = CAMERA_STATE_IDLE;
    }

    public void release() {
        stop();
    }

    public int getState() {
        return mState;
    }
}
