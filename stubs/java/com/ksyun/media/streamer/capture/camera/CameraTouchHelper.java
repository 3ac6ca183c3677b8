// Stand-in for the KSY live streamer SDK's preview touch helper (com.ksyun.media.streamer.capture.camera):
// a touch listener for the preview view. A tap shows a focus box around the touch point on the
// hint view (focus always succeeds: there is no camera); a two-finger pinch updates the zoom ratio
// shown, between 1x and 4x.
package com.ksyun.media.streamer.capture.camera;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.ksyun.media.streamer.capture.CameraCapture;

public class CameraTouchHelper implements View.OnTouchListener {
    private static final int FOCUS_HALF_SIZE = 60;
    private ICameraHintView mHintView;
    private ScaleGestureDetector mScaleDetector;
    private float mZoom = 1.0f;
    private boolean mScaled;

    public void setCameraCapture(CameraCapture capture) {
    }

    public void setCameraHintView(ICameraHintView view) {
        mHintView = view;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (mScaleDetector == null) {
            mScaleDetector = new ScaleGestureDetector(view.getContext(),
                    new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                        @Override
                        public boolean onScale(ScaleGestureDetector detector) {
                            mScaled = true;
                            mZoom = Math.max(1.0f, Math.min(4.0f, mZoom * detector.getScaleFactor()));
                            if (mHintView != null) mHintView.updateZoomRatio(mZoom);
                            return true;
                        }
                    });
        }
        mScaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mScaled = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && !mScaled && mHintView != null) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            mHintView.startFocus(new Rect(x - FOCUS_HALF_SIZE, y - FOCUS_HALF_SIZE,
                    x + FOCUS_HALF_SIZE, y + FOCUS_HALF_SIZE));
            mHintView.setFocused(true);
        }
        return true;
    }
}
