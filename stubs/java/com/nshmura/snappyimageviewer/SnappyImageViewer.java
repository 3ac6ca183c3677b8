// Stand-in for the SnappyImageViewer library (com.nshmura.snappyimageviewer, not served on Maven
// Central), written from the app's calls: a black full-size FrameLayout holding one ImageView that
// shows the whole image (fit centre). A tap, or a quick vertical fling, closes the viewer: the
// closed listeners run and the host (a full-screen activity) finishes.
package com.nshmura.snappyimageviewer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class SnappyImageViewer extends FrameLayout {
    public interface OnClosedListener {
        void onClosed();
    }

    private final ImageView image_view;
    private final List<OnClosedListener> closed_listeners = new ArrayList<>();
    private final GestureDetector gesture_detector;

    public SnappyImageViewer(Context context) {
        this(context, null);
    }

    public SnappyImageViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        image_view = new ImageView(context);
        image_view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(image_view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gesture_detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                close();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityY) > Math.abs(velocityX)) close();
                return true;
            }
        });
    }

    public ImageView getImageView() {
        return image_view;
    }

    public void addOnClosedListener(OnClosedListener listener) {
        closed_listeners.add(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gesture_detector.onTouchEvent(event);
    }

    private void close() {
        for (OnClosedListener listener : new ArrayList<>(closed_listeners)) listener.onClosed();
    }
}
