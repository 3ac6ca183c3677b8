/*
 * Runs the broadcaster side of a live room: a setup screen gathers the room title, tag, category,
 * guest and audio-only options and a profile picture, then the start button saves them, emits
 * "create_room" on a socket.io socket and swaps the setup view for the interaction overlay. The
 * server's "room_created" reply supplies the push URL prefix and room code, and start_streaming
 * then points the KSYStreamer at that prefix plus the room uid. init_video_streamer configures the
 * streamer once camera, storage and audio permissions are held, and its info and error listeners
 * update the status label, change the encoder or restart the stream. The close button, the stop
 * button, the server's force_close events and room_suspended each release the streamer before
 * finishing, and onDestroy disconnects the shared static socket. The camera, gallery and crop
 * results store the profile picture as a Base64 PNG through helper_functions.
 */
package com.bradetro.vibolive_1.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.baoyz.actionsheet.ActionSheet;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ksyun.media.streamer.capture.ViewCapture;
import com.ksyun.media.streamer.capture.camera.CameraTouchHelper;
import com.ksyun.media.streamer.filter.imgtex.ImgFilterBase;
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterBase;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.ksyun.media.streamer.logstats.StatsLogReport;
import com.lht.paintview.PaintView;
import com.tapadoo.alerter.Alerter;
import com.bradetro.vibolive_1.CommonUtilities;
import com.bradetro.vibolive_1.GlobalVars;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.adapters.categoriesAdapter;
import com.bradetro.vibolive_1.images.cropper.CropImage;
import com.bradetro.vibolive_1.interfaces.OnKeyboardVisibilityListener;
import com.bradetro.vibolive_1.interfaces.OnSwipeTouchListener;
import com.bradetro.vibolive_1.models.Live_Room;
import com.bradetro.vibolive_1.models.bc_end_point;
import com.bradetro.vibolive_1.models.category;
import com.bradetro.vibolive_1.ui.subviews.Broadcaster_settings;
import com.bradetro.vibolive_1.ui_extensions.AnimatedImageCapture;
import com.bradetro.vibolive_1.ui_extensions.CameraHintView;
import com.bradetro.vibolive_1.ui_extensions.CircularImageView;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import receivers.CClocation;
import receivers.NetworkManager;

/**
 * The empty onGesturePerformed satisfies the gesture listener; as an OnKeyboardVisibilityListener
 * the activity receives keyboard changes from setKeyboardVisibilityListener and forwards them to
 * the interaction overlay.
 */
public class BroadcasterActivity extends FragmentActivity implements GestureOverlayView.OnGesturePerformedListener, OnKeyboardVisibilityListener {

    protected Handler mainHander;
    private static final String TAG = "ViboLive";

    public ImageButton btn_camera_switcher, btn_sound_on_off;
    public RelativeLayout dv_broacasting_entry;
    public RelativeLayout dv_broad_caster_room_settings;
    RelativeLayout dv_gift_selection_overlay;
    RelativeLayout dv_broadcast_root_layer;
    CircularImageView img_my_profile;
    TextView txt_room_name;
    CircularImageView img_room_profile_pic;
    RelativeLayout dv_room_info;
    EditText txt_broadcasting_tag;
    Spinner cmb_categories_drop_down;
    Switch chk_receive_live_guests;
    Switch chk_audio_only_broadcasting;

    public int  sh,sw;

    /***** video streamer  *******************************************************************************************/
    public GLSurfaceView mCameraPreviewView;
    private OnSwipeTouchListener preview_swipe_listener;
    /**
     * Created in onCreate before anything else can use it, then handed to dv_broadcaster_settings,
     * so both this activity and the settings view drive the same streamer; every close path
     * releases it.
     */
    public KSYStreamer mStreamer;
    /*****************************************************************************************************************/
    public static Socket mSocket;
    /**
     * Mirrors chk_receive_live_guests through its change listener; the start button reads it when
     * it saves the guest setting as "1" or "0".
     */
    boolean is_chk_receive_live_guests_check=false;
    /**
     * Mirrors chk_audio_only_broadcasting; copied into cur_room.is_audio_only, which
     * start_streaming checks.
     */
    boolean is_audio_only_room_check=false;

    Bitmap thePic=null;
    private EditText txt_broadcasting_title;
    RelativeLayout dv_start_broacasting;
    /**
     * Stays null until the start button builds it; the sound button, the room_created handler and
     * close_room all read it.
     */
    public Live_Room cur_room;
    LiveOverlayViewController interaction_overlay;
    boolean preview_started=false;
    TextView lbl_current_room_status;
    /*****************************************************************************************************************/
    static final int REQUEST_IMAGE_CAPTURE = 1;
    static final int REQUEST_IMAGE_GALLERY = 2;
    static final int REQUEST_IMAGE_PIC_CROP = 3;

    private ImageButton  img_close_entry_overlay,img_stop_broadcasting_and_close;
    Switch chk_except_my_country;

    public NetworkManager nm;
    Uri imageUri;
    private Uri picUri;

    /**
     * Receives mStreamer and this activity before init_gui, so it can act on the same streamer.
     */
    Broadcaster_settings dv_broadcaster_settings;
    private Timer mTimer;
    /**
     * Set by handleEncodeError once the software encoder has failed; when both flags are set the
     * streamer falls back to method 1.
     */
    private boolean mSWEncoderUnsupported;
    private boolean mHWEncoderUnsupported;
    private PaintView mPaintView;
    private ViewCapture mPaintViewCapture;
    private CameraHintView mCameraHintView;
    /**
     * Built at the end of each init_video_streamer run on the streamer's GL renderer; the animated
     * watermark methods and the close paths use it.
     */
    private AnimatedImageCapture mAnimatedImageCapture;
    /**
     * Flipped by every showWaterMark call; the logo is drawn only on calls that find it false.
     */
    private boolean mShowAnimatedLogo;
    /**
     * Created in onCreate and used to post delayed stream restarts; the close paths clear its
     * queue and set it to null.
     */
    private Handler mMainHandler;
    private SharedPreferences sp;
    private String recPath = Environment.getExternalStorageDirectory().getPath() + "/mj.mp4";
    public SurfaceTexture texture;

