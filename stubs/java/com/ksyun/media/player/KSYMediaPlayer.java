// Stand-in for the KSY player SDK's media player (com.ksyun.media.player): a plain player stand-in
// that decodes nothing. After setDataSource, prepareAsync and start it reports, on the main Looper,
// that the first video frame rendered (MEDIA_INFO_VIDEO_RENDERING_START); prepareAsync without a
// data source reports an error instead. stop() and release() drop events not yet delivered.
package com.ksyun.media.player;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public class KSYMediaPlayer implements IMediaPlayer {
    private static final int MEDIA_ERROR_UNKNOWN = 1;

    public enum KSYDecodeMode {
        KSY_DECODE_MODE_AUTO
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnInfoListener mInfoListener;
    private OnErrorListener mErrorListener;
    private String mDataSource;
    private boolean mPrepared;

    void setDataSource(String path) throws IOException {
        if (path == null || path.isEmpty()) throw new IOException("no data source");
        mDataSource = path;
    }

    void prepareAsync() {
        if (mDataSource == null) {
            mHandler.post(() -> {
                if (mErrorListener != null) mErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
            });
            return;
        }
        mPrepared = true;
    }

    void start() {
        if (!mPrepared) return;
        mHandler.post(() -> {
            if (mPrepared && mInfoListener != null) {
                mInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
        });
    }

    void stop() {
        mPrepared = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    void release() {
        stop();
        mDataSource = null;
        mInfoListener = null;
        mErrorListener = null;
    }

    void setOnInfoListener(OnInfoListener listener) { mInfoListener = listener; }

    void setOnErrorListener(OnErrorListener listener) { mErrorListener = listener; }
}
