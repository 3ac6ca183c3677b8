// Stand-in for the KSY live streamer SDK (com.ksyun.media.streamer, not served on Maven Central).
// A plain device stand-in: it keeps the settings the app reads back, captures and publishes
// nothing, and reports on the main Looper the events the app's listeners wait for: camera ready
// (1000) after startCameraPreview(), stream opened (0) after startStream() with a URL, connect
// failed (-1006) after startStream() without one.
package com.ksyun.media.streamer.kit;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.ksyun.media.streamer.capture.AudioCapture;
import com.ksyun.media.streamer.capture.CameraCapture;
import com.ksyun.media.streamer.filter.audio.AudioMixer;
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterMgt;
import com.ksyun.media.streamer.filter.imgtex.ImgTexMixer;
import com.ksyun.media.streamer.logstats.StatsLogReport;
import com.ksyun.media.streamer.util.gles.GLRender;

public class KSYStreamer {
    private static final int INFO_OPEN_STREAM_SUCCESS = 0;
    private static final int INFO_CAMERA_INIT_DONE = 1000;
    private static final int ERROR_CONNECT_FAILED = -1006;

    public interface OnInfoListener {
        void onInfo(int what, int msg1, int msg2);
    }

    public interface OnErrorListener {
        void onError(int what, int msg1, int msg2);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final GLRender mGLRender = new GLRender();
    private final ImgTexFilterMgt mFilterMgt = new ImgTexFilterMgt();
    private final CameraCapture mCameraCapture = new CameraCapture();
    private final AudioMixer mAudioMixer = new AudioMixer();
    private final AudioCapture mAudioCapture = new AudioCapture();
    private final ImgTexMixer mPreviewMixer = new ImgTexMixer();
    private final ImgTexMixer mMixer = new ImgTexMixer();
    private OnInfoListener mInfoListener;
    private OnErrorListener mErrorListener;
    private StatsLogReport.OnLogEventListener mLogListener;
    private String mUrl;
    private int mEncodeMethod;
    private int mCameraFacing;
    private boolean mAutoRestart;
    private boolean mAudioMuted;
    private boolean mAudioOnly;
    private boolean mPreviewing;
    private boolean mStreaming;

    public KSYStreamer(Context context) {
    }

    public void setUrl(String url) { mUrl = url; }

    // Encoder, capture and mixing settings: accepted, nothing is encoded here.
    public void setPreviewFps(float fps) { }
    public void setTargetFps(float fps) { }
    public void setVideoKBitrate(int initKbps, int maxKbps, int minKbps) { }
    public void setAudioKBitrate(int kbps) { }
    public void setCameraCaptureResolution(int idx) { }
    public void setPreviewResolution(int idx) { }
    public void setTargetResolution(int idx) { }
    public void setVideoCodecId(int codecId) { }
    public void setVideoEncodeScene(int scene) { }
    public void setVideoEncodeProfile(int profile) { }
    public void setRotateDegrees(int degrees) { }
    public void setAudioChannels(int channels) { }
    public void setEnableRepeatLastFrame(boolean enable) { }
    public void setFrontCameraMirror(boolean mirror) { }
    public void setEnableAudioPreview(boolean enable) { }
    public void setEnableImgBufBeauty(boolean enable) { }
    public void showWaterMarkLogo(Bitmap bitmap, float x, float y, float w, float h, float alpha) { }
    public void showWaterMarkTime(float x, float y, float w, int color, float alpha) { }
    public void hideWaterMarkLogo() { }
    public void hideWaterMarkTime() { }
    public void onResume() { }
    // The preview view is left as it is: no camera image is drawn.

    public void setEncodeMethod(int method) { mEncodeMethod = method; }
    public int getVideoEncodeMethod() { return mEncodeMethod; }
    public void setEnableAutoRestart(boolean enable, int intervalMs) { mAutoRestart = enable; }
    public boolean getEnableAutoRestart() { return mAutoRestart; }
    public void setCameraFacing(int facing) { mCameraFacing = facing; }
    /**
     * Only the stored facing flips between 0 and 1; the running CameraCapture is neither stopped
     * nor restarted, whereas the SDK switches the live camera during preview.
     */
    public void switchCamera() { mCameraFacing = 1 - mCameraFacing; }
    public void setMuteAudio(boolean mute) { mAudioMuted = mute; }
    public boolean isAudioMuted() { return mAudioMuted; }
    public void setAudioOnly(boolean audioOnly) { mAudioOnly = audioOnly; }
    public void setDisplayPreview(GLSurfaceView view) { }

    public void setOnInfoListener(OnInfoListener listener) { mInfoListener = listener; }
    public void setOnErrorListener(OnErrorListener listener) { mErrorListener = listener; }
    public void setOnLogEventListener(StatsLogReport.OnLogEventListener listener) { mLogListener = listener; }

    public GLRender getGLRender() { return mGLRender; }
    public ImgTexFilterMgt getImgTexFilterMgt() { return mFilterMgt; }
    public CameraCapture getCameraCapture() { return mCameraCapture; }
    public AudioMixer getAudioMixer() { return mAudioMixer; }
    public AudioCapture getAudioCapture() { return mAudioCapture; }
    public ImgTexMixer getImgTexPreviewMixer() { return mPreviewMixer; }
    public ImgTexMixer getImgTexMixer() { return mMixer; }

    public void startCameraPreview() {
        if (mPreviewing) return;
        mPreviewing = true;
        mCameraCapture.start(mCameraFacing);
        mHandler.post(() -> {
            if (mPreviewing) info(INFO_CAMERA_INIT_DONE);
        });
    }

    public void stopCameraPreview() {
        mPreviewing = false;
        mCameraCapture.stop();
    }

    public void startStream() {
        if (mStreaming) return;
        if (mUrl == null || mUrl.isEmpty()) {
            mHandler.post(() -> {
                if (mErrorListener != null) mErrorListener.onError(ERROR_CONNECT_FAILED, 0, 0);
            });
            return;
        }
        mStreaming = true;
        mHandler.post(() -> {
            if (!mStreaming) return;
            info(INFO_OPEN_STREAM_SUCCESS);
            if (mLogListener != null) {
                mLogListener.onLogEvent(new StringBuilder("url=").append(mUrl)
                        .append(" encode=").append(mEncodeMethod).append(" audio_only=").append(mAudioOnly));
            }
        });
    }

    public void stopStream() {
        mStreaming = false;
    }

    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        mPreviewing = false;
        mCameraCapture.release();
        mStreaming = false;
        mInfoListener = null;
        mErrorListener = null;
        mLogListener = null;
    }

    private void info(int what) {
        if (mInfoListener != null) mInfoListener.onInfo(what, 0, 0);
    }
}