    /**
     * forceNew makes socket.io build a fresh connection manager instead of reusing a cached one,
     * and the transport list keeps it on websocket only. A malformed server URL is rethrown
     * unchecked, so the activity cannot be created.
     */
    public BroadcasterActivity() {
        try {
            IO.Options options = new IO.Options();
            options.forceNew = true;
            options.transports = new String[]{"websocket"};
            mSocket = IO.socket(bc_end_point.end_p_node_serverUrl,options);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * Mirrors chk_except_my_country and is sent as cur_room.excpt2 ("1" or "0").
     */
    boolean hide_me_from_my_country=false;



    /**
     * Writes each stats log entry from the streamer to logcat under the shared tag.
     */
    private StatsLogReport.OnLogEventListener mOnLogEventListener = new StatsLogReport.OnLogEventListener() {
        @Override
        public void onLogEvent(StringBuilder singleLogContent) {
            Log.i(TAG,"***onLogEvent : "+ singleLogContent.toString());
        }
    };

    /**
     * Only a few codes trigger work: 0 sets the status label to "Live ...", 3001 shows a
     * slow-network toast, and 1000 applies 50 Hz anti-banding to the camera that has just started;
     * every other code is only logged.
     */
    private KSYStreamer.OnInfoListener mOnInfoListener = new KSYStreamer.OnInfoListener() {
        @Override
        public void onInfo(int what, int msg1, int msg2) {
            switch (what) {
                case 0:
                    Log.d(TAG, "KSY_STREAMER_OPEN_STREAM_SUCCESS");

                    lbl_current_room_status.setText("Live ...");
                    lbl_current_room_status.setTextColor(ContextCompat.getColor(lbl_current_room_status.getContext(),R.color.text_shadow_white));


                    break;
                case 1:
                    Log.d(TAG, "KSY_STREAMER_OPEN_FILE_SUCCESS");
                    break;
                case 3001:
                    Log.d(TAG, "KSY_STREAMER_FRAME_SEND_SLOW " + msg1 + "ms");
                    Toast.makeText(BroadcasterActivity.this, "Network not good!", Toast.LENGTH_SHORT).show();
                    break;
                case 3002:
                    // msg1 is in bits per second and is integer-divided for the log, so 850500 is
                    // logged as 850.
                    Log.d(TAG, "BW raise to " + msg1 / 1000 + "kbps");
                    break;
                case 3003:
                    Log.d(TAG, "BW drop to " + msg1 / 1000 + "kpbs");
                    break;
                case -2005:
                    Log.d(TAG, "KSY_STREAMER_FILE_RECORD_STOPPED");
                    break;
                case 1000:
                    Log.d(TAG, "KSY_STREAMER_CAMERA_INIT_DONE");
                    setCameraAntiBanding50Hz();
                    break;
                default:
                    Log.d(TAG, "OnInfo: " + what + " msg1: " + msg1 + " msg2: " + msg2);
                    break;
            }
        }
    };

    /**
     * The first switch only logs a name for each code; the second switch, below, chooses what to
     * do about it.
     */
    private KSYStreamer.OnErrorListener mOnErrorListener = new KSYStreamer.OnErrorListener() {
        @Override
        public void onError(int what, int msg1, int msg2) {
            switch (what) {
                case -2001:
                    Log.d(TAG, "KSY_STREAMER_CAMERA_ERROR_UNKNOWN");
                    break;
                case -2002:
                    Log.d(TAG, "KSY_STREAMER_CAMERA_ERROR_START_FAILED");
                    break;
                case -2003:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_RECORDER_ERROR_START_FAILED");
                    break;
                case -2004:
                    Log.d(TAG, "KSY_STREAMER_ERROR_AV_ASYNC " + msg1 + "ms");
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
                case -1003:
                    Log.d(TAG, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNKNOWN");
                    break;
                case -1004:
                    Log.d(TAG, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNSUPPORTED");
                    break;
                case -1006:
                    Log.d(TAG, "KSY_STREAMER_ERROR_CONNECT_FAILED");
                    break;
                case -1007:
                    Log.d(TAG, "KSY_STREAMER_ERROR_CONNECT_BREAKED");
                    break;
                case -1008:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNSUPPORTED");
                    break;
                case -1009:
                    Log.d(TAG, "KSY_STREAMER_ERROR_DNS_PARSE_FAILED");
                    break;
                case -1010:
                    Log.d(TAG, "KSY_STREAMER_ERROR_PUBLISH_FAILED");
                    break;
                case -1011:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNKNOWN");
                    break;
                default:
                    Log.d(TAG, "what=" + what + " msg1=" + msg1 + " msg2=" + msg2);
                    break;
            }
            // Codes -4000 to -4004 and the audio codes -2003 and -2005 are ignored; -1003 and
            // -1004 hand off to handleEncodeError; the camera codes stop the camera preview; every
            // other code falls to the restart branch.
            switch (what) {
                case -4004:
                case -4003:
                case -4002:
                case -4001:
                case -4000:
                case -2005:
                case -2003:
                    break;
                case -1004:
                case -1003:
                    handleEncodeError();
                    break;
                case -2007:
                case -2006:
                case -2002:
                case -2001:
                    mStreamer.stopCameraPreview();
                    break;
                // init_video_streamer turns auto-restart on, so this manual restart runs only
                // while getEnableAutoRestart reports it off. It then stops the stream and retries
                // after 3000 ms.
                default:
                    // when got error, stop stream first, then try restart
                    if (mStreamer != null && !mStreamer.getEnableAutoRestart()) {
                        mStreamer.stopStream();
                        // start_streaming re-reads the push URL when the retry fires, so the retry
                        // uses any URL the room_created handler stored in the meantime.
                        mMainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                start_streaming();
                            }
                        }, 3000);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds content; Android throws
        // if the order is reversed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // full-screen
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_broadcaster);

        curInstance =this;
        mMainHandler = new Handler();
        // The streamer has to exist before init_video_streamer configures it and before
        // dv_broadcaster_settings is given a reference to it.
        mStreamer = new KSYStreamer(this);
        mCameraPreviewView = findViewById(R.id.camera_preview);
        /// init the video streamer
        init_video_streamer();

        // The disclaimer string resource holds HTML markup, which is rendered into styled text.
        TextView txt_disclaimer = findViewById(R.id.txt_disclaimer);
        txt_disclaimer.setText( Html.fromHtml(getString(R.string.str_bc_dc_disclaimer)));

        interaction_overlay = findViewById(R.id.interaction_overlay);

        img_close_entry_overlay = findViewById(R.id.img_close_entry_overlay);
        dv_gift_selection_overlay = findViewById(R.id.dv_gift_selection_overlay);

        img_my_profile = findViewById(R.id.img_my_profile);

        lbl_current_room_status = findViewById(R.id.lbl_current_room_status);
        txt_broadcasting_title  = findViewById(R.id.txt_broadcasting_title);
        txt_broadcasting_tag  = findViewById(R.id.txt_broadcasting_tag);
        cmb_categories_drop_down  = findViewById(R.id.cmb_categories_drop_down);
        chk_receive_live_guests = findViewById(R.id.chk_receive_live_guests);
        chk_audio_only_broadcasting = findViewById(R.id.chk_audio_only_broadcasting);

        img_stop_broadcasting_and_close  = findViewById(R.id.img_stop_and_close);
        btn_camera_switcher  = findViewById(R.id.btn_camera_switcher);
        btn_sound_on_off  = findViewById(R.id.btn_sound_on_off);
        dv_broadcast_root_layer  = findViewById(R.id.dv_broadcast_root_layer);

        img_room_profile_pic = findViewById(R.id.img_room_profile_pic);
        dv_room_info = findViewById(R.id.dv_room_info);
        txt_room_name = findViewById(R.id.txt_room_name);

        dv_start_broacasting = findViewById(R.id.dv_start_broacasting);
        // The setup screen is shown and the live overlay hidden until the start button succeeds.
        dv_broacasting_entry  = findViewById(R.id.dv_broacasting_entry); dv_broacasting_entry.setVisibility(View.VISIBLE);
        interaction_overlay.setVisibility(View.GONE);
        chk_except_my_country = findViewById(R.id.chk_except_my_country);

        // Null when no profile picture is stored; the branch below then shows the default icon as
        // the background instead of an image.
        Bitmap _BitmapProfile= helper_functions.get_my_profile_pic_image(BroadcasterActivity.this);

        dv_broad_caster_room_settings = findViewById(R.id.dv_broad_caster_room_settings);
        dv_broadcaster_settings  = findViewById(R.id.dv_broadcaster_settings);
        // Both references must be set before init_gui, which runs right after and can use them.
        dv_broadcaster_settings.mStreamer =  mStreamer;
        dv_broadcaster_settings.broadcasterActivity =  this;
        dv_broadcaster_settings.init_gui();



        // Tapping the settings tile opens the settings panel and hides both the tile and the setup
        // screen.
        dv_broad_caster_room_settings.setOnClickListener((view)->{
            dv_broadcaster_settings.setVisibility(View.VISIBLE); dv_broad_caster_room_settings.setVisibility(View.GONE); dv_broacasting_entry.setVisibility(View.GONE);
        });


        // Each of these three listeners only copies the switch state into its field; nothing is
        // sent until start is pressed.
        chk_receive_live_guests.setOnCheckedChangeListener((buttonView,isChecked)->{
            is_chk_receive_live_guests_check=isChecked;
        });

        chk_audio_only_broadcasting.setOnCheckedChangeListener((buttonView,isChecked)->{
            is_audio_only_room_check=isChecked;
        });


        chk_except_my_country.setOnCheckedChangeListener((buttonView,isChecked)->{
            hide_me_from_my_country=isChecked;
        });
        if(_BitmapProfile==null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                img_my_profile.setBackground(getDrawable(R.mipmap.profile_icon));
            } else {
                img_my_profile.setBackground(ContextCompat.getDrawable(BroadcasterActivity.this,R.mipmap.profile_icon));
            }
        }else
        {
            img_my_profile.setImageBitmap(_BitmapProfile);
        }

        img_my_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A stored picture (a non-empty Base64 string) adds "Open Image" and "Remove
                // image"; _ActionSheetListener maps button indexes 0 to 3 to these titles in this
                // order.
                if(!helper_functions.get_my_profile_pic_64(BroadcasterActivity.this).equalsIgnoreCase(""))
                {
                    ActionSheet.createBuilder(BroadcasterActivity.this, getSupportFragmentManager())
                            .setCancelButtonTitle(getString(R.string.str_cancel))
                            .setOtherButtonTitles("Camera", "Gallery", "Open Image","Remove image")
                            .setCancelableOnTouchOutside(true).setListener(_ActionSheetListener).show();
                }else
                {
                    ActionSheet.createBuilder(BroadcasterActivity.this, getSupportFragmentManager())
                            .setCancelButtonTitle(getString(R.string.str_cancel))
                            .setOtherButtonTitles("Camera", "Gallery")
                            .setCancelableOnTouchOutside(true).setListener(_ActionSheetListener).show();
                }
            }
        });
        // The setup fields start from the values saved by the last start, through
        // helper_functions.
        txt_broadcasting_title.setText(helper_functions.get_my_room_name(this));
        txt_broadcasting_tag.setText( helper_functions.get_my_room_tag(this));

