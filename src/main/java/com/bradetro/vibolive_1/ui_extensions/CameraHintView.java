/*
 * Draws focus and zoom feedback over the camera preview in answer to calls through
 * ICameraHintView. startFocus shows a white box at the given rect, setFocused recolours it and
 * schedules hide_focus, and updateZoomRatio shows the ratio text only above 1x and schedules
 * hide_zoom. The two hide runnables and hideAll only clear state and invalidate. onDraw then
 * paints whatever that state says, so every change becomes visible through a redraw.
 */
package com.bradetro.vibolive_1.ui_extensions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ksyun.media.streamer.capture.camera.ICameraHintView;

/**
 * Drawn over the camera preview: a focus box where the preview was tapped (white while focusing,
 * green once focused, red if focusing failed) and the zoom ratio while it is above 1x. Each hint
 * hides itself after a short while; hideAll hides both at once.
 */
public class CameraHintView extends View implements ICameraHintView {

    /**
     * How long a focus result or the zoom label stays up after its last update, in milliseconds;
     * each new update cancels the pending hide and restarts the wait.
     */
    private static final long HINT_DURATION_MS = 1000;

    private final Paint focus_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint zoom_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Null means no focus box is drawn; otherwise it holds a copy of the rect given to startFocus.
     */
    private Rect focus_rect;
    private float zoom_ratio = 1.0f;
    /**
     * Decides whether the zoom text is drawn; zoom_ratio is only read while this is true.
     */
    private boolean show_zoom = false;

    private final Runnable hide_focus = new Runnable() {
        @Override
        public void run() {
            focus_rect = null;
            invalidate();
        }
    };

    private final Runnable hide_zoom = new Runnable() {
        @Override
        public void run() {
            show_zoom = false;
            invalidate();
        }
    };

    public CameraHintView(Context context) {
        super(context);
        init_paints();
    }

    public CameraHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_paints();
    }

    private void init_paints() {
        focus_paint.setStyle(Paint.Style.STROKE);
        focus_paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        focus_paint.setColor(Color.WHITE);
        zoom_paint.setColor(Color.WHITE);
        zoom_paint.setTextAlign(Paint.Align.CENTER);
        zoom_paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    public void startFocus(Rect rect) {
        // A hide still pending from an earlier focus result would otherwise clear this new box
        // before its own result arrives.
        removeCallbacks(hide_focus);
        // A copy, so later changes to the caller's Rect do not move the box already on screen.
        focus_rect = new Rect(rect);
        focus_paint.setColor(Color.WHITE);
        invalidate();
    }

    @Override
    public void setFocused(boolean success) {
        // The box keeps the rect from startFocus and only changes colour here; the hide is
        // scheduled afresh from this moment.
        focus_paint.setColor(success ? Color.GREEN : Color.RED);
        invalidate();
        removeCallbacks(hide_focus);
        postDelayed(hide_focus, HINT_DURATION_MS);
    }

    @Override
    public void updateZoomRatio(float ratio) {
        zoom_ratio = ratio;
        // A ratio of 1.0 or below hides the label at once, with no delayed hide, e.g. zooming back
        // to 1.0 clears it immediately.
        show_zoom = ratio > 1.0f;
        invalidate();
        removeCallbacks(hide_zoom);
        if (show_zoom) postDelayed(hide_zoom, HINT_DURATION_MS);
    }

    public void hideAll() {
        // Both pending hides are cancelled first, so neither fires later against a view that has
        // already been cleared.
        removeCallbacks(hide_focus);
        removeCallbacks(hide_zoom);
        focus_rect = null;
        show_zoom = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (focus_rect != null) {
            canvas.drawRect(focus_rect, focus_paint);
        }
        if (show_zoom) {
            // Locale.US keeps the decimal point a dot whatever the device locale, e.g. a ratio of
            // 1.5 draws "1.5x" at the view's centre.
            canvas.drawText(String.format(java.util.Locale.US, "%.1fx", zoom_ratio),
                    getWidth() / 2f, getHeight() / 2f, zoom_paint);
        }
    }
}
