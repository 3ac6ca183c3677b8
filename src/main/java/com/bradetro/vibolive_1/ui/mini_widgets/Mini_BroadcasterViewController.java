/*
 * Shows one guest's camera as a small broadcast tile that publishes to a room stream URL through a
 * KSYStreamer and reports guest actions over a Socket.IO socket. The owner sets the public fields
 * (cur_room, cur_overlay, activity, mSocket, pos_index, tinstrmk, force_close_allowed) and then
 * calls init_gui. init_gui wires the buttons, builds and starts the streamer through
 * init_video_streamer and start_streaming, and starts a one-second timer. The streamer's info and
 * error listeners flip streamState_connected, which the timer reads to count connected seconds and
 * redeem the guest balance once. kill_the_mini_broadcaster tells the server the guest left and
 * then tears down the timers, the handler and the streamer.
 */
package com.bradetro.vibolive_1.ui.mini_widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ksyun.media.streamer.capture.ViewCapture;
import com.ksyun.media.streamer.capture.camera.CameraTouchHelper;
import com.ksyun.media.streamer.filter.imgtex.ImgFilterBase;
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterBase;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.ksyun.media.streamer.logstats.StatsLogReport;
import com.lht.paintview.PaintView;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.models.Live_Room;
import com.bradetro.vibolive_1.ui.LiveOverlayViewController;
import com.bradetro.vibolive_1.ui_extensions.AnimatedImageCapture;
import com.bradetro.vibolive_1.ui_extensions.CameraHintView;

import io.socket.client.Socket;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifTextView;

/**
 * Every constructor inflates the tile's layout as its own children, but nothing streams until
 * init_gui runs.
 */
public class Mini_BroadcasterViewController extends RelativeLayout {
    private static final String TAG = "ViboLive";
    public Context context;
    public Activity activity;
    private Timer mTimer;
    private GLSurfaceView mCameraPreviewView;
    private CameraHintView mCameraHintView;
    private Handler mMainHandler;
    private PaintView mPaintView;
    private ViewCapture mPaintViewCapture;
    private AnimatedImageCapture mAnimatedImageCapture;

    // The entire pipeline of video
    private KSYStreamer mStreamer;
    /**
     * Set by handleEncodeError when the software encoder has failed; together with
     * mHWEncoderUnsupported it decides whether the fallback goes to the other encoder or to
     * SOFTWARE_COMPAT.
     */
    private boolean mSWEncoderUnsupported;
    /**
     * Set when the hardware encoder has failed; read with mSWEncoderUnsupported to pick the
     * fallback.
     */
    private boolean mHWEncoderUnsupported;

    /**
     * Inverted on every showWaterMark call; the static logo is drawn only when this is false on
     * entry.
     */
    private boolean mShowAnimatedLogo;
    /**
     * Guest slot, sent as gst_indx in the video on and off events.
     */
    public String pos_index = "";
    public String source_of_display = "";
    boolean preview_started = false;
    public LiveOverlayViewController cur_overlay;
    public Live_Room cur_room;
    /**
     * True from the OPEN_STREAM_SUCCESS info until an error reaches the default branch of the
     * error listener; the redeem timer counts seconds only while it is true. Written from listener
     * callbacks and read on the Timer thread.
     */
    private boolean streamState_connected = false;
    /**
     * Set once the guest instance is redeemed, so the timer never redeems twice; nothing in this
     * class resets it.
     */
    private boolean bal_redemed = false;
    public Socket mSocket;
    /**
     * Must be set before init_gui, because it decides whether the close button and the control
     * strip are shown at all.
     */
    public boolean force_close_allowed;
    /**
     * Tracks the video toggle: true while the camera preview is stopped and the streamer sends
     * audio only.
     */
    boolean video_muted = false;

    ImageButton btn_mini_mute_sound;
    RelativeLayout dv_close_window;
    RelativeLayout dv_control;
    ImageButton btn_mini_switch_cam;
    ImageButton btn_mini_remove_video;
    /**
     * Room key sent with the g_klld leave event, while the other events use
     * cur_overlay.cur_room.room_uid.
     */
    public String tinstrmk;
    public RelativeLayout container_uiview;

    public Mini_BroadcasterViewController(Context context) {
        super(context);
        this.context = context;
        init(context);
    }//END Constructor