        String _my_r_cat= helper_functions.get_my_room_cat(this);
        categoriesAdapter adapter = new categoriesAdapter(this,
                R.layout.spinner_value_layout, helper_functions.get_categories(this,false));
        cmb_categories_drop_down.setAdapter(adapter);

        // The saved category name is placed in a probe category with only cn set, and the
        // adapter's getPosition finds the matching entry; with nothing saved, the adapter's
        // default position is used.
        if(!_my_r_cat.equalsIgnoreCase(""))
        {
            category tmp_cat= new category();
            tmp_cat.cn = _my_r_cat;
            int spinnerPosition = adapter.getPosition(tmp_cat);
            cmb_categories_drop_down.setSelection(spinnerPosition);
        }
        else
        {
            cmb_categories_drop_down.setSelection(adapter.get_default_item_position());
        }


        // A saved "1" means live guests are accepted; the check below also picks up a switch that
        // was already on before this block.
        String _my_room_live_guests_acceptance= helper_functions.get_my_room_live_guests_acceptance(this);
        if(_my_room_live_guests_acceptance.equalsIgnoreCase("1"))
        {
            chk_receive_live_guests.setChecked(true);
            is_chk_receive_live_guests_check=true;
        }
        if(chk_receive_live_guests.isChecked())
        {
            is_chk_receive_live_guests_check=true;
        }
        // This exit runs before any room exists, so unlike close_room it emits nothing and opens
        // no end screen. It releases the streamer itself, and onDestroy, seeing the activity
        // finishing, does not release it a second time.
        img_close_entry_overlay.setOnClickListener((view)->{
            if (mStreamer != null) {
                stopPaintViewCapture();
                if (mAnimatedImageCapture != null)
                    mAnimatedImageCapture.stop();
                if (mMainHandler != null) {
                    mMainHandler.removeCallbacksAndMessages(null);
                    mMainHandler = null;
                }
                if (mTimer != null) {
                    mTimer.cancel();
                }
                mStreamer.setOnLogEventListener(null);
                mStreamer.release();
            }
            BroadcasterActivity.this.finish();
        });
        img_stop_broadcasting_and_close.setVisibility(View.GONE);
        img_stop_broadcasting_and_close.setOnClickListener(view->{
            close_room();
        });
        dv_start_broacasting.setTag("publish");
        // Start runs three checks in order: a title, a real category and a stored profile picture.
        // Each failure shows a dialog and returns before anything is saved or sent.
        dv_start_broacasting.setOnClickListener(((view)->{
            // Only spaces are stripped, so a title of "   " counts as empty while a lone tab does
            // not.
            if(txt_broadcasting_title.getText().toString().replace(" ","").equalsIgnoreCase("")){ // empty room title
                new MaterialDialog.Builder(BroadcasterActivity.this)
                        .theme(Theme.LIGHT)
                        .title(getString(R.string.str_broadcasting)).content(getString(R.string.str_pre_broadcasting_enter_room_title))
                        .positiveText(getString(R.string.str_ok)).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    }
                }).show();
                return;
            }
            // The placeholder entry is recognised by comparing its text with the
            // str_select_category string.
            if(cmb_categories_drop_down.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.str_select_category))) // === select category
            {
                new MaterialDialog.Builder(BroadcasterActivity.this)
                        .theme(Theme.LIGHT)
                        .title(getString(R.string.str_broadcasting)).content(getString(R.string.str_pre_broadcasting_select_broadcasting_category))
                        .positiveText(getString(R.string.str_ok)).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    }
                }).show();

                return;
            }
            if(helper_functions.get_my_profile_pic_64(BroadcasterActivity.this).equalsIgnoreCase(""))
            {
                new MaterialDialog.Builder(BroadcasterActivity.this)
                        .theme(Theme.LIGHT)
                        .title(getString(R.string.str_broadcasting)).content(getString(R.string.str_pre_broadcasting_upload_profile_pic))
                        .positiveText(getString(R.string.str_ok)).onPositive(new MaterialDialog.SingleButtonCallback() {
                    // The dialog's OK opens the same picture action sheet as tapping the profile
                    // image.
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        img_my_profile.callOnClick();
                    }
                }).show();

                return;
            }


            // The form values are saved first; the Live_Room below reads the tag, category and
            // guest setting back from these saved values.
            helper_functions.set_my_room_name(getApplicationContext(),txt_broadcasting_title.getText().toString());
            helper_functions.set_my_room_tag(getApplicationContext(),txt_broadcasting_tag.getText().toString());
            helper_functions.set_my_room_cat(getApplicationContext() ,  ((category)cmb_categories_drop_down.getSelectedItem()).cn.toString());

            helper_functions.set_my_room_live_guests_acceptance(getApplicationContext() ,
                    is_chk_receive_live_guests_check ?  "1" :  "0");


            // Without MainActivity a local NetworkManager is built. The network type is then read
            // from MainActivity's manager when it has one, otherwise from the local one.
            if(MainActivity.curInstance==null)
            {
                nm = new NetworkManager(this);
                try {
                    GlobalVars.network_type = nm.get_Current_Network_Type();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(MainActivity.curInstance==null)
            {
                GlobalVars.network_type = nm.get_Current_Network_Type();
            }else
            {
                if(MainActivity.curInstance.nm !=null)
                {
                    GlobalVars.network_type = MainActivity.curInstance.nm.get_Current_Network_Type();
                }else
                {
                    if(nm !=null)
                    {
                        GlobalVars.network_type = nm.get_Current_Network_Type();
                    }
                }
            }

            // A "none" network stops the start with a 3-second alert. Otherwise MainActivity's
            // status icon, when MainActivity exists, is set for mobile, 3g or 4g, or for wifi.
            if(GlobalVars.network_type.equalsIgnoreCase("none"))
            {
                if(MainActivity.curInstance!=null)
                {
                    MainActivity.curInstance.img_internet_status.setImageResource(R.mipmap.net_no_net);
                }
                Alerter.create(BroadcasterActivity.this).setIcon(R.mipmap.blocked_icon)
                        .setTitle(getString(R.string.str_internet_connection_status))
                        .setText(getString(R.string.str_make_sure_you_have_an_active_internet_connection))
                        .setBackgroundColorRes(R.color.google_red).setDuration(3000).show();
                return;
            }else
            {
                if(MainActivity.curInstance!=null)
                {
                    if(GlobalVars.network_type.equalsIgnoreCase("mobile") || GlobalVars.network_type.equalsIgnoreCase("3g") || GlobalVars.network_type.equalsIgnoreCase("4g")) {
                        MainActivity.curInstance.img_internet_status.setImageResource(R.mipmap.net_4g);
                    }
                    if(GlobalVars.network_type.equalsIgnoreCase("wifi")) {
                        MainActivity.curInstance.img_internet_status.setImageResource(R.mipmap.net_wifi);
                    }

                }
            }
            // Room info is submitted on a background thread, and a failure is only printed, so the
            // broadcast still goes ahead.
            new Thread(() -> {
                try {
                    helper_functions.submit_my_room_info(getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
            // The location request is started here, but cur_room takes whatever coordinates
            // CommonUtilities holds at the moment it is built.
            CClocation.setContext_for_silent(getApplicationContext());
            CClocation.getLocation_silently();
            // host the room ...
            cur_room =  new Live_Room();
            cur_room.uuid= helper_functions.get_current_uid(getApplicationContext());
            cur_room.room_title=txt_broadcasting_title.getText().toString();
            cur_room.room_uid= helper_functions.get_current_room_uid(getApplicationContext());
            cur_room.r_inst_lat=  CommonUtilities.last_lat;
            cur_room.r_inst_lng=  CommonUtilities.last_long;
            // The room carries the current instance node; the room_created reply may replace
            // bc_end_point.end_p_autocoding with a new node.
            cur_room.r_inst_end_points_node = bc_end_point.end_p_autocoding ;
            cur_room.r_grp="livefeeds";
            cur_room.r_tag= helper_functions.get_my_room_tag(getApplicationContext());
            cur_room.r_categ= helper_functions.get_my_room_cat(getApplicationContext());
            cur_room.r_acc_l_r= helper_functions.get_my_room_live_guests_acceptance(getApplicationContext());
            // Booleans are sent as "1" or "0" strings; excpt1 is always "0", and excpt2 carries
            // the hide-from-my-country choice.
            cur_room.is_audio_only =  is_audio_only_room_check ? "1" : "0";
            cur_room.excpt1 = "0";
            cur_room.excpt2 =  hide_me_from_my_country ? "1" : "0";
            // Streaming does not start here; it starts when the server answers with
            // "room_created", handled further down.
            mSocket.emit("create_room", cur_room.toDict());
            new Thread(() -> {
               helper_functions.sync_geo_loc(getApplicationContext(),CommonUtilities.last_lat,CommonUtilities.last_long);
                helper_functions.refresh_the_pic_pic(BroadcasterActivity.this);

            }).start();
            // The overlay needs the room, activity, socket, context and display source before
            // init_gui builds its contents.
            interaction_overlay.cur_room = cur_room;
            interaction_overlay.activity = BroadcasterActivity.this;
            interaction_overlay.mSocket = mSocket;
            interaction_overlay.source_of_display="me_broadcasting";
            interaction_overlay.context = getApplicationContext();
            interaction_overlay.init_gui();
            // The setup view is also removed from its parent just below, so it cannot come back
            // and a room can be started only once per activity.
            dv_broacasting_entry.setVisibility(View.GONE);
            ((RelativeLayout)dv_broacasting_entry.getParent()).removeView(dv_broacasting_entry);
            interaction_overlay.setVisibility( View.VISIBLE);

            interaction_overlay.dv_live_guests_ctrl.init_gui();
            runOnUiThread(()->{
                hidethekeyboard();
            });
        }));

        // Switching cameras also hides any focus or zoom hint left on screen from the previous
        // camera.
        btn_camera_switcher.setOnClickListener((view)->{
            mStreamer.switchCamera();
            mCameraHintView.hideAll();
        });
        // The mute state is read from the streamer, flipped, and announced to the room with a
        // "brd_uact_mini" event whose uact is "snd_off" or "snd_on". The event reads cur_room, so
        // it is only meaningful once a room has been started.
        btn_sound_on_off.setOnClickListener((view)->{
            if(!mStreamer.isAudioMuted())
            {
                mStreamer.setMuteAudio(true);
                btn_sound_on_off.setImageResource(R.mipmap.sound_off);
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("roomKey", cur_room.room_uid);
                    obj.put("uuid", cur_room.uuid);
                    obj.put("uact", "snd_off");
                    obj.put("r_inst", cur_room.autocoding);
                    mSocket.emit("brd_uact_mini", obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else
            {
                mStreamer.setMuteAudio(false);
                btn_sound_on_off.setImageResource(R.mipmap.sound_on);
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("roomKey", cur_room.room_uid);
                    obj.put("uuid", cur_room.uuid);
                    obj.put("uact", "snd_on");
                    obj.put("r_inst", cur_room.autocoding);
                    mSocket.emit("brd_uact_mini", obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // A view keeps one touch listener. This swipe listener replaces the CameraTouchHelper
        // from the first init_video_streamer, and later reruns leave it in place.
        preview_swipe_listener = new OnSwipeTouchListener(BroadcasterActivity.this) {

            @Override
            public void onTouchDown() {
                super.onTouchDown();
            }

            @Override
            public void onSwipeRight() {

            }
                // A left swipe on the preview brings the interaction overlay back after a right
                // swipe has hidden it.
                @Override
                public void onSwipeLeft() {
                    slideToLeft( interaction_overlay );
                }
                @Override
                public void onSwipeBottom() {
                }
                @Override
                public void onSwipeTop() {
                }
            };
        mCameraPreviewView.setOnTouchListener(preview_swipe_listener);

        // Any touch on the overlay closes the gift panel. A right swipe slides the overlay out and
        // raises the root layer so the preview can be reached.
        interaction_overlay.setOnTouchListener(new OnSwipeTouchListener(BroadcasterActivity.this) {
            @Override
            public void onTouchDown(){
                super.onTouchDown();
                dv_gift_selection_overlay.setVisibility(View.GONE);
            }
            @Override
            public void onSwipeRight() {
                slideToRight(interaction_overlay);
                dv_broadcast_root_layer.bringToFront();
            }
                @Override
                public void onSwipeLeft() {
                }
                @Override
                public void onSwipeBottom() {
                }
                @Override
                public void onSwipeTop() {
                }
            });
        // Socket events do not arrive on the UI thread, so both forced-close events switch to it
        // before close_room touches views.
        mSocket.on("force_close", (args) -> {


            BroadcasterActivity.this.runOnUiThread(() -> {
               close_room();
            });
        });
        mSocket.on("force_close_all", (args) -> {
            BroadcasterActivity.this.runOnUiThread(() -> {
                close_room();
            });
        });

        // The first argument is split on "~" with limit -1, which keeps empty fields: part 0 is
        // the room code ("-1" means no room, and the reply is ignored), part 1 is the new node and
        // part 2 is the push URL prefix. "A12~N3~P" gives code "A12", node "N3" and prefix "P". At
        // least three parts are expected.
        mSocket.on("room_created", (args) -> {
            if(args.length > 0){
                String _cur_room_AutoCodingUUID=args[0].toString();
                String[] _cur_room_AutoCodingUUID_parts=_cur_room_AutoCodingUUID.split("~",-1);
                if(_cur_room_AutoCodingUUID_parts[0].equalsIgnoreCase("-1"))
                {
                    return;
                }
                cur_room.autocoding = _cur_room_AutoCodingUUID_parts[0];
                String _my_new_ap_node = _cur_room_AutoCodingUUID_parts[1];

                // The global prefix is set before start_streaming is queued, because
                // start_streaming builds its URL from it.
                bc_end_point.end_p_rtmpPushUrl = _cur_room_AutoCodingUUID_parts[2];
                bc_end_point.end_p_autocoding = _my_new_ap_node;
                interaction_overlay.cur_room = cur_room;
                BroadcasterActivity.this.runOnUiThread(()->{ // => on new host streaming
                    start_streaming();
                });

                // Rebinding the endpoints and sending the live notification make calls that run
                // off the UI thread.
                new Thread(()->{ // => on new host streaming
                    helper_functions.rebind_my_bc_end_points(BroadcasterActivity.this,_my_new_ap_node);
                    helper_functions.send_lve_notif(BroadcasterActivity.this,cur_room.autocoding);
                }).start();

            }
        });

        // A suspension tears down the streamer the same way close_room does, but emits no
        // close_room and opens the banned screen instead of the end screen.
        mSocket.on("room_suspended", (args) -> {
            BroadcasterActivity.this.runOnUiThread(() -> {
                interaction_overlay.kill_the_guest_area_objects();

                //Stop streaming and live preview, kill the lmageCapture then finish the activity
                if (mStreamer != null) {
                    stopPaintViewCapture();
                    if (mAnimatedImageCapture != null)
                        mAnimatedImageCapture.stop();
                    if (mMainHandler != null) {
                        mMainHandler.removeCallbacksAndMessages(null);
                        mMainHandler = null;
                    }
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    if(mStreamer !=null)
                    {
                        mStreamer.setOnLogEventListener(null);
                        mStreamer.release();
                    }
                }
                // open activity_banned_from_admin_broadcaster ...
                Intent _intent_my_res = new Intent(BroadcasterActivity.this, activity_banned_from_admin_broadcaster.class);
                _intent_my_res.putExtra("cur_room",cur_room);
                BroadcasterActivity.this.startActivity(_intent_my_res);

                // ... finish broadcasting
                BroadcasterActivity.this.finish();
            });
        });


         // Connecting after every listener is registered means no server event arrives before its
         // handler exists.
         mSocket.connect();
        set_room_info();
        // The title field takes focus for typing, but the keyboard is hidden so the setup screen
        // stays clear until the user taps it.
        txt_broadcasting_title.requestFocus();
        hidethekeyboard();
        setKeyboardVisibilityListener(this);


    }
    /**********************************************************************************************/
    private void setKeyboardVisibilityListener(final OnKeyboardVisibilityListener onKeyboardVisibilityListener) {

        // Treats the keyboard as open when the root view is taller than the visible window frame
        // by at least 148 dp (100 dp, plus 48 on Lollipop and later), and calls back only when
        // that state changes. At density 3 the threshold is 444 px, so a 1920 px root with 1100 px
        // visible leaves 820 px and counts as open.
        final View parentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean alreadyOpen;
            private final int defaultKeyboardHeightDP = 100;
            private final int EstimatedKeyboardDP = defaultKeyboardHeightDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);
            private final Rect rect = new Rect();

            @Override
            public void onGlobalLayout() {
                int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, parentView.getResources().getDisplayMetrics());
                parentView.getWindowVisibleDisplayFrame(rect);
                boolean isShown = parentView.getRootView().getHeight() - (rect.bottom - rect.top) >= estimatedKeyboardHeight;
                if (isShown == alreadyOpen) {
                    Log.i("Keyboard state", "Ignoring global layout change...");
                    return;
                }
                // The visible frame is measured again to report the height; that height is the
                // same root-minus-visible gap used for the test.
                alreadyOpen = isShown;
                Rect r = new Rect();
                parentView.getWindowVisibleDisplayFrame(r);
                int screenHeight = parentView.getRootView().getHeight();
                int keypadHeight = screenHeight - (r.bottom - r.top);
                Log.d("Keyboard Size", "Size: " + keypadHeight);
                onKeyboardVisibilityListener.onKeyboardVisibilityChanged(isShown,keypadHeight);
            }
        });
    }
    /**********************************************************************************************/
    @Override
    public void onKeyboardVisibilityChanged(boolean visible,int keyBoardHeight) {
        // The overlay receives the keyboard height and can move its input area out of the
        // keyboard's way.
        interaction_overlay.onKeyBoardVisibilityChanged(visible,keyBoardHeight);
    }
    /**************************************************************************************************************/
    public void start_streaming()
    {
        // An audio-only room stops the camera preview, switches the streamer to audio only, shows
        // an animated image loaded from a drawable through Fresco's "res:/" scheme, and hides the
        // camera switcher.
        if (cur_room.is_audio_only.equalsIgnoreCase("1")) {
            mStreamer.stopCameraPreview();
            mStreamer.setAudioOnly(true);
            SimpleDraweeView img_audio_only_gif = findViewById(R.id.img_audio_only_gif);

            img_audio_only_gif.setController(Fresco.newDraweeControllerBuilder()
                    .setUri("res:/" + R.drawable.audio_only_gif)
                    .setAutoPlayAnimations(true)
                    .build());
            img_audio_only_gif.setVisibility(View.VISIBLE);


            btn_camera_switcher.setVisibility(View.GONE);

        }

        if (mStreamer != null) {
            // The URL is the prefix joined directly to the room uid, with no separator: prefix
            // "P/" and uid "R9" give "P/R9". An exception from the streamer shows a dialog whose
            // OK closes the room.
            String _abs_rtmp_link = bc_end_point.end_p_rtmpPushUrl +helper_functions.get_current_room_uid(getApplicationContext());
            try {
                mStreamer.setUrl(_abs_rtmp_link);
                mStreamer.startStream();
            } catch (Exception e) {
                BroadcasterActivity.this.runOnUiThread(()->{
                    new MaterialDialog.Builder(BroadcasterActivity.this)
                            .theme(Theme.LIGHT)
                            .title("").content(R.string.str_error_creating_room)
                            .positiveText(getApplicationContext().getString(R.string.str_ok)).onPositive((dialog, which) -> {
                        close_room();
                    }).show();
                });

            }
        }
    }
    /**************************************************************************************************************/
    public void init_video_streamer()
    {
        // Each check requests its permission when it is missing, and the result handler calls this
        // method again on a grant. The camera check comes first, so audio is only requested after
        // a later call gets past the camera.
        if(!has_camera_permission_granted()){  return;  }
        if(!has_record_audio_permission_granted()){  return;  }

        // The first run uses whatever push prefix is stored now; start_streaming sets the URL
        // again after room_created.
        String _abs_rtmp_link = bc_end_point.end_p_rtmpPushUrl +helper_functions.get_current_room_uid(getApplicationContext());

        mCameraHintView = findViewById(R.id.camera_hint);
        mPaintView = findViewById(R.id.view_paint);

        mCameraPreviewView.setKeepScreenOn(true);
        mStreamer.setUrl(_abs_rtmp_link);
        // The numeric settings are passed to the streamer as they stand. The encode method set to
        // 1 here is the one initBeautyUI and handleEncodeError check.
        mStreamer.setPreviewFps(15);
        mStreamer.setTargetFps(15);
        mStreamer.setVideoKBitrate(600, 800 ,200);
        mStreamer.setAudioKBitrate(48);
        mStreamer.setCameraCaptureResolution(3);
        mStreamer.setPreviewResolution(3);
        mStreamer.setTargetResolution(3);
        mStreamer.setVideoCodecId(1);
        mStreamer.setEncodeMethod(1);
        mStreamer.setVideoEncodeScene(0);
        mStreamer.setVideoEncodeProfile(2);
        mStreamer.setRotateDegrees(0);
        mStreamer.setAudioChannels(1);
        mStreamer.setDisplayPreview(mCameraPreviewView);
        mStreamer.setEnableRepeatLastFrame(false);
        // With auto-restart on, the error listener's manual stop-and-restart branch stays idle.
        mStreamer.setEnableAutoRestart(true, 3000);
        mStreamer.setCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
        mStreamer.setFrontCameraMirror(false);
        mStreamer.setMuteAudio(false);
        mStreamer.setEnableAudioPreview(false);
        mStreamer.setOnInfoListener(mOnInfoListener);
        mStreamer.setOnErrorListener(mOnErrorListener);
        mStreamer.setOnLogEventListener(mOnLogEventListener);

        // Must run after setEncodeMethod above, because the beauty filter is installed only under
        // encode method 1.
        initBeautyUI();


        mStreamer.getVideoEncodeMethod();

         // If the installed filter fails on this device, a toast is shown and filter 20 replaces
         // it.
         mStreamer.getImgTexFilterMgt().setOnErrorListener(new ImgTexFilterBase.OnErrorListener() {
             @Override
             public void onError(ImgTexFilterBase filter, int errno) {
                 Toast.makeText(BroadcasterActivity.this,
                         "The current model does not support beauty filter", Toast.LENGTH_SHORT).show();
                 mStreamer.getImgTexFilterMgt().setFilter(
                         mStreamer.getGLRender(),
                         20
                 );
             }
         });





        //singleTap and zoom: 双击粗放
        CameraTouchHelper cameraTouchHelper = new CameraTouchHelper();
        //调用setCameraCapture 方法为 cameraTouchHelper 配置CameraCapture对象
        cameraTouchHelper.setCameraCapture(mStreamer.getCameraCapture());
        //为 mCameraPreviewView 配置 cameraTouchHelper， mCameraPreviewView 是手机上的预览画面对应的控件
        if (preview_swipe_listener == null) {
            mCameraPreviewView.setOnTouchListener(cameraTouchHelper);
        }
        //调用 setCameraHintView 方法使cameraTouchHelper 能够在对焦和缩放操作后调用CameraHintView 内置的动画。
        cameraTouchHelper.setCameraHintView(mCameraHintView);
        // A new capture object replaces the previous one on each run. The camera preview starts
        // only after every setting above is in place.
        mAnimatedImageCapture = new AnimatedImageCapture(mStreamer.getGLRender());
        mStreamer.startCameraPreview();
    }

    /**
     * Encoder failures move the streamer between methods 2 and 3 and settle on 1 once both have
     * failed; the log text pairs 2 with hardware, 3 with software and 1 with software-compat. If
     * method 2 fails first it moves to 3, and a later failure under 3 finds the hardware flag set
     * and moves to 1. Errors under method 1 change nothing.
     */
    private void handleEncodeError() {
        if (mStreamer != null) {
            int videoEncodeMethod = mStreamer.getVideoEncodeMethod();
            if (videoEncodeMethod == 2) {
                mHWEncoderUnsupported = true;
                if (mSWEncoderUnsupported) {
                    mStreamer.setEncodeMethod(1);
                    Log.e(TAG, "Got HW encoder error, switch to SOFTWARE_COMPAT mode");
                } else {
                    mStreamer.setEncodeMethod(3);
                    Log.e(TAG, "Got HW encoder error, switch to SOFTWARE mode");
                }
            } else if (videoEncodeMethod == 3) {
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
    }

    /**
     * Under encode method 1 this installs filter 16, turns on buffer-based beauty, and sets the
     * first filter's grind ratio to the stored beauty level divided by 100, so a level of 45 gives
     * 0.45.
     */
    private void initBeautyUI() {
        if(mStreamer != null && mStreamer.getVideoEncodeMethod() == 1) {
            //开启手动调节美颜等级功能
            mStreamer.getImgTexFilterMgt().setFilter(mStreamer.getGLRender(), 16);
            //使用Buffer和texture两种方式计算美颜, Texture效果更好, Buffer性能更优
            mStreamer.setEnableImgBufBeauty(true);
            //用来获取插入pipeline中的filter
            List<ImgFilterBase> filters = mStreamer.getImgTexFilterMgt().getFilter();
            ImgFilterBase beautyFilter = null;
            if (filters != null && !filters.isEmpty()) {
                beautyFilter = filters.get(0);
            }
            if(beautyFilter !=null)
            {
                float grindRatio = (float) helper_functions.get_beauty_level(BroadcasterActivity.this)/ (float) 100;
                beautyFilter.setGrindRatio(grindRatio);
            }
        }
    }

    /**
     * Only the first entry of grantResults is checked, which is CAMERA for code 1 and RECORD_AUDIO
     * for code 4. Grants for codes 1, 2 and 4 rerun init_video_streamer, and a grant for code 3
     * goes straight to the camera capture.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch(requestCode){
            case REQUEST_IMAGE_CAPTURE:{
                if(grantResults[0]== PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(BroadcasterActivity.this,
                            "Thank you, Enjoy Vibo live.",
                            Toast.LENGTH_LONG).show();
                    init_video_streamer();
                }else{
                    Toast.makeText(BroadcasterActivity.this,
                            "Please allow the camera permission to use Vibo live features.",
                            Toast.LENGTH_LONG).show();
                }
                break;
            }
            case REQUEST_IMAGE_GALLERY:{
                if(grantResults[0]== PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(BroadcasterActivity.this,
                            "Thank you, Enjoy Vibo live.",
                            Toast.LENGTH_LONG).show();
                    init_video_streamer();
                }else{
                    Toast.makeText(BroadcasterActivity.this,
                            "Please allow the camera permission to use this features.",
                            Toast.LENGTH_LONG).show();
                }
                break;
            }
            case REQUEST_IMAGE_PIC_CROP:{
                if(grantResults[0]== PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(BroadcasterActivity.this,
                            "Thank you, Enjoy Vibo live.",
                            Toast.LENGTH_LONG).show();
                    open_camera_to_snap();
                }else{
                    Toast.makeText(BroadcasterActivity.this,
                            "Please allow the storage permission to use this features.",
                            Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 4:{
                if(grantResults[0]== PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(BroadcasterActivity.this,
                            "Thank you, Enjoy Vibo live.",
                            Toast.LENGTH_LONG).show();
                    init_video_streamer();
                }else{
                    Toast.makeText(BroadcasterActivity.this,
                            "Please allow the camera permission to use this features.",
                            Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }
    /**
     * Below Marshmallow the permissions come with the install, so the method returns true.
     * Otherwise it returns true only if camera, read storage and write storage are all granted; if
     * not, it requests all three under code 1 and returns false.
     */
    public boolean has_camera_permission_granted() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Already had permission
            int hasReadExternalStorage=this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int hasCameraPermission = this.checkSelfPermission(Manifest.permission.CAMERA);
            int hasWriteExternalStorage=this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if(hasCameraPermission == PackageManager.PERMISSION_GRANTED
                    &&  hasReadExternalStorage == PackageManager.PERMISSION_GRANTED
                    &&  hasWriteExternalStorage == PackageManager.PERMISSION_GRANTED
                    ) return true;

            // Ask for permission
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_IMAGE_CAPTURE);
            }
        } else {
            // Have permission, do the thing!
            return true;
        }
        return false;
    }
    /**
     * The same three-permission test as has_camera_permission_granted, but it never asks for
     * anything.
     */
    public boolean just_has_camera_permission_granted() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Already had permission
            int hasReadExternalStorage=this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int hasCameraPermission = this.checkSelfPermission(Manifest.permission.CAMERA);
            int hasWriteExternalStorage=this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if(hasCameraPermission == PackageManager.PERMISSION_GRANTED
                    &&  hasReadExternalStorage == PackageManager.PERMISSION_GRANTED
                    &&  hasWriteExternalStorage == PackageManager.PERMISSION_GRANTED
                    ) return true;

        } else {
            // Have permission, do the thing!
            return true;
        }
        return false;
    }

    /**
     * Requests RECORD_AUDIO under code 4 when it is missing; that grant reruns
     * init_video_streamer.
     */
    public boolean has_record_audio_permission_granted() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int record_audio=this.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            if(record_audio == PackageManager.PERMISSION_GRANTED) return true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 4);
            }
        } else {
            // Have permission, do the thing!
            return true;
        }
        return false;
    }

    /**
     * Slides the view one width to the right over 300 ms and hides it at the end. fillAfter is
     * false, so the view returns to its place, but it is already GONE.
     */
    public void slideToRight(final View view){
        TranslateAnimation animate = new TranslateAnimation(
                0,                 // fromXDelta
                view.getWidth(),   // toXDelta
                0,                 // fromYDelta
                0);                // toYDelta
        animate.setDuration(300);
        animate.setFillAfter(false);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animate);
    }

    /**
     * The reverse of slideToRight: the view is shown when the animation starts and slides in from
     * one width to the right.
     */
    public void slideToLeft(final View view){

        TranslateAnimation animate = new TranslateAnimation(
                view.getWidth(),                 // fromXDelta
                0,   // toXDelta
                0,                 // fromYDelta
                0);                // toYDelta
        animate.setDuration(300);
        animate.setFillAfter(false);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animate);
    }




    /**
     * Picks the size whose width/height ratio is nearest h/w; the strict "<" keeps the first size
     * on ties. For w=1080, h=1920 the target is 1.778, so 1280x720 (1.778) beats 640x480 (1.333).
     * Null sizes, an empty list or w=0 return null, because with w=0 the target is infinite or NaN
     * and no difference is smaller.
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes,int w,int h){
        double targetRatio = (double)h / w;
        if(sizes==null) return null;
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        for(Camera.Size size : sizes){
            double ratio = (double) size.width/size.height;
            if(Math.abs(ratio-targetRatio) < minDiff){
                optimalSize = size;
                minDiff = Math.abs(ratio-targetRatio);
            }
        }

        return optimalSize;
    }
    /**
     * Requests read storage under code 3 when it is missing; that grant opens the camera capture
     * directly.
     */
    public boolean has_read_external_storage_permission_granted() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Already had permission
            int hasReadExternalStorage = this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if(hasReadExternalStorage == PackageManager.PERMISSION_GRANTED) return true;
            // Ask for permission
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},REQUEST_IMAGE_PIC_CROP);
            }
        } else {
            // Have permission, do the thing!
            return true;
        }
        return false;
    }
    /**
     * Draws the logo only on calls that find the flag false, then flips the flag, so every second
     * call changes nothing on screen.
     */
    private void showWaterMark(){
        if (mStreamer != null) {
            if (mShowAnimatedLogo == false) {
                Bitmap bmp = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.live_logo_white_point);
                mStreamer.showWaterMarkLogo(bmp, 0.84f, 0.08f, 0.15f, 0.03f, 1.0f);
            }
            mShowAnimatedLogo = !mShowAnimatedLogo;
        }
    }
    /**
     * Removes both watermark kinds from the streamer, including the animated one.
     */
    private void hideWaterMark(){
        if (mStreamer != null) {
            mStreamer.hideWaterMarkLogo();
            mStreamer.hideWaterMarkTime();
            hideAnimatedWaterMark();
        }
    }
    /**
     * Connects the animated source to sink pin 3 of both the preview mixer and the stream mixer
     * and gives both the same rectangle, so the animation looks the same on screen and in the
     * stream.
     */
    private void showAnimatedWaterMark(String file, float x0, float y0, float width, float height, float alpha) {
        if (mStreamer != null) {
            mAnimatedImageCapture.getSrcPin().connect(mStreamer.getImgTexPreviewMixer().getSinkPin(3));
            mAnimatedImageCapture.getSrcPin().connect(mStreamer.getImgTexMixer().getSinkPin(3));
            mStreamer.getImgTexPreviewMixer().setRenderRect(3, x0, y0, width, height, alpha);
            mStreamer.getImgTexMixer().setRenderRect(3, x0, y0, width, height, alpha);
            mAnimatedImageCapture.start(BroadcasterActivity.this, file);
        }
    }

    /**
     * Stopping first and then disconnecting the source pin detaches the animation from both mixers
     * at once.
     */
    private void hideAnimatedWaterMark() {
        mAnimatedImageCapture.stop();
        mAnimatedImageCapture.getSrcPin().disconnect(false);
    }

    /**
     * Called when the camera reports init done. It reads the camera parameters, sets 50 Hz
     * anti-banding and writes them back, and does nothing when no parameters are available.
     */
    private void setCameraAntiBanding50Hz() {
        if(mStreamer!=null)
        {
            Camera.Parameters parameters = mStreamer.getCameraCapture().getCameraParameters();
            if (parameters != null) {
                parameters.setAntibanding(Camera.Parameters.ANTIBANDING_50HZ);
                mStreamer.getCameraCapture().setCameraParameters(parameters);
            }
        }
    }

    /************************ picture taking **************************/
    private ActionSheet.ActionSheetListener _ActionSheetListener = new ActionSheet.ActionSheetListener() {
        @Override
        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
        }
        @Override
        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
            // The camera option first needs read storage. A missing permission is requested under
            // code 3, and its grant opens the camera from onRequestPermissionsResult.
            if(index==0)
            {// take a picture ...
                if(!has_read_external_storage_permission_granted())
                {
                    return;
                }
                open_camera_to_snap();
            }
            if(index==1)
            {// from gallery ...
                // The gallery pick returns with code 2, and onActivityResult sends its uri to the
                // cropper.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_IMAGE_GALLERY);
            }

            if(index==2)
            {// open this picture
                ImageViewerActivity.start(BroadcasterActivity.this,"local",img_my_profile);
            }

            if(index==3)
            {// delete this picture
                // Removal stores an empty picture string, then reloads the picture; with no bitmap
                // the view falls back to the my_profile drawable.
                new MaterialDialog.Builder(BroadcasterActivity.this)
                        .theme(Theme.LIGHT)
                        .title("Profile image removing").content("Are you sure you want to remove your profile picture?")
                        .positiveText("Yes").negativeText("No").onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        helper_functions.set_my_profile_pic(BroadcasterActivity.this,"");
                        Bitmap _bmp = helper_functions.get_my_profile_pic_image(BroadcasterActivity.this);
                        if(_bmp!=null)
                        {
                            img_my_profile.setImageBitmap(_bmp);
                        }else
                        {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                img_my_profile.setBackground(getDrawable(R.mipmap.my_profile));
                            } else {
                                img_my_profile.setBackground(ContextCompat.getDrawable(BroadcasterActivity.this,R.mipmap.my_profile));
                            }
                        }
                    }
                }).show();
            }
        }
    };

    /**
     * The preview is stopped before an external camera app is opened. The MediaStore row inserted
     * here supplies imageUri, the file the camera writes to and the one the result handler reads
     * under code 1.
     */
    private void open_camera_to_snap() {


            if ( mStreamer != null) {
              mStreamer.stopCameraPreview();
            }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Vibo user_profile_activity pic");
        values.put(MediaStore.Images.Media.DESCRIPTION, "Image taken to be used by Vibo live user_profile_activity picture");
        imageUri = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(cameraIntent , REQUEST_IMAGE_CAPTURE);
    }
    /**
     * A result with no uri counts as a camera capture and maps to the cache-file uri. A result
     * that carries a uri counts as a camera capture only when its action is ACTION_IMAGE_CAPTURE;
     * otherwise that uri is returned.
     */
    public Uri getPickImageResultUri(Intent data) {
        boolean isCamera = true;
        if (data != null && data.getData() != null) {
            String action = data.getAction();
            isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        return isCamera ? getCaptureImageOutputUri() : data.getData();
    }
    /**
     * Returns null when no external cache directory is available.
     */
    private Uri getCaptureImageOutputUri() {
        Uri outputFileUri = null;
        File getImage = getExternalCacheDir();
        if (getImage != null) {
            outputFileUri = Uri.fromFile(new File(getImage.getPath(), "pickImageResult.jpeg"));
        }
        return outputFileUri;
    }

    /**
     * Rotates by 90 degrees, compresses to JPEG at quality 70 and writes the result to one fixed
     * file in external storage, replacing any earlier copy.
     */
    public static File savebitmap(Bitmap bmp) throws IOException {
        bmp =  rotateImage(bmp, 90);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 70;
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        File f = new File(Environment.getExternalStorageDirectory()
                + File.separator + "pickImageResult.jpeg");
        f.createNewFile();
        FileOutputStream fo = new FileOutputStream(f);
        fo.write(bytes.toByteArray());
        fo.close();
        return f;
    }
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        // createBitmap with this matrix returns a new rotated bitmap, and filtering is on to
        // smooth the rotated pixels.
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }
    /**
     * Reads the DATA column of the first row of a query on the uri.
     */
    public String getRealPathFromURI(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor   cursor = managedQuery(uri, projection, null, null, null);
        int      column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
    /**
     * Profile picture flow. A camera result (1) loads the full image from imageUri, rotates and
     * saves it, then crops it. A gallery result (2) crops the picked uri. Request code 203 carries
     * the crop result. A camera or crop result other than RESULT_OK restarts the preview; other
     * results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == REQUEST_IMAGE_CAPTURE) {
                try {
                    // Loads the full image the camera wrote to imageUri; the rotated saved copy
                    // then becomes the crop source in picUri.
                    Bitmap thumbnail = MediaStore.Images.Media
                            .getBitmap(getContentResolver(),imageUri);
                    picUri = Uri.fromFile(savebitmap(thumbnail));
                    performCrop();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE ) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {

                    Uri resultUri = result.getUri();

                    try {
                    thePic = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the 100 quality setting has no effect on the output.
                    thePic.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    // Base64.DEFAULT inserts line breaks. The stored string is decoded back by
                    // helper_functions to display the picture.
                    helper_functions.set_my_profile_pic(getApplicationContext(),Base64.encodeToString(byteArray, Base64.DEFAULT));

                    // Reading the picture back through helper_functions means the view shows
                    // exactly what was stored.
                    Bitmap _bmp = helper_functions.get_my_profile_pic_image(getApplicationContext());
                    if(_bmp!=null)
                    {
                        img_my_profile.setImageBitmap(_bmp);
                    }else
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            img_my_profile.setBackground(getDrawable(R.mipmap.my_profile));
                        } else {
                            img_my_profile.setBackground(ContextCompat.getDrawable(this,R.mipmap.my_profile));
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                }
                // The preview is restarted after every OK crop result, including crops of gallery
                // picks, where the preview was never stopped.
                init_video_streamer();

            }
            else if (requestCode == REQUEST_IMAGE_GALLERY && data != null) {
                //We fetch the Uri instead of the image itself, because cropping is needed,
                //and another intent is called for this purpose
                picUri = data.getData();
                performCrop();
            }
        } else if (requestCode == REQUEST_IMAGE_CAPTURE || requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The camera app or the crop screen was cancelled or failed: restart the preview that
            // open_camera_to_snap stopped, as a successful crop does.
            init_video_streamer();
        }
    }
    /////////////////// cropper ///////////
    private void performCrop() {
        // The cropper reports back to onActivityResult under
        // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(picUri)
                .start(this);
    }
    /***************************************************************/
    @Override
    public void onGesturePerformed(GestureOverlayView v, Gesture g) {
    }

    public void hidethekeyboard()
    {
        // With no focused view there is no window token to pass, so nothing is done.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Service.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    private BroadcasterActivity curInstance;


    @Override
    protected void onResume() {
        super.onResume();
        // On return from another screen the preview surface is attached again before the streamer
        // resumes.
        if (mStreamer != null) {
            if (mCameraPreviewView != null) {
                mStreamer.setDisplayPreview(mCameraPreviewView);
            }
            mStreamer.onResume();
        }
        if (mCameraHintView != null) {
            mCameraHintView.hideAll();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Disconnects the shared static socket. Every close path releases the streamer before it
     * finishes; a destroy without one (a configuration change, or the system reclaiming the
     * activity) releases it here, so it is released once.
     */
    @Override
    protected void onDestroy() {
        if (mSocket != null) {
            mSocket.disconnect();
        }
        if (mStreamer != null && !isFinishing()) {
            if (mMainHandler != null) {
                mMainHandler.removeCallbacksAndMessages(null);
            }
            mStreamer.setOnLogEventListener(null);
            mStreamer.release();
        }
        super.onDestroy();
    }

    /**
     * Stops the paint-view capture when one exists; every close path calls this first.
     */
    private void stopPaintViewCapture() {
        if (mPaintViewCapture != null) {
            mPaintViewCapture.stop();
        }
    }
    private void set_room_info()
    {
        // An empty saved room name falls back to the user's nickname.
        txt_room_name.setText(helper_functions.get_my_room_name(this));
        if(txt_room_name.getText().toString().equalsIgnoreCase("")){
            txt_room_name.setText(helper_functions.get_my_nickname(this));
        }

        RequestOptions options = new RequestOptions().centerCrop()
                .error(R.mipmap.profile_icon).priority(Priority.HIGH);
        // The picture bytes are loaded with Glide as a centre-cropped bitmap at high priority, and
        // profile_icon is shown if decoding fails.
        Glide.with(this)
                .asBitmap().load(helper_functions.get_my_profile_pic_array_byte(this))
                .apply(options).into(img_room_profile_pic);

        img_room_profile_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup opens only after room_created has set a non-empty room code on
                // cur_room, and it hides the action buttons because the profile shown is the
                // broadcaster's own.
                if(!cur_room.autocoding.equalsIgnoreCase("")) {
                    Intent intent = new Intent(BroadcasterActivity.this, user_profile_popup_Activity.class);
                    intent.putExtra("uuid", helper_functions.get_current_uid(BroadcasterActivity.this));
                    intent.putExtra("hide_the_actions_button",true);
                    startActivity(intent);
                }
            }
        });
    }
    private void close_room()
    {

        // Guest objects are cleared and "close_room" is emitted before the streamer is released.
        // The end screen receives cur_room, and this activity finishes, so onDestroy leaves the
        // release already done here.
        interaction_overlay.kill_the_guest_area_objects();
        mSocket.emit("close_room", cur_room.room_uid);
        if (mStreamer != null) {
            stopPaintViewCapture();
            if (mAnimatedImageCapture != null)
                mAnimatedImageCapture.stop();
            if (mMainHandler != null) {
                mMainHandler.removeCallbacksAndMessages(null);
                mMainHandler = null;
            }
            if (mTimer != null) {
                mTimer.cancel();
            }
            if(mStreamer !=null)
            {
                mStreamer.setOnLogEventListener(null);
                mStreamer.release();
            }
        }
        Intent _intent_my_res = new Intent(BroadcasterActivity.this, activity_vibo_broadcast_inst_ended.class);
        _intent_my_res.putExtra("cur_room",cur_room);
        startActivity(_intent_my_res);
        finish();


    }

    /**
     * Back only shows a toast, so the broadcast can be left only through the close or stop buttons
     * or a server event.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(this,getString(R.string.str_back_pressed_clicked_broadcasting),Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items lets the menu show but leaves it empty.
        return true;
    }

}
