// Stand-in for the KSY live streamer SDK's camera hint view type (com.ksyun.media.streamer.capture.camera):
// what CameraTouchHelper (stand-in) tells a view when the preview is tapped (focus) or pinched (zoom).
package com.ksyun.media.streamer.capture.camera;

import android.graphics.Rect;

public interface ICameraHintView {
    void startFocus(Rect rect);

    void setFocused(boolean success);

    void updateZoomRatio(float ratio);
}
