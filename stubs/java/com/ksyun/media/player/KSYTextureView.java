// Stand-in for the KSY player SDK's video view (com.ksyun.media.player): a plain black View that
// passes the calls to a KSYMediaPlayer stand-in; no video is decoded or drawn.
package com.ksyun.media.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;

public class KSYTextureView extends View {
    private final KSYMediaPlayer mPlayer = new KSYMediaPlayer();

    public KSYTextureView(Context context) {
        this(context, null);
    }

    public KSYTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) setBackgroundColor(Color.BLACK);
    }

    // Scaling, timeouts and decoder choice: accepted, nothing is decoded.
    public void setVideoScalingMode(int mode) { }
    public void setTimeout(int prepareTimeout, int readTimeout) { }
    public void setDecodeMode(KSYMediaPlayer.KSYDecodeMode mode) { }

    public void setDataSource(String path) throws IOException { mPlayer.setDataSource(path); }
    public void prepareAsync() { mPlayer.prepareAsync(); }
    public void start() { mPlayer.start(); }
    public void stop() { mPlayer.stop(); }
    public void release() { mPlayer.release(); }
    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) { mPlayer.setOnInfoListener(listener); }
    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) { mPlayer.setOnErrorListener(listener); }
}
