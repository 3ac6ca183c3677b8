package com.bradetro.vibolive_1.ui_extensions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ksyun.media.streamer.framework.ImgTexFrame;
import com.ksyun.media.streamer.framework.SrcPin;
import com.ksyun.media.streamer.util.gles.GLRender;

import java.io.InputStream;

/**
 * Source of an animated watermark: plays an animated image from the app's assets frame by frame
 * into a bitmap. Its source pin is what the streamer connects to its preview and stream mixers
 * (the streamer stand-in's pins carry no frames, so the frames stay here).
 */
public class AnimatedImageCapture {

    private static final long FRAME_INTERVAL_MS = 40;

    private final GLRender gl_render;
    private final SrcPin<ImgTexFrame> src_pin = new SrcPin<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Movie movie;
    private Bitmap frame;
    private long start_time;

    private final Runnable next_frame = new Runnable() {
        @Override
        public void run() {
            if (movie == null) return;
            int duration = movie.duration() > 0 ? movie.duration() : 1;
            movie.setTime((int) ((SystemClock.uptimeMillis() - start_time) % duration));
            frame.eraseColor(Color.TRANSPARENT);
            movie.draw(new Canvas(frame), 0, 0);
            handler.postDelayed(this, FRAME_INTERVAL_MS);
        }
    };

    public AnimatedImageCapture(GLRender render) {
        gl_render = render;
    }

    public SrcPin<ImgTexFrame> getSrcPin() {
        return src_pin;
    }

    /**
     * Starts playing the animated image at assets_path (a path inside the assets) from its first
     * frame. An unreadable file leaves the capture stopped.
     */
    public void start(Context context, String assets_path) {
        stop();
        try (InputStream in = context.getAssets().open(assets_path)) {
            Movie m = Movie.decodeStream(in);
            if (m == null || m.width() <= 0 || m.height() <= 0) return;
            movie = m;
            frame = Bitmap.createBitmap(m.width(), m.height(), Bitmap.Config.ARGB_8888);
            start_time = SystemClock.uptimeMillis();
            handler.post(next_frame);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        handler.removeCallbacks(next_frame);
        movie = null;
        if (frame != null) {
            frame.recycle();
            frame = null;
        }
    }
}