    public Mini_BroadcasterViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }//END constructor

    public Mini_BroadcasterViewController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }//END constructor

    /**
     * Inflates with this view as root, so findViewById on this view finds the tile's widgets;
     * blocking descendant focus keeps the buttons from taking focus.
     */
    private void init(Context context) {
        this.context = context;
        View.inflate(this.context, R.layout.mini_broadcasterviewcontroller, this);

        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

    }//END init
    GifTextView img_mini_loader;
    /**
     * Call once, after the public fields are set: init_video_streamer reads cur_room at once, and
     * the click handlers and the timer use cur_overlay, mSocket and activity.
     */
    public void init_gui() {
        img_mini_loader = this.findViewById(R.id.img_mini_loader);

        // The streamer is built before the buttons are wired, so mStreamer already exists when
        // their handlers run.
        init_video_streamer();

        dv_control = findViewById(R.id.dv_control);
        btn_mini_switch_cam = this.findViewById(R.id.btn_mini_switch_cam);
        btn_mini_remove_video =  this.findViewById(R.id.btn_mini_remove_video);
        btn_mini_mute_sound = this.findViewById(R.id.btn_mini_mute_sound);
        dv_close_window = this.findViewById(R.id.dv_close_window);

        // Without force close, both the close button and the whole control strip are hidden,
        // leaving only the video.
        if (force_close_allowed){
            dv_close_window.setVisibility(View.VISIBLE);
            dv_control.setVisibility(View.VISIBLE);
        }
        else{
            dv_close_window.setVisibility(View.GONE);
            dv_control.setVisibility(View.GONE);
        }

        dv_close_window.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                kill_the_mini_broadcaster();
            }
        });
        btn_mini_switch_cam.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mStreamer.switchCamera();
            }
        });
        btn_mini_remove_video.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // First press stops the camera, switches the stream to audio only, shows an
                // animated placeholder and hides camera switching, since no camera is running; the
                // next press reverses each step.
                if (!video_muted){
                    video_muted = true;
                    mStreamer.stopCameraPreview();
                    mStreamer.setAudioOnly(true);

                    SimpleDraweeView dvgif;
                    dvgif = Mini_BroadcasterViewController.this.findViewById(R.id.img_audio_only_gif);
                    // Fresco loads the animated drawable through a res: URI built from its
                    // resource id and plays it automatically.
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri("res:/"+ R.drawable.audio_only_gif)
                            .setAutoPlayAnimations(true)
                            .build();
                    dvgif.setController(controller);
                    dvgif.setVisibility(View.VISIBLE);

                    btn_mini_remove_video.setImageResource(R.mipmap.video_off);
                    btn_mini_switch_cam.setVisibility(View.GONE);

                    //send live video off notification
                    JSONObject obj = new JSONObject();
                    try {
                        // Tells the server which room, user, action and guest slot changed; if
                        // building the JSON throws, only a trace is printed and no event is sent.
                        obj.put("roomKey", cur_overlay.cur_room.room_uid);
                        obj.put("uuid", helper_functions.get_current_uid(context));
                        obj.put("uact", "vd_off");
                        obj.put("gst_indx", pos_index);
                        obj.put("r_inst", cur_overlay.cur_room.autocoding);
                        mSocket.emit("brd_uact_mini", obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    video_muted = false;
                    mStreamer.startCameraPreview();
                    mStreamer.setAudioOnly(false);
                    findViewById(R.id.img_audio_only_gif).setVisibility(View.GONE);

                    btn_mini_remove_video.setImageResource(R.mipmap.video_on);
                    btn_mini_switch_cam.setVisibility(View.VISIBLE);

                    //send live video on notification
                    JSONObject obj = new JSONObject();
                    try {
                        // Same payload as the off event, except that uact is vd_on.
                        obj.put("roomKey", cur_overlay.cur_room.room_uid);
                        obj.put("uuid", helper_functions.get_current_uid(context));
                        obj.put("uact", "vd_on");
                        obj.put("gst_indx", pos_index);
                        obj.put("r_inst", cur_overlay.cur_room.autocoding);
                        mSocket.emit("brd_uact_mini", obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        btn_mini_mute_sound.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles from the streamer's own mute state rather than a stored flag, so the
                // icon follows whatever the streamer reports.
                if (!mStreamer.isAudioMuted()) {
                    mStreamer.setMuteAudio(true);
                    btn_mini_mute_sound.setImageResource(R.mipmap.sound_off);
                }
                else{
                    mStreamer.setMuteAudio(false);
                    btn_mini_mute_sound.setImageResource(R.mipmap.sound_on);
                }
            }
        });

        // Fires every 1000 ms after a one-second delay on the Timer's background thread. Example:
        // with a non-zero diamond amount and a minimum of "30", the 30th tick spent connected
        // redeems; an empty minimum becomes "0", so the first connected tick (count 1 >= 0)
        // redeems.
        live_guest_redeemer_timer = new Timer();
        live_guest_redeemer_timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (streamState_connected == true){
                    if (bal_redemed == false){
                        // The count is not reset on disconnect, so seconds from several connected
                        // periods add up toward the minimum.
                        connected_seconds ++;
                        // A diamond amount of "0" means nothing is redeemed, though seconds still
                        // count.
                        if (!cur_room.r_inst_live_guest_diamonds_to_accept.equalsIgnoreCase("0")) {
                            if (cur_room.r_inst_live_guest_minimum_seconds_to_redeem.equalsIgnoreCase(""))
                                cur_room.r_inst_live_guest_minimum_seconds_to_redeem = "0";

                            // parseInt throws on a non-numeric value; an uncaught exception in a
                            // TimerTask ends the Timer's thread and with it all later ticks.
                            int min_secordes_required = Integer.parseInt(cur_room.r_inst_live_guest_minimum_seconds_to_redeem);
                            if (connected_seconds >= min_secordes_required){
                                //redeem the balance now
                                connected_seconds = 0;
                                bal_redemed = true;
                                helper_functions.redeem_a_live_guest_instance(context, cur_room.autocoding);
                                helper_functions.get_my_diamonds_balance_from_server(context);

                                JSONObject obj = new JSONObject();
                                try {
                                    obj.put("roomKey", cur_overlay.cur_room.room_uid);
                                    obj.put("uuid", helper_functions.get_current_uid(context));
                                    obj.put("rinstid", cur_overlay.cur_room.autocoding);
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // This emit sits outside the try, so the event is sent even if
                                // building the payload failed partway.
                                mSocket.emit("refersh_room_bal", obj);

                                // The overlay notification touches views, so it is posted to the
                                // UI thread from the timer thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        cur_overlay.show_live_guest_redeemed_notification();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }, 1000, 1000);

    }//END INITGUI

    /**
     * Sends the leave event first, even when the streamer was never created, and then tears
     * everything down.
     */
    public void kill_the_mini_broadcaster() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("roomKey", this.tinstrmk);
            obj.put("uuid", helper_functions.get_current_uid(this.context));
            obj.put("inst_id", this.cur_room.autocoding);
            this.mSocket.emit("g_klld", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        preview_started = false;
        try {
            // Teardown runs only when a streamer exists; any exception is printed and the
            // remaining steps are skipped.
            if (this.mStreamer != null) {
                stopPaintViewCapture();
                mAnimatedImageCapture.stop();
                if (mMainHandler != null) {
                    // Removing all pending callbacks drops any delayed start_streaming posted by
                    // the error listener, so the stream cannot restart after the tile is closed.
                    mMainHandler.removeCallbacksAndMessages(null);
                    mMainHandler = null;
                }
                if (mTimer != null) {
                    mTimer.cancel();
                }
                // Cancelling stops the redeem timer's background thread; a cancelled Timer cannot
                // take new tasks, so restarting needs a new init_gui call.
                if (live_guest_redeemer_timer != null) {
                    live_guest_redeemer_timer.cancel();
                }
                if (this.mStreamer != null) {
                    // The stream stops before the preview, and the log listener is detached before
                    // the streamer is released.
                    this.mStreamer.stopStream();
                    this.mStreamer.stopCameraPreview();
                }
                if (this.mStreamer != null) {
                    this.mStreamer.setOnLogEventListener(null);
                    this.mStreamer.release();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }//END SUB

    /**
     * Builds the publish URL by appending the room id to cur_room.r_i_down_pi, configures the
     * streamer and hooks the listeners before starting preview and publishing, so camera-init and
     * open-success events reach mOnInfoListener.
     */
    public void init_video_streamer() {
        String url = this.cur_room.r_i_down_pi + this.cur_room.room_uid;

        mCameraPreviewView = findViewById(R.id.camera_preview);
        mPaintView = findViewById(R.id.view_paint);

        mCameraPreviewView.setKeepScreenOn(true);
        mMainHandler = new Handler();

        // Create KSYStreamer
        mStreamer = new KSYStreamer(context);
        mStreamer.setUrl(url);

        // Preview and output both run at 15 fps.
        mStreamer.setPreviewFps(15);
        mStreamer.setTargetFps(15);
        mStreamer.setVideoKBitrate(600, 800, 200);
        // Audio is encoded at 48 kbps in one channel.
        mStreamer.setAudioKBitrate(48);
        mStreamer.setCameraCaptureResolution(1);
        mStreamer.setPreviewResolution(1);
        mStreamer.setTargetResolution(1);
        mStreamer.setVideoCodecId(1);
        // Encoding starts in HARDWARE (2); handleEncodeError moves away from it on encoder errors.
        mStreamer.setEncodeMethod(2);
        mStreamer.setVideoEncodeScene(0);
        mStreamer.setVideoEncodeProfile(2);
        mStreamer.setRotateDegrees(0);
        mStreamer.setAudioChannels(1);

        mStreamer.setDisplayPreview(mCameraPreviewView);
        // Do not repeat the last frame when publishing
        mStreamer.setEnableRepeatLastFrame(false);
        // Enable auto-reconnect
        mStreamer.setEnableAutoRestart(true, 3000);
        // Set the camera to use front first
        mStreamer.setCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
        // No mirroring for the front camera
        mStreamer.setFrontCameraMirror(false);
        mStreamer.setMuteAudio(false);
        // Do not enable sound preview
        mStreamer.setEnableAudioPreview(false);

        // Setting all related callbacks
        mStreamer.setOnInfoListener(mOnInfoListener);
        mStreamer.setOnErrorListener(mOnErrorListener);
        mStreamer.setOnLogEventListener(mOnLogEventListener);
        mStreamer.getVideoEncodeMethod();

        // If the beauty filter fails on this device, a toast is shown and the filter manager is
        // given another filter by id.
        mStreamer.getImgTexFilterMgt().setOnErrorListener(new ImgFilterBase.OnErrorListener() {
            @Override
            public void onError(ImgTexFilterBase filter, int errno) {
                Toast.makeText(activity, "The current model does not support beauty filter", Toast.LENGTH_SHORT).show();
                mStreamer.getImgTexFilterMgt().setFilter(mStreamer.getGLRender(), 20);
            }
        });
        // Touches on the preview go to the camera capture through CameraTouchHelper, which also
        // drives the zoom hint view.
        CameraTouchHelper cameraTouchHelper = new CameraTouchHelper();
        cameraTouchHelper.setCameraCapture(mStreamer.getCameraCapture());
        mCameraPreviewView.setOnTouchListener(cameraTouchHelper);
        // Set zoom hints
        cameraTouchHelper.setCameraHintView(mCameraHintView);

        // Set up an animated watermark with transparency
        mAnimatedImageCapture = new AnimatedImageCapture(mStreamer.getGLRender());

        // Called after configuration
        mStreamer.startCameraPreview();
        // Publishing starts right after the preview; success arrives later as info 0
        // (OPEN_STREAM_SUCCESS).
        start_streaming();
    }//END SUB

    // Encode method values: 1 = SOFTWARE_COMPAT, 2 = HARDWARE, 3 = SOFTWARE
    private void handleEncodeError() {
        // Fallback trace: a HARDWARE error while software still works switches to SOFTWARE; if
        // SOFTWARE then fails, both flags are set and SOFTWARE_COMPAT is chosen. An error while
        // already in SOFTWARE_COMPAT changes nothing.
        int encodeMethod = mStreamer.getVideoEncodeMethod();
        if (encodeMethod == 2) {
            mHWEncoderUnsupported = true;
            if (mSWEncoderUnsupported) {
                mStreamer.setEncodeMethod(1);
                Log.e(TAG, "Got HW encoder error, switch to SOFTWARE_COMPAT mode");
            } else {
                mStreamer.setEncodeMethod(3);
                Log.e(TAG, "Got HW encoder error, switch to SOFTWARE mode");
            }
        } else if (encodeMethod == 3) {
            mSWEncoderUnsupported = true;
            if (mHWEncoderUnsupported) {
                mStreamer.setEncodeMethod(1);
                Log.e(TAG, "Got SW encoder error, switch to SOFTWARE_COMPAT mode");
            } else {
                mStreamer.setEncodeMethod(2);
                Log.e(TAG, "Got SW encoder error, switch to HARDWARE mode");
            }
        }
    }

    /**
     * Starts publishing to the URL set in init_video_streamer, and is also the delayed reconnect
     * target of the error listener; it does nothing before the streamer exists.
     */
    public void start_streaming() {
        if (this.mStreamer != null) {
            String url = this.cur_room.r_i_down_pi + this.cur_room.room_uid;
            this.mStreamer.startStream();
        }
    }//END SUB

    /**
     * Redeem timer, created in init_gui and cancelled in kill_the_mini_broadcaster.
     */
    Timer live_guest_redeemer_timer;
    /**
     * Does nothing when no paint capture exists.
     */
    private void stopPaintViewCapture() {
        if (mPaintViewCapture != null) {
            mPaintViewCapture.stop();
        }
    }

    /**
     * Seconds counted while connected and not yet redeemed; read and written on the timer thread.
     */
    int connected_seconds = 0;

    /**
     * Streamer statistics are only written to the log.
     */
    private StatsLogReport.OnLogEventListener mOnLogEventListener = new StatsLogReport.OnLogEventListener() {
        @Override
        public void onLogEvent(StringBuilder singleLogContent) {
            Log.i(TAG, "***onLogEvent : " + singleLogContent.toString());
        }
    };

    /**
     * Info codes are matched by numeric value; the log text names each one.
     */
    private KSYStreamer.OnInfoListener mOnInfoListener = new KSYStreamer.OnInfoListener() {
        @Override
        public void onInfo(int what, int msg1, int msg2) {
            switch (what) {
                case 1000:
                    Log.d(TAG, "KSY_STREAMER_CAMERA_INIT_DONE");
                    // 50 Hz anti-banding is applied as soon as the camera reports that it has
                    // finished initializing.
                    setCameraAntiBanding50Hz();
                    break;
                case 0:
                    Log.d(TAG, "KSY_STREAMER_OPEN_STREAM_SUCCESS");
                    // Open success hides the loading animation and lets the redeem timer start
                    // counting.
                    img_mini_loader.setVisibility(View.GONE);
                    streamState_connected = true;
                    break;
                case -2005:
                    Log.d(TAG, "KSY_STREAMER_FILE_RECORD_STOPPED");
                    break;
                case 1:
                    Log.d(TAG, "KSY_STREAMER_OPEN_FILE_SUCCESS");
                    break;
                case 3001:
                    Log.d(TAG, "KSY_STREAMER_FRAME_SEND_SLOW " + msg1 + "ms");
                    // A slow frame send, with msg1 as the delay in ms, also warns the user.
                    Toast.makeText(activity, "Network not good!", Toast.LENGTH_SHORT).show();
                    break;
                case 3002:
                    // msg1 is divided by 1000 for the log, so 800000 logs as 800.
                    Log.d(TAG, "BW raise to " + msg1 / 1000 + "kbps");
                    break;
                case 3003:
                    Log.d(TAG, "BW drop to " + msg1 / 1000 + "kpbs");
                    break;
                default:
                    Log.d(TAG, "OnInfo: " + what + " msg1: " + msg1 + " msg2: " + msg2);
                    break;
            }
        }
    };

    private KSYStreamer.OnErrorListener mOnErrorListener = new KSYStreamer.OnErrorListener() {
        @Override
        public void onError(int what, int msg1, int msg2) {
            // This first switch only logs; the second switch decides what action to take.
            switch (what) {
                case -2001:
                    Log.d(TAG, "KSY_STREAMER_CAMERA_ERROR_UNKNOWN");
                    break;
                case -2002:
                    Log.d(TAG, "KSY_STREAMER_CAMERA_ERROR_START_FAILED");
                    break;
                case -2006:
                    Log.d(TAG, "KSY_STREAMER_CAMERA_ERROR_SERVER_DIED");
                    break;
                case -2007:
                    Log.d(TAG, "KSY_STREAMER_CAMERA_ERROR_EVICTED");
                    break;
                case -2005:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_RECORDER_ERROR_UNKNOWN");
                    break;
                case -2003:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_RECORDER_ERROR_START_FAILED");
                    break;
                case -1004:
                    Log.d(TAG, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNSUPPORTED");
                    break;
                case -1008:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNSUPPORTED");
                    break;
                case -1003:
                    Log.d(TAG, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNKNOWN");
                    break;
                case -1011:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNKNOWN");
                    break;
                case -1009:
                    Log.d(TAG, "KSY_STREAMER_ERROR_DNS_PARSE_FAILED");
                    break;
                case -1006:
                    Log.d(TAG, "KSY_STREAMER_ERROR_CONNECT_FAILED");
                    break;
                case -1010:
                    Log.d(TAG, "KSY_STREAMER_ERROR_PUBLISH_FAILED");
                    break;
                case -1007:
                    Log.d(TAG, "KSY_STREAMER_ERROR_CONNECT_BREAKED");
                    break;
                case -2004:
                    Log.d(TAG, "KSY_STREAMER_ERROR_AV_ASYNC " + msg1 + "ms");
                    break;
                default:
                    Log.d(TAG, "what=" + what + " msg1=" + msg1 + " msg2=" + msg2);
                    break;
            }

            switch (what) {
                // These codes need no action here.
                case -4004:
                case -4003:
                case -4002:
                case -4001:
                case -4000:
                case -2005:
                case -2003:
                    break;
                case -2007:
                case -2006:
                case -2002:
                case -2001:
                    // Camera failures stop the preview but leave the stream and the connected flag
                    // alone.
                    mStreamer.stopCameraPreview();
                    break;
                case -1004:
                case -1003:
                    // Encoder errors switch the encode method instead of reconnecting.
                    handleEncodeError();
                    break;
                default:
                    // The stream is down until open success comes again, so no seconds count.
                    streamState_connected = false;
                    // Auto-restart was enabled with a 3000 ms delay in init_video_streamer, so the
                    // streamer normally reconnects by itself and the branch ends here; otherwise
                    // the stream is stopped and start_streaming is posted 3000 ms later.
                    if (mStreamer.getEnableAutoRestart()) {
                        break;
                    }
                    // Stop the streamer and reconnect
                    mStreamer.stopStream();
                    mMainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            start_streaming();
                        }
                    }, 3000);
                    break;
            }
        }
    };


    /**
     * Sets 50Hz anti-banding on the camera to reduce flicker from lighting
     */
    private void setCameraAntiBanding50Hz() {
        // When no parameters come back, nothing is changed.
        Camera.Parameters parameters = mStreamer.getCameraCapture().getCameraParameters();
        if (parameters != null) {
            parameters.setAntibanding(Camera.Parameters.ANTIBANDING_50HZ);
            mStreamer.getCameraCapture().setCameraParameters(parameters);
        }
    }

    /**
     * The timestamp watermark is shown on every call, but the logo only on calls where
     * mShowAnimatedLogo is false on entry.
     */
    private void showWaterMark() {
        // Load the logo image from resources
        if (!mShowAnimatedLogo) {
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.live_logo_white_point);
            mStreamer.showWaterMarkLogo(bmp, 0.08f, 0.04f, 0.2f, 0, 0.8f);
        }
        // Show timestamp
        mStreamer.showWaterMarkTime(0.03f, 0.01f, 0.35f, Color.WHITE, 1.0f);
        mShowAnimatedLogo = !mShowAnimatedLogo;
    }

    /**
     * Hides the logo, the timestamp and the animated watermark together; the animated one is also
     * stopped and disconnected.
     */
    private void hideWaterMark() {
        mStreamer.hideWaterMarkLogo();
        mStreamer.hideWaterMarkTime();
        hideAnimatedWaterMark();
    }

    // 显示带有透明信息的动画watermark
    private void showAnimatedWaterMark(String assetsPath, float x, float y, float width, float height, float alpha) {
        // 分别连接到推流和预览mixer
        mAnimatedImageCapture.getSrcPin().connect(mStreamer.getImgTexPreviewMixer().getSinkPin(3));
        // Connecting to sink 3 of both mixers puts the animation in the local preview and in the
        // published stream alike, and the same render rect on both keeps them aligned.
        mAnimatedImageCapture.getSrcPin().connect(mStreamer.getImgTexMixer().getSinkPin(3));
        // 设置动画图像的渲染尺寸和位置
        mStreamer.getImgTexPreviewMixer().setRenderRect(3, x, y, width, height, alpha);
        mStreamer.getImgTexMixer().setRenderRect(3, x, y, width, height, alpha);
        // 开始播放动画
        mAnimatedImageCapture.start(context, assetsPath);
    }

    /**
     * Stops before disconnecting the source pin, the reverse of showAnimatedWaterMark's
     * connect-then-start order.
     */
    private void hideAnimatedWaterMark() {
        // 停止动画播放
        mAnimatedImageCapture.stop();
        // 断开连接
        mAnimatedImageCapture.getSrcPin().disconnect(false);
    }
}//END CLASS
