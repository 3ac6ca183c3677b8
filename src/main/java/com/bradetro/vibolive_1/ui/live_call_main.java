/*
 * Runs a random one-to-one video call screen. It publishes the local camera and microphone through
 * a KSYStreamer, asks the server over HTTP for a partner, and plays the partner's stream in a
 * KSYTextureView once the user accepts. Call state lives in shared fields, chiefly
 * str_created_link_id (the current pairing, empty when there is none), cur_status ("working" while
 * a search runs) and othe_DC_room (the partner), which click handlers, background threads and
 * socket.io listeners all read and write. fetch_a_dc starts a search, the yes button leads to
 * confirm_joining_the_room and init_start_the_player, and the close, unjoin and end socket events
 * clear the link and search again. Chat comments and gifts travel over the static
 * broad_casting_socket and are shown only when their lnk_id matches the current link.
 */
package com.bradetro.vibolive_1.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.baoyz.actionsheet.ActionSheet;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.ksyun.media.player.KSYTextureView;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.bradetro.vibolive_1.GlobalVars;
import com.bradetro.vibolive_1.Helpers.cache_helper;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.adapters.gift_selection_adapter;
import com.bradetro.vibolive_1.interfaces.OnKeyboardVisibilityListener;
import com.bradetro.vibolive_1.models.Gift;
import com.bradetro.vibolive_1.models.Live_Room;
import com.bradetro.vibolive_1.models.Room_Gift;
import com.bradetro.vibolive_1.models.dc_end_point;
import com.bradetro.vibolive_1.ui_extensions.CameraHintView;
import com.bradetro.vibolive_1.ui_extensions.CircularImageView;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifTextView;

public class live_call_main extends FragmentActivity implements OnKeyboardVisibilityListener
{

    private static final String TAG = "d_call";
    /**
     * Publishes the user's own audio and video. It is created in onCreate before
     * init_video_streamer configures it, paused or switched by the camera, video and audio
     * buttons, and released in onDestroy.
     */
    private KSYStreamer mStreamer;
    /**
     * The user's own room, read from the "cur_room" extra. onCreate dereferences it at once, so
     * the starting intent must carry it; its autocoding identifies this side in every socket
     * payload.
     */
    Live_Room mine_DC_room;
    /**
     * The current partner's room, or null while no partner is known. It is set by fetch_a_dc's
     * background thread or by the dc_room_joined listener, and cleared by the no button.
     */
    Live_Room othe_DC_room;
    ProgressDialog progress;
    private CameraHintView mCameraHintView;
    /**
     * Static socket shared beyond this activity; it must be assigned before this screen is
     * created, because onCreate registers listeners on it straight away. onDestroy removes all of
     * its listeners and disconnects it.
     */
    public static Socket broad_casting_socket;
    GLSurfaceView dv__my_broadcast;
    public RelativeLayout dv_big_preview;
    KSYTextureView dv_player_view;
    /**
     * Room key written into the roomKey field of emitted events. It starts as the user's own room
     * and switches to the partner's room in confirm_joining_the_room, or to the roomKey sent with
     * dc_room_joined.
     */
    public String the_room_uid_that_manages_the_socket = "";
    /**
     * Identifier of the current pairing; empty means no call. fetch_a_dc searches only while it is
     * empty, and incoming comments, gifts and media-mode events are accepted only when their
     * lnk_id equals it.
     */
    String str_created_link_id = "";
    public RelativeLayout dv_request_confirmation;
    Button btn_yes, btn_no;
    RelativeLayout dv_skip_to_next;
    /**
     * Set to "working" while fetch_a_dc's search is in flight and back to empty when it ends;
     * fetch_a_dc refuses to start while it is non-empty, so searches do not overlap.
     */
    String cur_status = "";
    public TextView lbl_confirmation_dialog_text;
    public EditText txt_audience_interaction_chat;
    public ScrollView dv_comment_scroller;
    public LinearLayout dv_comments_host, dv_gifts_container;
    RelativeLayout dv_interaction,dv_bottom_chat_area;
    RelativeLayout dv_my_room_balance, dv_other_room_balance;
    TextView lbl_my_room_balance, lbl_other_room_balance;
    public ImageButton btn_chat_once_floating_msg;
    public RelativeLayout dv_gift_selection_overlay;
    RelativeLayout dv_skipping_to_next, dv_report_this_room, dv_bullet_messages_area;
    public RelativeLayout dv_gift_chooser_bottom_balance;
    ImageView img_refresh_call, img_my_room_coin_icon, img_other_room_coin_icon;
    GifTextView img_refresh_call_gif, mini_guest_load_small;
    CircularImageView btn_audience_profile_pic;
    TextView lbl_user_name, lbl_user_country_age;
    public TextView lbl_my_diamonds_balance;
    public Spinner cmb_gifts_count;
    public RecyclerView grd_gift_selection;
    public Button btn_send_gift_to_room;
    ImageButton btn_broadcast_camera_switcher, btn_close_direct_call, btn_broadcast_video_swticher, btn_broadcast_audio_swticher,btn_send_chat;
    /**
     * Gender and country filters from the starting screen. Each non-empty one adds 9 diamonds to
     * the balance fetch_a_dc requires and is sent to the server as gfltr or cfltr.
     */
    String str_gender_fltr = "", str_countries_fltr = "";
    /**
     * True while the local camera is off and only audio is published; flipped by the video switch
     * button.
     */
    boolean video_muted = false;
    boolean except_selected_countries = false;
    boolean except_my_country = false;
    /**
     * Cleared in onDestroy so that fetch_a_dc calls arriving from late socket events or threads
     * return without starting a new search.
     */
    public boolean is_activity_active = false;

    /**
     * Builds the full-screen UI, reads the call settings from the intent, starts publishing, wires
     * every button, registers the socket listeners and then starts the first partner search.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or the window throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.live_call_main);
        // The streamer must exist before init_video_streamer runs a few lines below, since that
        // method configures it.
        mStreamer = new KSYStreamer(this);
        is_activity_active = true;
        if (getIntent() != null)
        {
            Bundle intent_bundle = getIntent().getExtras();
            // Missing boolean extras read as false; without extras the filters keep their empty
            // defaults.
            if (intent_bundle != null)
            {
                mine_DC_room = (Live_Room) intent_bundle.getSerializable("cur_room");
                str_gender_fltr = intent_bundle.getString("str_gender_fltr");
                str_countries_fltr = intent_bundle.getString("str_countries_fltr");
                except_selected_countries = intent_bundle.getBoolean("except_selected_countries");
                except_my_country = intent_bundle.getBoolean("except_my_country");
            }
        }
        progress = new ProgressDialog(this);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setMessage(getString(R.string.wait_message));
        // Until a call is joined, events are keyed by the user's own room.
        the_room_uid_that_manages_the_socket = mine_DC_room.room_uid;
        dv_request_confirmation = findViewById(R.id.dv_request_confirmation);
        lbl_confirmation_dialog_text = findViewById(R.id.lbl_confirmation_dialog_text);
        dv__my_broadcast = findViewById(R.id.dv__my_broadcast);
        dv_player_view = findViewById(R.id.dv_player_view);
        // Needs dv__my_broadcast, found just above, as the preview surface; if a permission is
        // missing it returns early and is run again from onRequestPermissionsResult.
        init_video_streamer();
        dv_other_room_balance = findViewById(R.id.dv_other_room_balance);
        img_other_room_coin_icon = findViewById(R.id.img_other_room_coin_icon);
        lbl_other_room_balance = findViewById(R.id.lbl_other_room_balance);
        dv_my_room_balance = findViewById(R.id.dv_my_room_balance);
        img_my_room_coin_icon = findViewById(R.id.img_my_room_coin_icon);
        lbl_my_room_balance = findViewById(R.id.lbl_my_room_balance);
        btn_chat_once_floating_msg = findViewById(R.id.btn_chat_once_floating_msg);
        dv_gift_selection_overlay = findViewById(R.id.dv_gift_selection_overlay);
        btn_audience_profile_pic = findViewById(R.id.btn_audience_profile_pic);
        lbl_user_name = findViewById(R.id.lbl_user_name);
        lbl_user_country_age = findViewById(R.id.lbl_user_country_age);
        txt_audience_interaction_chat = findViewById(R.id.txt_audience_interaction_chat);
        dv_comments_host = findViewById(R.id.dv_comments_host);
        dv_comment_scroller = findViewById(R.id.dv_comment_scroller);
        dv_gifts_container = findViewById(R.id.dv_gifts_container);
        dv_bullet_messages_area = findViewById(R.id.dv_bullet_messages_area);
        // Opens the partner's profile; taps are ignored while no partner is set.
        btn_audience_profile_pic.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (othe_DC_room != null)
                {
                    Intent i = new Intent(live_call_main.this, user_profile_popup_Activity.class);
                    i.putExtra("uuid", othe_DC_room.uuid);
                    startActivity(i);
                }
            }
        });
        dv_big_preview = findViewById(R.id.dv_big_preview);
        // Tapping the large video area closes the gift picker.
        dv_big_preview.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dv_gift_selection_overlay.setVisibility(View.GONE);
            }
        });
        dv_report_this_room = findViewById(R.id.dv_report_this_room);
        dv_report_this_room.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With no partner there is nobody to report, so only an information dialog is
                // shown.
                if (othe_DC_room == null)
                {
                    new MaterialDialog.Builder(live_call_main.this).theme(Theme.LIGHT)
                            .title(getString(R.string.str_report_a_user_title))
                            .content(getString(R.string.str_reporting_nil_room))
                            .positiveText(getString(R.string.str_ok))
                            .onPositive(new MaterialDialog.SingleButtonCallback()
                            {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                                {

                                }
                            })
                            .show();
                }
                else
                {
                    // The report reasons come from one string resource separated by "~"; the limit
                    // -1 keeps trailing empty entries, and the button index chosen becomes the
                    // reason sent by _Report_the_user_Listener.
                    String str_options = getString(R.string.str_report_a_user_reason);
                    ActionSheet.createBuilder(live_call_main.this, getSupportFragmentManager())
                            .setCancelButtonTitle("Cancel")
                            .setOtherButtonTitles(str_options.split("~", -1))
                            .setCancelableOnTouchOutside(true)
                            .setListener(_Report_the_user_Listener)
                            .show();
                }
            }
        });
        btn_chat_once_floating_msg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The button's tag carries the bullet mode: "0" for a normal message, "1" for a
                // bullet message. send_message reads it and resets it to "0" after each send, so
                // the layout must give the button an initial tag for getTag() to be dereferenced
                // here.
                if (btn_chat_once_floating_msg.getTag().toString().equalsIgnoreCase("0"))
                {
                    btn_chat_once_floating_msg.setImageResource(R.mipmap.chat_side_bullet_blue);
                    txt_audience_interaction_chat.setHint("1 Diamond per bullet message.");
                    btn_chat_once_floating_msg.setTag("1");
                }
                else
                {
                    btn_chat_once_floating_msg.setImageResource(R.mipmap.chat_side_grey_bullet);
                    txt_audience_interaction_chat.setHint(getString(R.string.str_your_chat_message_here));
                    btn_chat_once_floating_msg.setTag("0");
                }
            }
        });
        // Pressing the keyboard's done action sends the message; returning true consumes the
        // action so the keyboard does not also process it.
        txt_audience_interaction_chat.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    send_message();
                    handled = true;
                }
                return handled;
            }
        });
        btn_send_chat = findViewById(R.id.btn_send_chat);
        btn_send_chat.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                send_message();
            }
        });
        btn_close_direct_call = findViewById(R.id.btn_close_direct_call);
        btn_close_direct_call.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // Stops publishing and playback, tells the server to close the call, then
                // finishes; onDestroy runs afterwards and releases the streamer and disconnects
                // the socket.
                if (mStreamer != null)
                {
                    mStreamer.stopCameraPreview();
                    mStreamer.stopStream();
                }
                if (dv_player_view != null)
                {
                    dv_player_view.stop();
                    dv_player_view.release();
                }
                // The partner instance is sent as "0" when there is no partner yet.
                String the_instance_id_s="0";
                if (othe_DC_room != null)
                {
                    the_instance_id_s = othe_DC_room.autocoding;
                }
                try
                {
                    JSONObject obj = new JSONObject();
                    // Unlike the other events, close_dc_room is always keyed by the user's own
                    // room, even after the key has moved to the partner's room.
                    obj.put("roomKey", mine_DC_room.room_uid);
                    obj.put("uuid", helper_functions.get_current_uid(getApplicationContext()));
                    obj.put("lnk_id", str_created_link_id);
                    obj.put("mine_r_inst_id", mine_DC_room.autocoding );
                    obj.put("othe_r_inst_id", the_instance_id_s);
                    broad_casting_socket.emit("close_dc_room", obj);
                } catch (JSONException exx)
                {
                    exx.printStackTrace();
                }
                finish();
            }
        });
        dv_skipping_to_next = findViewById(R.id.dv_skipping_to_next);
        img_refresh_call = findViewById(R.id.img_refresh_call);
        img_refresh_call_gif = findViewById(R.id.img_refresh_call_gif);
        mini_guest_load_small = findViewById(R.id.mini_guest_load_small);
        img_refresh_call_gif.setBackgroundResource(R.drawable.direct_call_skip);
        mini_guest_load_small.setBackgroundResource(R.drawable.mini_guest_load_small);
        dv_interaction = findViewById(R.id.dv_interaction);
        dv_bottom_chat_area = findViewById(R.id.dv_bottom_chat_area);
        dv_bottom_chat_area.setVisibility(View.GONE);
        init_the_broacasting_socket();

        fetch_a_dc();

        dv_skip_to_next = findViewById(R.id.dv_skip_to_next);
        dv_skip_to_next.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Leave the current call and look for the next one.
                if (!str_created_link_id.equalsIgnoreCase(""))
                {
                    String the_instance_id_s="0";
                    if (othe_DC_room != null)
                    {
                        the_instance_id_s = othe_DC_room.autocoding;
                    }
                    try
                    {
                        JSONObject obj = new JSONObject();
                        obj.put("roomKey", the_room_uid_that_manages_the_socket);
                        obj.put("uuid", helper_functions.get_current_uid(getApplicationContext()));
                        obj.put("lnk_id", str_created_link_id);
                        obj.put("mine_r_inst_id", mine_DC_room.autocoding );
                        obj.put("othe_r_inst_id", the_instance_id_s);
                        broad_casting_socket.emit("unjoin_dc_room", obj);
                    } catch (JSONException exx)
                    {
                        exx.printStackTrace();
                    }
                }
                // fetch_a_dc returns early while a link id is set, so it must be cleared before
                // the call below. If a search is already running, cur_status makes that call
                // return as well.
                str_created_link_id = "";
                if (dv_player_view != null)
                {
                    dv_player_view.stop();
                }
                fetch_a_dc();
            }
        });
        btn_broadcast_camera_switcher = findViewById(R.id.btn_broadcast_camera_switcher);
        btn_broadcast_video_swticher = findViewById(R.id.btn_broadcast_video_swticher);
        btn_broadcast_audio_swticher = findViewById(R.id.btn_broadcast_audio_swticher);
        // Flips between front and back camera and hides any focus or zoom hints drawn over the
        // preview.
        btn_broadcast_camera_switcher.setOnClickListener(view ->
        {
            if (mStreamer != null)
            {
                mStreamer.switchCamera();
            }
            if (mCameraHintView != null)
            {
                mCameraHintView.hideAll();
            }
        });
        btn_broadcast_video_swticher.setOnClickListener(view ->
        {
            // Turning video off stops the camera preview, switches the streamer to audio only,
            // shows the animated audio-only picture and tells the partner through
            // dc_brd_odio_only; turning it on reverses each step and sends dc_brd_vdio_odio. The
            // partner's listeners for these two events show or hide their audience picture.
            if (!video_muted)
            {
                video_muted = true;
                mStreamer.stopCameraPreview();
                mStreamer.setAudioOnly(true);
                SimpleDraweeView draweeView = findViewById(R.id.img_audio_only_broadcaster_gif);

                // animated placeholder shown while only audio is broadcast
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri("res:/" + R.drawable.audio_only_gif)
                        .setAutoPlayAnimations(true)
                        .build();
                draweeView.setController(controller);
                draweeView.setVisibility(View.VISIBLE);
                btn_broadcast_video_swticher.setImageResource(R.mipmap.video_off);
                // The partner's instance id is sent as othe_r_inst_id, which is what the receiving
                // side compares with its own autocoding.
                String the_instance_id;
                if (othe_DC_room != null)
                {
                    the_instance_id = othe_DC_room.autocoding;
                }
                else
                {
                    the_instance_id = "0";
                }
                try
                {
                    JSONObject obj = new JSONObject();
                    obj.put("roomKey", the_room_uid_that_manages_the_socket);
                    obj.put("uuid", helper_functions.get_current_uid(getApplicationContext()));
                    obj.put("lnk_id", str_created_link_id);
                    obj.put("mine_r_inst_id", mine_DC_room.autocoding);
                    obj.put("othe_r_inst_id", the_instance_id);
                    broad_casting_socket.emit("dc_brd_odio_only",obj);
                } catch (JSONException exx)
                {
                    exx.printStackTrace();
                }
            }
            else
            {
                video_muted = false;
                mStreamer.startCameraPreview();
                mStreamer.setAudioOnly(false);
                SimpleDraweeView draweeView = findViewById(R.id.img_audio_only_broadcaster_gif);
                draweeView.setVisibility(View.GONE);
                btn_broadcast_video_swticher.setImageResource(R.mipmap.video_on);
                String the_instance_id;
                if (othe_DC_room != null)
                {
                    the_instance_id = othe_DC_room.autocoding;
                }
                else
                {
                    the_instance_id = "0";
                }
                try
                {
                    JSONObject obj = new JSONObject();
                    obj.put("roomKey", the_room_uid_that_manages_the_socket);
                    obj.put("uuid", helper_functions.get_current_uid(getApplicationContext()));
                    obj.put("lnk_id", str_created_link_id);
                    obj.put("mine_r_inst_id", mine_DC_room.autocoding);
                    obj.put("othe_r_inst_id", the_instance_id);
                    broad_casting_socket.emit("dc_brd_vdio_odio",obj);
                } catch (JSONException exx)
                {
                    exx.printStackTrace();
                }
            }
        });
        btn_broadcast_audio_swticher.setOnClickListener(view ->
        {
            // The mute state is read back from the streamer rather than kept in a field, so the
            // button icon follows the streamer's own state.
            if (!mStreamer.isAudioMuted())
            {
                mStreamer.setMuteAudio(true);
                btn_broadcast_audio_swticher.setImageResource(R.mipmap.sound_off);
            }
            else
            {
                mStreamer.setMuteAudio(false);
                btn_broadcast_audio_swticher.setImageResource(R.mipmap.sound_on);
            }
        });
        RelativeLayout dv_open_chat = findViewById(R.id.dv_open_chat);
        // Only opens the soft keyboard; the keyboard listener then swaps the interaction bar for
        // the chat bar.
        dv_open_chat.setOnClickListener(view ->
        {
            showthekeyboard();
        });
        RelativeLayout dv_open_gift = findViewById(R.id.dv_open_gift);
        dv_open_gift.setOnClickListener(view ->
        {
            dv_gift_selection_overlay.setVisibility(View.VISIBLE);
        });
        btn_no = findViewById(R.id.btn_no);
        // Declining posts status "cf" for the pending link on a background thread, because HTTP on
        // the UI thread is not allowed. The link id is cleared only afterwards, on the UI thread,
        // so the request still carries it; the profile and labels are then reset and a new search
        // starts.
        btn_no.setOnClickListener(view -> new Thread(() ->
        {
            change_created_rc_id_status("cf");
            runOnUiThread(() ->
            {
                othe_DC_room = null;
                RequestOptions requestOptionsx = new RequestOptions()
                        .centerCrop()
                        .error(R.mipmap.default_profile_pic)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .priority(Priority.HIGH);
                Glide
                        .with(getApplicationContext())
                        .load(R.mipmap.default_profile_pic)
                        .apply(requestOptionsx)
                        .into(btn_audience_profile_pic);
                str_created_link_id = "";
                lbl_user_name.setText("...");
                lbl_user_country_age.setText("...");
                dv_request_confirmation.setVisibility(View.GONE);
                cur_status = "";
                // Proceeds because cur_status and str_created_link_id were both emptied just
                // above.
                fetch_a_dc();
            });
        }).start());
        btn_yes = findViewById(R.id.btn_yes);
        // Accepting posts status "l" for the link in the background and joins the call at once on
        // the UI thread, without waiting for the server reply.
        btn_yes.setOnClickListener(view ->
        {
            new Thread(() -> change_created_rc_id_status("l")).start();
            dv_request_confirmation.setVisibility(View.GONE);
            confirm_joining_the_room();
        });
        // Sets up the gift picker; the gift catalogue itself loads on a background thread.
        load_gifts();
        setKeyboardVisibilityListener(this);
       fill_my_coins_balance();
        // Fetches nothing while othe_DC_room is still null.
        fill_other_coins_balance();
    }



    /**
     * Joins the pending match. Called from the yes button after fetch_a_dc has set othe_DC_room
     * and the link id. Events switch to the partner's room key, the server is sent join_dc_room
     * with both room keys and instance ids, the partner's stream starts playing, and the search UI
     * gives way to the interaction bar.
     */
    public void confirm_joining_the_room()
    {
        // From here on, comments and gifts are emitted with the partner's room as roomKey.
        the_room_uid_that_manages_the_socket = othe_DC_room.room_uid;
        try
        {
            JSONObject obj = new JSONObject();
            obj.put("roomKey", the_room_uid_that_manages_the_socket);
            obj.put("roomKey_p", mine_DC_room.room_uid );
            obj.put("uuid", othe_DC_room.uuid);
            obj.put("lnk_id", str_created_link_id);
            obj.put("mine_r_inst_id", mine_DC_room.autocoding );
            obj.put("othe_r_inst_id", othe_DC_room.autocoding );
            broad_casting_socket.emit("join_dc_room", obj);
        } catch (JSONException exx)
        {
            exx.printStackTrace();
        }
        //  set the videoview to play
        init_start_the_player();
        cur_status = "";
        reset_the_gifs();
        dv_bottom_chat_area.setVisibility(View.GONE);
        dv_interaction.setVisibility(View.VISIBLE);
        dv_skipping_to_next.setVisibility(View.GONE);
        dv_skipping_to_next.requestLayout();
        // When filters are in use, the diamond balance is refreshed from the server in the
        // background, since filtered searches are gated on that balance in fetch_a_dc.
        if (!str_gender_fltr.equalsIgnoreCase("") || !str_countries_fltr.equalsIgnoreCase(""))
        {
            new Thread(new Runnable()
            {
                public void run() {
                    try
                    {
                        helper_functions.get_my_diamonds_balance_from_server(getApplicationContext());
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Refreshes the user's coin balance on a new thread: the server call stores the value, then
     * the label is set on the UI thread from the stored value. Any failure is only logged and the
     * label keeps its old text.
     */
    public void fill_my_coins_balance()
    {
        new Thread(() ->
        {
            try
            {
                helper_functions.get_my_coins_balance_from_server(this);
                runOnUiThread(()->
                {
                    lbl_my_room_balance.setText(String.valueOf(helper_functions.get_my_coins_balance(this)));
                });
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Fetches the partner's coin balance on a new thread and shows the returned value; nothing
     * happens while there is no partner.
     */
    public void fill_other_coins_balance()
    {
        if (othe_DC_room != null)
        {
            new Thread(() ->
            {
                try
                {
                    Integer others_balance = helper_functions.get_usr_coins_balance_from_server(this,othe_DC_room.uuid);
                    runOnUiThread(()->
                    {
                        lbl_other_room_balance.setText(String.valueOf(others_balance));
                    });
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }).start();
        }
    }

    /**
     * Detects the soft keyboard by comparing the root view's height with the visible window frame
     * after each layout pass, and reports only changes. For example, on Lollipop or later the
     * threshold is 100 + 48 = 148 dp; at a density of 3 that is 444 px, so a root of 2000 px with
     * a visible frame of 1400 px gives a difference of 600 and counts as shown.
     */
    private void setKeyboardVisibilityListener(final OnKeyboardVisibilityListener onKeyboardVisibilityListener) {

        final View parentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // Last reported state; it starts false, so the first report happens only once the
            // keyboard appears.
            private boolean alreadyOpen;
            private final int defaultKeyboardHeightDP = 100;
            private final int EstimatedKeyboardDP = defaultKeyboardHeightDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);
            private final Rect rect = new Rect();

            @Override
            public void onGlobalLayout() {

                int estimatedKeyboardHeight = (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, parentView.getResources().getDisplayMetrics());
                parentView.getWindowVisibleDisplayFrame(rect);
                int heightDiff = parentView.getRootView().getHeight() - (rect.bottom - rect.top);
                boolean isShown = heightDiff >= estimatedKeyboardHeight;

                // Layout passes that do not change the state are ignored, so the callback fires
                // once per open and once per close.
                if (isShown == alreadyOpen)
                {
                    Log.i("Keyboard state", "Ignoring global layout change...");
                    return;
                }
                alreadyOpen = isShown;
                Rect r = new Rect();
                parentView.getWindowVisibleDisplayFrame(r);
                int screenHeight = parentView.getRootView().getHeight();
                // The same difference is computed again and passed on as the keyboard height,
                // which the callback uses as the chat bar's bottom margin.
                int heightDifference = screenHeight - (r.bottom - r.top);
                Log.d("Keyboard Size", "Size: " + heightDifference);
                onKeyboardVisibilityListener.onKeyboardVisibilityChanged(isShown,heightDifference);
            }
        });
    }

    // region Socket listeners
    public void init_the_broacasting_socket()
    {
        // Registers every socket event this screen reacts to. Listeners run on the socket's own
        // thread, so each one posts view work through runOnUiThread, while link and room fields
        // are written directly from that thread. This event means the partner switched to audio
        // only; it applies when its lnk_id is the current link and its othe_r_inst_id is this
        // room's instance, meaning the partner addressed it to this side.
        broad_casting_socket.on("dc_brd_odio_only", new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                Log.d(TAG, "dc_brd_odio_only : " + args.toString());
                if (args.length > 0)
                {
                    JSONArray array = null;
                    // Wrapping the varargs array gives a JSON array whose first element is the
                    // payload object.
                    try { array = new JSONArray(args); }
                    catch (JSONException e){ e.printStackTrace(); }
                    JSONObject obj = array.optJSONObject(0);
                    String lnk_id = obj.optString("lnk_id");
                    if (lnk_id.equalsIgnoreCase(str_created_link_id))
                    {
                        String mine_r_inst_id = obj.optString("mine_r_inst_id");
                        String othe_r_inst_id = obj.optString("othe_r_inst_id");
                        if (othe_r_inst_id.equalsIgnoreCase(mine_DC_room.autocoding))
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    SimpleDraweeView draweeView = findViewById(R.id.img_audio_only_audience_gif);
                                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                                            .setUri("res:/" + R.drawable.audio_only_gif)
                                            .setAutoPlayAnimations(true)
                                            .build();
                                    draweeView.setController(controller);
                                    draweeView.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                } // end if
            } // end method
        });
        // The partner turned video back on; the same link and instance checks apply, and the
        // audience audio-only picture is hidden.
        broad_casting_socket.on("dc_brd_vdio_odio", new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                Log.d(TAG, "dc_brd_vdio_odio : " + args.toString());
                if (args.length > 0)
                {
                    JSONArray array = null;
                    try { array = new JSONArray(args); }
                    catch (JSONException e){ e.printStackTrace(); }
                    JSONObject obj = array.optJSONObject(0);
                    String lnk_id = obj.optString("lnk_id");
                    if (lnk_id.equalsIgnoreCase(str_created_link_id))
                    {
                        String mine_r_inst_id = obj.optString("mine_r_inst_id");
                        String othe_r_inst_id = obj.optString("othe_r_inst_id");
                        if (othe_r_inst_id.equalsIgnoreCase(mine_DC_room.autocoding))
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    SimpleDraweeView draweeView = findViewById(R.id.img_audio_only_audience_gif);
                                    draweeView.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                } // end if
            } // end method
        });
        // Handled without reading the payload, so any dc_room_closed event ends the current call
        // on this screen: it shows the "other peer left" message, stops playback, turns on the
        // search animations and looks for the next partner.
        broad_casting_socket.on("dc_room_closed", args ->
        {
            str_created_link_id = "";
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    lbl_confirmation_dialog_text.clearAnimation();
                    lbl_confirmation_dialog_text.setText(getString(R.string.str_other_pear_left));
                    Animation animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.confirmation_dialog_text);
                    lbl_confirmation_dialog_text.startAnimation(animFadeIn);
                    dv_request_confirmation.setVisibility(View.VISIBLE);
                    if (dv_player_view != null)
                    {
                        dv_player_view.stop();
                    }
                    cur_status = "";
                    set_the_gifs();
                    // Runs because str_created_link_id was cleared on the socket thread and
                    // cur_status just above.
                    fetch_a_dc();
                }
            });
        });
        // A join is relevant when either instance id in the payload is this room's, but it is
        // acted on only when this room is the other side, meaning the partner joined toward this
        // user. This side then adopts the link id and room key from the payload and loads the
        // partner's room by mine_r_inst_id before updating the UI.
        broad_casting_socket.on("dc_room_joined", args ->
        {
            Log.d(TAG, "dc_room_joined : " + args.toString());
            if (args.length > 0)
            {
                JSONArray array = null;
                try { array = new JSONArray(args); }
                catch (JSONException e){ e.printStackTrace(); }
                JSONObject obj = array.optJSONObject(0);
                String roomKey = obj.optString("roomKey");
                String uuid = obj.optString("uuid");
                String lnk_id = obj.optString("lnk_id");
                String mine_r_inst_id = obj.optString("mine_r_inst_id");
                String othe_r_inst_id = obj.optString("othe_r_inst_id");
                if ((mine_r_inst_id.equalsIgnoreCase(mine_DC_room.autocoding) || othe_r_inst_id.equalsIgnoreCase(mine_DC_room.autocoding)))
                {
                    if (othe_r_inst_id.equalsIgnoreCase(mine_DC_room.autocoding))
                    {
                        str_created_link_id = lnk_id;
                        the_room_uid_that_manages_the_socket = obj.optString("roomKey");
                        //we have to display the other 's the screen.
                        othe_DC_room = Live_Room.get_room_by_id(getApplicationContext(),mine_r_inst_id,true);
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                dv_bottom_chat_area.setVisibility(View.GONE);
                                dv_skipping_to_next.setVisibility(View.GONE);
                                dv_skipping_to_next.requestLayout();
                                lbl_user_name.setText(othe_DC_room.user_name);
                                lbl_user_country_age.setText(othe_DC_room.r_inst_country + ", " + othe_DC_room.user_age);
                                // An audio-only partner gets the animated placeholder instead of
                                // video, and the search overlay is hidden at once.
                                if (othe_DC_room.is_audio_only.equalsIgnoreCase("1"))
                                {
                                    SimpleDraweeView draweeView = findViewById(R.id.img_audio_only_audience_gif);
                                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                                            .setUri("res:/" + R.drawable.audio_only_gif)
                                            .setAutoPlayAnimations(true)
                                            .build();
                                    draweeView.setController(controller);
                                    draweeView.setVisibility(View.VISIBLE);
                                    dv_skipping_to_next.setVisibility(View.GONE);
                                    dv_skipping_to_next.requestLayout();
                                }
                                new live_call_main_reset_and_play(live_call_main.this).run();
                            }
                        });
                    }
                }
            } // end if
        });
        // Unlike dc_room_ended, this event is not filtered by instance id; any complete payload
        // ends the current call. getString throws when a key is missing, in which case only the
        // stack trace is printed and the call state is left as it was.
        broad_casting_socket.on("dc_room_unjoined", args ->
        {
            Log.d(TAG, "dc_room_unjoined : " + args.toString());
            if (args.length > 0)
            {
                JSONArray array = null;
                try { array = new JSONArray(args); }
                catch (JSONException e){ e.printStackTrace(); }
                JSONObject obj = array.optJSONObject(0);
                try
                {
                    String roomKey = obj.getString("roomKey");
                    String uuid = obj.getString("uuid");
                    String lnk_id = obj.getString("lnk_id");
                    String mine_r_inst_id = obj.getString("mine_r_inst_id");
                    String othe_r_inst_id = obj.getString("othe_r_inst_id");
                    str_created_link_id = "";
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            lbl_confirmation_dialog_text.clearAnimation();
                            lbl_confirmation_dialog_text.setText(getString(R.string.str_other_pear_left));
                            Animation animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.confirmation_dialog_text);
                            lbl_confirmation_dialog_text.startAnimation(animFadeIn);
                            dv_request_confirmation.setVisibility(View.VISIBLE);
                            if (dv_player_view != null)
                            {
                                dv_player_view.stop();
                            }
                            cur_status = "";
                            set_the_gifs();
                            fetch_a_dc();
                        }
                    });
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            } // end if
        });
        // Ends the call only when the payload names this room as othe_r_inst_id; events for other
        // instances are ignored. A missing key throws JSONException, which is logged.
        broad_casting_socket.on("dc_room_ended", args ->
        {
            Log.d(TAG, "dc_room_ended : " + args.toString());
            if (args.length > 0)
            {
                JSONArray array = null;
                try
                {
                    array = new JSONArray(args);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                JSONObject obj = array.optJSONObject(0);
                try
                {
                    String roomKey = obj.getString("roomKey");
                    String uuid = obj.getString("uuid");
                    String lnk_id = obj.getString("lnk_id");
                    String mine_r_inst_id = obj.getString("mine_r_inst_id");
                    String othe_r_inst_id = obj.getString("othe_r_inst_id");
                    if (othe_r_inst_id.equalsIgnoreCase(mine_DC_room.autocoding))
                    {
                        str_created_link_id = "";
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                lbl_confirmation_dialog_text.clearAnimation();
                                lbl_confirmation_dialog_text.setText(getString(R.string.str_other_pear_left));
                                Animation animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.confirmation_dialog_text);
                                lbl_confirmation_dialog_text.startAnimation(animFadeIn);
                                dv_request_confirmation.setVisibility(View.VISIBLE);
                                if (dv_player_view != null)
                                {
                                    dv_player_view.stop();
                                }
                                cur_status = "";
                                set_the_gifs();
                                fetch_a_dc();
                            }
                        });
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            } // end if
        });
        // The payload is a plain string "link#instance", for example "abc#42" gives lnk_id "abc"
        // and instance "42". If the instance is this room, the user is notified and the screen
        // closes through live_call_main_close_as_banned; any other instance triggers the skip
        // button, which unjoins the current call and searches again.
        broad_casting_socket.on("room_suspended", (Object[] args) ->
        {
            String full = args[0].toString();
            String[] full_parts = full.split("#",-1);
            String lnk_id = full_parts[0];
            String mine_r_inst_id = full_parts[1];
            if (mine_DC_room.autocoding.equalsIgnoreCase(mine_r_inst_id))
            {
                str_created_link_id = "";
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        helper_functions.SendNotification(live_call_main.this
                                ,getString(R.string.str_notification_broadcasting_suspended)
                                ,getString(R.string.str_notification_broadcasting_suspended_msg));
                        new live_call_main_close_as_banned(live_call_main.this).run();
                    }
                });
            }
            else
            {
                runOnUiThread(() -> dv_skip_to_next.callOnClick());
            }
            return;
        });
        // Shows one chat line for the current call. Missing fields fall back to the opt defaults,
        // so an absent isb reads as 0 and the line is shown as a normal comment.
        broad_casting_socket.on("comment", args ->
        {
            Log.d(TAG, "comment : " + args.toString());
            JSONObject obj = null;
            String text = "";
            String sender = "";
            String uuid = "";
            int isb = 0;
            String origin = "";
            try
            {
                JSONArray array = new JSONArray(args);
                obj = array.optJSONObject(0);
                text = obj.optString("text");
                sender = obj.optString("sender");
                uuid = obj.optString("uuid");
                isb = obj.optInt("isb");
                origin = obj.optString("origin");
                // only handle comments that belong to the current call
                if (obj.optString("lnk_id").equalsIgnoreCase(str_created_link_id))
                {
                    String finalText = text;
                    int finalIsb = isb;
                    String finalOrigin = origin;
                    String finalUuid = uuid;
                    String finalSender = sender;
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Adds one row to the comments list
                            LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            final View desc_layout_in = layoutInflater.inflate(R.layout.audience_comment_template, null, false);
                            desc_layout_in.setBackgroundResource(R.drawable.red_rounded_corners_comment_template);

                            final EditText txt_sender_s_name = desc_layout_in.findViewById(R.id.txt_sender_s_name);
                            final EditText txt_comment_text = desc_layout_in.findViewById(R.id.txt_comment_text);
                            final EditText txt_hover_comment_text = desc_layout_in.findViewById(R.id.txt_hover_comment_text);
                            final EditText txt_bullet_sender_s_name = desc_layout_in.findViewById(R.id.txt_bullet_sender_s_name);
                            final Button btn_pheed_comment_delete = desc_layout_in.findViewById(R.id.btn_pheed_comment_delete);
                            btn_pheed_comment_delete.setVisibility(View.GONE);
                            final RelativeLayout dv_background_for_bullet = desc_layout_in.findViewById(R.id.dv_background_for_bullet);
                            final RelativeLayout dv_new_line_temp = desc_layout_in.findViewById(R.id.dv_new_line_temp);

                            if (finalIsb == 1)
                            {
                                DisplayMetrics metrics = new DisplayMetrics();
                                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                                TranslateAnimation anim = new TranslateAnimation(metrics.widthPixels, 0.0f, 0.0f, 0.0f);
                                anim.setDuration(500L);
                                anim.setStartOffset(20);
                                anim.setRepeatMode(Animation.REVERSE);
                                // The row is added before the animation starts, so it is laid out
                                // while it slides.
                                dv_comments_host.addView(desc_layout_in);
                                desc_layout_in.startAnimation(anim);
                                //     add the sender s name
                                dv_new_line_temp.setVisibility(View.GONE);
                                dv_background_for_bullet.setVisibility(View.VISIBLE);
                                txt_hover_comment_text.setVisibility(View.VISIBLE);
                                txt_comment_text.setVisibility(View.GONE);
                                txt_bullet_sender_s_name.setText(finalSender);
                                txt_hover_comment_text.setText(finalText);
                                if (finalOrigin != null && !finalOrigin.equalsIgnoreCase("s"))
                                {
                                    switch (helper_functions.get_user_vip_color_by_id(getApplicationContext(), finalUuid))
                                    {
                                        case 0:
                                            desc_layout_in.setBackgroundResource(R.drawable.red_rounded_corners_comment_template_hover);
                                            break;

                                        case 1:
                                            desc_layout_in.setBackgroundResource(R.drawable.gold_rounded_corners_comment_template_hover);
                                            break;

                                        case 2:
                                            desc_layout_in.setBackgroundResource(R.drawable.blue_rounded_corners_comment_template_hover);
                                            break;

                                        case 3:
                                            desc_layout_in.setBackgroundResource(R.drawable.purple_rounded_corners_comment_template_hover);
                                            break;
                                    }
                                }
                                anim.setAnimationListener(new Animation.AnimationListener()
                                {
                                    @Override
                                    public void onAnimationStart(Animation animation)
                                    {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation)
                                    {
                                        // Removing and re-adding puts the row last in the list,
                                        // below anything added while it was sliding.
                                        dv_comments_host.removeView(desc_layout_in);
                                        dv_comments_host.addView(desc_layout_in);
                                        desc_layout_in.requestLayout();
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation)
                                    {
                                    }
                                });
                            }
                            else
                            {
                                desc_layout_in.setVisibility(View.GONE);
                                txt_bullet_sender_s_name.setVisibility(View.GONE);
                                dv_background_for_bullet.setVisibility(View.GONE);
                                txt_hover_comment_text.setVisibility(View.GONE);
                                txt_comment_text.setVisibility(View.VISIBLE);
                                // Both sender and text are HTML-escaped, so only the bold tag
                                // around the name is treated as markup.
                                txt_comment_text.setText(Html.fromHtml("<b>" + TextUtils.htmlEncode(finalSender) + "</b> : " + TextUtils.htmlEncode(finalText)));
                                if (finalOrigin != null && !finalOrigin.equalsIgnoreCase("s"))
                                {
                                    switch (helper_functions.get_user_vip_color_by_id(getApplicationContext(), finalUuid))
                                    {
                                        case 0:
                                            desc_layout_in.setBackgroundResource(R.drawable.red_rounded_corners_comment_template);
                                            break;

                                        case 1:
                                            desc_layout_in.setBackgroundResource(R.drawable.yellow_rounded_corners_comment_template);
                                            break;

                                        case 2:
                                            desc_layout_in.setBackgroundResource(R.drawable.grey_rounded_corners_comment_template);
                                            break;

                                        case 3:
                                            desc_layout_in.setBackgroundResource(R.drawable.orange_rounded_corners_comment_template);
                                            break;
                                    }
                                }
                                    desc_layout_in.setVisibility(View.VISIBLE);
                                    desc_layout_in.requestLayout();
                                    dv_comments_host.removeView(desc_layout_in);
                                    dv_comments_host.addView(desc_layout_in);
                                    desc_layout_in.requestLayout();
                            } // end if
                        }
                    });
                }
            }
            catch (JSONException error)
            {
                error.printStackTrace();
            }
        });
        // Shows a gift for the current call. If Room_Gift.get finds a matching gift already
        // displayed, that gift is repeated with the new count; otherwise the gift is added to
        // latestgifts and its view built on the UI thread with the image loaded from the CDN. Both
        // balances are refreshed afterwards.
        broad_casting_socket.on("gift", args ->
        {
            Log.d(TAG, "gift : " + args.toString());
            JSONObject obj = null;
            String lnk_id = "";
            try
            {
                JSONArray array = new JSONArray(args);
                obj = array.optJSONObject(0);
                lnk_id = obj.optString("lnk_id");
                // only handle gifts that belong to the current call
                if (lnk_id.equalsIgnoreCase(str_created_link_id))
                {
                    Room_Gift tmp_gift_t = new Room_Gift(obj,live_call_main.this);
                    Room_Gift tmp_gift = null;
                    // The lookup is skipped when no gifts are recorded yet, so the first gift
                    // always takes the new-view path.
                    if (Room_Gift.latestgifts.size() > 0)
                    {
                       tmp_gift =  Room_Gift.get(tmp_gift_t);
                    }
                    if (tmp_gift != null && tmp_gift.generated_view  != null)
                    {

                        tmp_gift.repeat_gift(Integer.parseInt(tmp_gift_t.giftCount));

                    }
                    else
                    {
                        Room_Gift.latestgifts.add(tmp_gift_t);
                        runOnUiThread(
                                new Runnable()
                                {
                                    @Override
                                    public void run() {
                                        tmp_gift_t.show_a_view();
                                        RequestOptions requestOptionsx = new RequestOptions()
                                                .centerCrop()
                                                .error(R.mipmap.default_profile_pic)
                                                .skipMemoryCache(true)
                                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                .priority(Priority.HIGH);
                                        // The gift image path from the payload is appended to the
                                        // CDN base address.
                                        String full_url_for_gift_url = dc_end_point.end_p_pix_cdn_server + tmp_gift_t.gift_d_link;
                                        Glide
                                                .with(getApplicationContext())
                                                .load(full_url_for_gift_url)
                                                .apply(requestOptionsx)
                                                .into(tmp_gift_t.generated_view_image);
                                        tmp_gift_t.text_gift_count.setText(tmp_gift_t.giftCount);
                                    }
                                });
                    }

                    fill_my_coins_balance();
                    fill_other_coins_balance();

                }
            }
            catch (JSONException error)
            {
                error.printStackTrace();
            }
        });
    }
    //end region

    public void init_video_streamer()
    {
        // The camera is checked first, so with neither permission granted the camera is requested
        // (code 1) and this returns. After the grant it runs again and requests audio (code 4),
        // and only the third run, with both granted, configures and starts publishing.
        if (!has_camera_permission_granted()) return;
        if (!has_record_audio_permission_granted()) return;
        // The publish address is the room's r_i_down_pi followed by its room_uid;
        // init_start_the_player builds the partner's playback address the same way.
        String url = mine_DC_room.r_i_down_pi + mine_DC_room.room_uid;
        mCameraHintView = findViewById(R.id.camera_hint);
        dv__my_broadcast.setKeepScreenOn(true);
        mStreamer.setUrl(url);
        // 设置预览帧率
        mStreamer.setPreviewFps(15);
        // 设置目标帧率
        mStreamer.setTargetFps(15);
        // 设置视频码率
        mStreamer.setVideoKBitrate(600, 800, 200);
        // 设置音频码率
        mStreamer.setAudioKBitrate(48);
        // 设置摄像头采集分辨率
        mStreamer.setCameraCaptureResolution(3);
        // 设置预览分辨率
        mStreamer.setPreviewResolution(3);
        // 设置目标分辨率
        mStreamer.setTargetResolution(3);
        // 设置视频编码类型
        mStreamer.setVideoCodecId(1);
        // 设置编码实现方式
        mStreamer.setEncodeMethod(2);
        // 设置编码场景
        mStreamer.setVideoEncodeScene(0);
        // 设置编码规格
        mStreamer.setVideoEncodeProfile(2);
        // 设置音量
        mStreamer.getAudioMixer().setInputVolume(1, 0.8f);
        // Both the mixer input and the capture volume are set to 0.8 of full level.
        mStreamer.getAudioCapture().setVolume(0.8f);
        // 设置旋转角度
        mStreamer.setRotateDegrees(0);
        // 设置音频声道数
        mStreamer.setAudioChannels(1);
        //  设置预览视图
        mStreamer.setDisplayPreview(dv__my_broadcast);
        //  摄像机朝向
        mStreamer.setCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
        // Local audio is not echoed back to the user's own speaker while publishing.
        mStreamer.setEnableAudioPreview(false);
        // A room marked audio only starts without a camera preview and shows the animated audio
        // picture, the same state the video switch button produces.
        if (mine_DC_room.is_audio_only.equalsIgnoreCase("1"))
        {
            mStreamer.stopCameraPreview();
            mStreamer.setAudioOnly(true);
            SimpleDraweeView draweeView = findViewById(R.id.img_audio_only_broadcaster_gif);
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri("res:/" + R.drawable.audio_only_gif)
                    .setAutoPlayAnimations(true)
                    .build();
            draweeView.setController(controller);
            draweeView.setVisibility(View.VISIBLE);
        }
        else
        {
            mStreamer.startCameraPreview();
        }
        // 启动推流
        mStreamer.startStream();
    }


    /**
     * Starts looking for a partner. It returns at once when the activity is gone, when a link is
     * already set or when a search is running. When filters are set, each non-empty filter needs 9
     * diamonds, for example 18 for both, and a balance of 10 then opens the recharge popup with
     * "xxx" replaced by 18. Otherwise it marks the search as running, resets the partner display
     * and asks the server on a background thread.
     */
    public void fetch_a_dc()
    {
        if (!is_activity_active) return;
        if (!str_created_link_id.equalsIgnoreCase("")) return;
        if (!cur_status.equalsIgnoreCase("")) return;
        if (!str_gender_fltr.equalsIgnoreCase("") || !str_countries_fltr.equalsIgnoreCase(""))
        {
            int required_balance = 0;
            if (!str_gender_fltr.equalsIgnoreCase(""))
            {
                required_balance+= 9;
            }
            if (!str_countries_fltr.equalsIgnoreCase(""))
            {
                required_balance+= 9;
            }
            int beams_balance = helper_functions.get_my_diamonds_balance(getApplicationContext());
            if (beams_balance < required_balance)
            {
                String tmp1 = getApplicationContext().getString(R.string.str_missing_balance_to_start_direct_call_with_filter);
                String detailed_message = tmp1.replace("xxx", String.valueOf(required_balance));
                Intent i = new Intent(getApplicationContext(), popup_recharge_coins_diamonds_confirmation.class);
                i.putExtra("ref_source","live_call_main_act");
                i.putExtra("popup_details", detailed_message);
                startActivity(i);
                return;
            }
        }
        // From here until the result is shown, further calls return early.
        cur_status = "working";
        dv_skipping_to_next.setVisibility(View.VISIBLE);
        dv_skipping_to_next.requestLayout();
        // Reset then set leaves the refresh icon hidden and both loading animations visible.
        reset_the_gifs();
        set_the_gifs();
        // Removes the previous call's chat lines before the next partner.
        dv_comments_host.removeAllViews();

        RequestOptions requestOptionsx = new RequestOptions()
                .centerCrop()
                .error(R.mipmap.default_profile_pic)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .priority(Priority.HIGH);
        Glide
                .with(getApplicationContext())
                .load(R.mipmap.default_profile_pic)
                .apply(requestOptionsx)
                .into(btn_audience_profile_pic);
        lbl_user_name.setText("...");
        lbl_user_country_age.setText("...");
        dv_request_confirmation.setVisibility(View.GONE);
        new Thread(() ->
        {
            try
            {

                String tmp = fetch_next_direct_call(mine_DC_room.autocoding);
                // An empty answer means no partner now; the retry is scheduled on the UI thread by
                // live_call_main_retry_fetch_later.
                if (tmp.equalsIgnoreCase(""))
                {
                    runOnUiThread(new live_call_main_retry_fetch_later(live_call_main.this));
                }
                else
                {
                    // The answer is "link~instance", for example "L1~77" gives link "L1" and
                    // partner instance "77"; the limit -1 keeps empty trailing parts.
                    String[] parts = tmp.split("~",-1);
                    // Set on the background thread before the confirmation shows, so from here
                    // comments and gifts for this link are accepted and fetch_a_dc calls return
                    // early.
                    str_created_link_id = parts[0];
                    othe_DC_room = Live_Room.get_room_by_id(this,parts[1],true);
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dv_bottom_chat_area.setVisibility(View.GONE);
                            lbl_confirmation_dialog_text.clearAnimation();
                            String tmp = getString(R.string.str_confirmation_dialog_text);
                            tmp = tmp.replace("xxx",othe_DC_room.user_name);
                            tmp = tmp.replace("yyy",othe_DC_room.r_i_country_code);
                            lbl_confirmation_dialog_text.setText(tmp);
                            Animation animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.confirmation_dialog_text);
                            lbl_confirmation_dialog_text.startAnimation(animFadeIn);
                            dv_request_confirmation.setVisibility(View.VISIBLE);
                            // Clearing the status here allows later searches; until then a skip or
                            // close event cannot start a second one.
                            cur_status = "";
                        }
                    });
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Posts a form request for the next partner and returns the response body unchanged, or an
     * empty string when the user has no id, when the body is empty or when any exception occurs.
     * It blocks on network I/O, so callers run it off the UI thread.
     */
    public String fetch_next_direct_call(String cr_dc_id)
    {
        String result = "";
        String dev_uid = GlobalVars.dev_uid;
        String uid = helper_functions.get_current_uid(getApplicationContext());
        if (!uid.equalsIgnoreCase(""))
        {
            try
            {
                URL url = new URL(dc_end_point.end_p_comm_server + "/mlhandler/rooms/f_n_dc");
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.setRequestMethod("POST");
                List<NameValuePair> params = new ArrayList<NameValuePair>(15);
                params.add(new BasicNameValuePair("usrid", uid));
                params.add(new BasicNameValuePair("devuid", dev_uid));
                params.add(new BasicNameValuePair("AppName", getApplicationContext().getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                // The device name is URL-encoded before being added to the form.
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("endp", dc_end_point.end_p_autocoding));
                params.add(new BasicNameValuePair("stpe", "wl"));
                params.add(new BasicNameValuePair("q_s", "fetch_next_direct_call"));
                params.add(new BasicNameValuePair("cr_dc_id", cr_dc_id));
                // Both exception flags are always sent as "true" or "false".
                params.add(new BasicNameValuePair("excpt1", String.valueOf(except_selected_countries)));
                params.add(new BasicNameValuePair("excpt2", String.valueOf(except_my_country)));
                // Filters are added only when set, so an unfiltered search sends neither key.
                if (!str_gender_fltr.equalsIgnoreCase(""))
                {
                    params.add(new BasicNameValuePair("gfltr", str_gender_fltr));
                }
                if (!str_countries_fltr.equalsIgnoreCase(""))
                {
                    params.add(new BasicNameValuePair("cfltr", str_countries_fltr));
                }
                // Writing the body through the output stream turns the connection into a POST with
                // that body; the response is read only after the writer is closed.
                OutputStream os = urlc.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(helper_functions.getQuery(params));
                writer.flush();
                writer.close();
                os.close();
                InputStream in = new BufferedInputStream(urlc.getInputStream());
                String the_result = helper_functions.convertInputStreamToString(in);
                if (the_result != null && !the_result.equalsIgnoreCase(""))
                {
                    result = the_result;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Posts the current link id with a status code to the server and ignores the reply. Exceptions
     * are only printed, and callers run it on a background thread because it performs network I/O.
     */
    public void change_created_rc_id_status(String sts)
    {
        String dev_uid = GlobalVars.dev_uid;
        String uid = helper_functions.get_current_uid(getApplicationContext());
        if (!uid.equalsIgnoreCase(""))
        {
            try
            {
                URL url = new URL(dc_end_point.end_p_comm_server + "/mlhandler/rooms/f_n_dc_conf_or_rels");
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.setRequestMethod("POST");
                List<NameValuePair> params = new ArrayList<NameValuePair>(15);
                params.add(new BasicNameValuePair("usrid", uid));
                params.add(new BasicNameValuePair("devuid", dev_uid));
                params.add(new BasicNameValuePair("AppName", getApplicationContext().getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("endp", dc_end_point.end_p_autocoding));
                params.add(new BasicNameValuePair("str__id", str_created_link_id));
                params.add(new BasicNameValuePair("str_cl_sts", sts));
                OutputStream os = urlc.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(helper_functions.getQuery(params));
                writer.flush();
                writer.close();
                os.close();
                InputStream in = new BufferedInputStream(urlc.getInputStream());
                String the_result = helper_functions.convertInputStreamToString(in);
                if (the_result != null && !the_result.equalsIgnoreCase(""))
                {
                    //  do nothing
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Idle state: shows the static refresh icon and hides both loading animations.
     */
    public void reset_the_gifs()
    {
        img_refresh_call.setVisibility(View.VISIBLE);
        img_refresh_call_gif.setVisibility(View.GONE);
        mini_guest_load_small.setVisibility(View.GONE);
    }

    /**
     * Searching state: the three views are looked up again and their animated backgrounds
     * reapplied before the refresh icon is hidden and both animations shown.
     */
    public void set_the_gifs()
    {
        img_refresh_call = findViewById(R.id.img_refresh_call);
        img_refresh_call_gif = findViewById(R.id.img_refresh_call_gif);
        mini_guest_load_small = findViewById(R.id.mini_guest_load_small);
        img_refresh_call_gif.setBackgroundResource(R.drawable.direct_call_skip);
        mini_guest_load_small.setBackgroundResource(R.drawable.mini_guest_load_small);
        img_refresh_call.setVisibility(View.GONE);
        img_refresh_call_gif.setVisibility(View.VISIBLE);
        mini_guest_load_small.setVisibility(View.VISIBLE);
    }


    /**
     * Starts playing the partner's stream and shows their details; it needs othe_DC_room to be
     * set. The profile image at "/ml_cdn/<uuid>/tl.png" is loaded bypassing the memory and disk
     * caches and a new expiry is recorded when cache_helper reports it expired; otherwise normal
     * caching applies. The player gets its data source, is prepared asynchronously and started,
     * and both balances are refreshed.
     */
    public void init_start_the_player()
    {
        String url_to_down = dc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + othe_DC_room.uuid + "/tl.png";
        if (cache_helper.check_if_uiimage_expired(getApplicationContext(), url_to_down))
        {
            RequestOptions requestOptionsx = new RequestOptions()
                    .centerCrop()
                    .error(R.mipmap.default_profile_pic)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .priority(Priority.HIGH);
            Glide
                    .with(getApplicationContext())
                    .load(url_to_down)
                    .apply(requestOptionsx)
                    .into(btn_audience_profile_pic);
            cache_helper.set_expiry_date_for_uiimage(getApplicationContext(), url_to_down);
        }
        else
        {
            RequestOptions requestOptionsx = new RequestOptions()
                    .centerCrop()
                    .error(R.mipmap.default_profile_pic)
                    .priority(Priority.HIGH);
            Glide
                    .with(getApplicationContext())
                    .load(url_to_down)
                    .apply(requestOptionsx)
                    .into(btn_audience_profile_pic);
        }
        lbl_user_name.setText(othe_DC_room.user_name);
        lbl_user_country_age.setText(othe_DC_room.r_inst_country + ", " + othe_DC_room.user_age);
        dv_player_view.setKeepScreenOn(true);
        // Video scaling mode 1 and a 5/30 timeout pair are passed straight to the player; the
        // decoder is chosen automatically.
        dv_player_view.setVideoScalingMode(1);
        dv_player_view.setTimeout(5, 30);
        dv_player_view.setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_AUTO);
        String full_url = othe_DC_room.r_i_down_pi + othe_DC_room.room_uid;
        try
        {
            // A bad address only logs the IOException; prepareAsync and start below still run.
            dv_player_view.setDataSource(full_url);
        }
        catch (IOException error)
        {
            error.printStackTrace();
        }
        // For an audio-only partner the placeholder is shown and the search overlay is hidden at
        // once, instead of when the rendering-start event arrives.
        if (othe_DC_room.is_audio_only.equalsIgnoreCase("1"))
        {
            SimpleDraweeView draweeView = findViewById(R.id.img_audio_only_audience_gif);
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri("res:/" + R.drawable.audio_only_gif)
                    .setAutoPlayAnimations(true)
                    .build();
            draweeView.setController(controller);
            draweeView.setVisibility(View.VISIBLE);
            dv_skipping_to_next.setVisibility(View.GONE);
            dv_skipping_to_next.requestLayout();
        }
        dv_player_view.prepareAsync();
        dv_player_view.setOnErrorListener(new IMediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra)
            {
                // Errors are not handled here; returning false leaves them to the player's default
                // handling.
                return false;  // return true if the error is handled
            }
        });
        dv_player_view.setOnInfoListener(new IMediaPlayer.OnInfoListener()
        {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra)
            {
                switch (what)
                {
                    // The search overlay stays up until the first video frame renders.
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        dv_skipping_to_next.setVisibility(View.GONE);
                        break;

                    default:
                        break;
                }
                return false;
            }
        });
        dv_player_view.start();
        fill_my_coins_balance();
        fill_other_coins_balance();
    }


    /**
     * Stops further searches, releases the streamer and the player, then removes all listeners
     * from the static socket, including any registered outside this activity, and disconnects it.
     */
    @Override
    protected void onDestroy()
    {
        is_activity_active = false;

        if (mStreamer != null)
        {
            mStreamer.release();
        }
        if (dv_player_view != null)
        {
            dv_player_view.release();
        }
        broad_casting_socket.off();
        broad_casting_socket.disconnect();
        super.onDestroy();
    }

    /**
     * Each grant runs init_video_streamer again, which checks the remaining permission in turn; a
     * refusal only shows a toast. The codes come from has_camera_permission_granted (1) and
     * has_record_audio_permission_granted (4); code 2 is handled the same way.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1)
        {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                Toast.makeText(live_call_main.this, "Thank you, Enjoy Vibo live.", Toast.LENGTH_LONG).show();
                init_video_streamer();
            }
            else
            {
                Toast.makeText(live_call_main.this, "Please allow the camera permission to use Vibo live features.", Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == 2)
        {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                Toast.makeText(live_call_main.this, "Thank you, Enjoy Vibo live.", Toast.LENGTH_LONG).show();
                init_video_streamer();
            }
            else
            {
                Toast.makeText(live_call_main.this, "Please allow the camera permission to use this features.", Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == 4)
        {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                Toast.makeText(live_call_main.this, "Thank you, Enjoy Vibo live.", Toast.LENGTH_LONG).show();
                init_video_streamer();
            }
            else
            {
                Toast.makeText(live_call_main.this, "Please allow the camera permission to use this features.", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Below Android 6 permissions are granted at install, so this returns true. From 6 on it
     * starts the camera request with code 1 and returns false when the permission is missing; the
     * answer arrives in onRequestPermissionsResult.
     */
    public boolean has_camera_permission_granted()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Same pattern as the camera check, for recording audio with request code 4.
     */
    public boolean has_record_audio_permission_granted()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 4);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Sends the chat text over the socket. Empty text is ignored, and a user without a nickname is
     * sent to the name dialog instead. Bullet messages need 50 diamonds on the locally stored
     * balance and are debited locally: with 120 the message goes out and 70 is stored; with 30 the
     * recharge popup opens and the text stays. In every sending attempt the keyboard is hidden and
     * bullet mode is reset afterwards.
     */
    private void send_message()
    {
        // with no partner there is nobody to send the message to
        if (othe_DC_room == null) return;
        if (!txt_audience_interaction_chat.getText().toString().equalsIgnoreCase(""))
        {
            //          - and if we dont have a name, we have to call to the name dialog
            if (helper_functions.get_my_nickname(this).equalsIgnoreCase(""))
            {
                Intent i = new Intent(this, popup_pre_broadcasting_userinfo.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("b_source", "audience_comment");
                startActivity(i);
                return;
            }
            // The tag is "0" or "1" and becomes the numeric isb field, which the comment listener
            // checks for 1.
            String is_bullet = (String) btn_chat_once_floating_msg.getTag();
            //        send the text message
            JSONObject obj = new JSONObject();
            try
            {
                // The payload carries the current link id, which the receiving comment listener
                // compares with its own before showing the line.
                obj.put("roomKey", the_room_uid_that_manages_the_socket);
                obj.put("text", txt_audience_interaction_chat.getText().toString());
                obj.put("sender", helper_functions.get_my_nickname(getApplicationContext()));
                obj.put("uuid", helper_functions.get_current_uid(getApplicationContext()));
                obj.put("devuid", GlobalVars.dev_uid);
                obj.put("inst_id", othe_DC_room.autocoding);
                obj.put("isb", Integer.valueOf(is_bullet));
                obj.put("lnk_id", str_created_link_id);
                obj.put("origin", "c");
            } catch (JSONException exx)
            {
                exx.printStackTrace();
                return;
            }
            if (is_bullet.equalsIgnoreCase("1"))
            {
                if (helper_functions.get_my_diamonds_balance(getApplicationContext()) >= 50)
                {
                    broad_casting_socket.emit("comment", obj);
                    txt_audience_interaction_chat.setText("");
                    //  debit 50 diamonds from the user's balance
                    int final_balance = helper_functions.get_my_diamonds_balance(getApplicationContext()) - 50;
                    helper_functions.set_my_diamonds_balance(getApplicationContext(), final_balance);
                }
                else
                {
                    Intent i = new Intent(this, popup_recharge_coins_diamonds_confirmation.class);
                    i.putExtra("ref_source", "audience_act");
                    String tmp1 = getString(R.string.str_missing_balance_to_send_bullet);
                    // The popup text has "xxx" replaced by the bullet price, 50.
                    String detailed_message = tmp1.replace("xxx", String.valueOf(50));
                    i.putExtra("popup_details", detailed_message);
                    startActivity(i);
                }
            }
            else
            {
                broad_casting_socket.emit("comment", obj);
                txt_audience_interaction_chat.setText("");
            }
            hidethekeyboard();
            btn_chat_once_floating_msg.setImageResource(R.mipmap.chat_side_grey_bullet);
            txt_audience_interaction_chat.setHint(getString(R.string.str_your_chat_message_here));
            btn_chat_once_floating_msg.setTag("0");
        }
    }

    /**
     * Touches that no child view consumes close the keyboard; returning true marks the event as
     * handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        hidethekeyboard();
        return true;
    }

    public void showthekeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard with a forced show; if it is already open this closes it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public void hidethekeyboard()
    {
        // Hiding needs the window token of a focused view; with nothing focused this does nothing.
        View view = this.getCurrentFocus();
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Sends the chosen report reason, the button index from the action sheet, for the partner on a
     * background thread. The progress dialog is handed to the helper and dismissed here, and a
     * toast confirms on the UI thread. Any exception, including a partner that became null after
     * the sheet opened, is only printed.
     */
    ActionSheet.ActionSheetListener _Report_the_user_Listener = new ActionSheet.ActionSheetListener()
    {
        @Override
        public void onDismiss(ActionSheet actionSheet, boolean isCancel)
        {
        }

        @Override
        public void onOtherButtonClick(ActionSheet actionSheet, final int index)
        {
            new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        helper_functions.send_a_report_to_srv(live_call_main.this, othe_DC_room.uuid, othe_DC_room.autocoding, index, "live_call_main", progress);
                        progress.dismiss();
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Toast.makeText(live_call_main.this, getString(R.string.str_report_send_toast), Toast.LENGTH_LONG).show();
                            }
                        });
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    };

    /**
     * Sets up the gift picker: clears any earlier selection, inflates the selector into the
     * overlay, wires the recharge link and the send button, and loads the catalogue in the
     * background before filling the grid on the UI thread.
     */
    private void load_gifts()
    {
        Gift.selected_gift = null;
        dv_gift_selection_overlay.addView(LayoutInflater.from(this).inflate(R.layout.gift_selector_layout, null, false));
        //  we have to init our items
        dv_gift_chooser_bottom_balance = findViewById(R.id.dv_gift_chooser_bottom_balance);
        dv_gift_chooser_bottom_balance.setOnClickListener(view ->
        {
            Intent intent = new Intent(this, activity_recharge_coins_diamonds.class);
            intent.putExtra("ref_source", "audience_act");
            startActivity(intent);
        });
        set_my_diamonds_balance();
        cmb_gifts_count = findViewById(R.id.cmb_gifts_count);
        // region send the gift
        btn_send_gift_to_room = findViewById(R.id.btn_send_gift_to_room);
        btn_send_gift_to_room.setOnClickListener(view ->
        {
            // The spinner entries are parsed as integers, so each must be numeric.
            int selected_count = Integer.parseInt(cmb_gifts_count.getSelectedItem().toString());
            if (Gift.selected_gift != null)
            {
                dv_gift_selection_overlay.setVisibility(View.GONE);
                // with no partner there is nobody to send the gift to
                if (othe_DC_room == null) return;
                try
                {
                    final Gift the_touched_gift = Gift.selected_gift;
                    // Cost is the unit price times the count, for example price "5" with count 10
                    // costs 50; a total of 0 is treated as no gift selected.
                    int gift_t_cost = Integer.parseInt(the_touched_gift.g_raw_price);
                    gift_t_cost = gift_t_cost * selected_count;
                    if (gift_t_cost == 0)
                    {
                        // we should tell the user there is no gift selected
                        new MaterialDialog.Builder(this).theme(Theme.LIGHT)
                                .title(getString(R.string.str_gifts))
                                .content(getString(R.string.str_no_gift_selected))
                                .positiveText(getString(R.string.str_ok))
                                .onPositive(new MaterialDialog.SingleButtonCallback()
                                {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                                    {
                                    }
                                })
                                .show();
                    }
                    else
                    {
                        //     check if the user got the money to send the gift.
                        if (helper_functions.get_my_diamonds_balance(getApplicationContext()) >= gift_t_cost)
                        {
                            //     everything is OK, go and send the websocket code
                            JSONObject obj = new JSONObject();
                            obj.put("roomKey", the_room_uid_that_manages_the_socket);
                            obj.put("senderId", helper_functions.get_current_uid(getApplicationContext()));
                            obj.put("giftId", the_touched_gift.autocoding);
                            obj.put("sender_name", helper_functions.get_my_nickname(getApplicationContext()));
                            obj.put("giftCount", selected_count);
                            obj.put("inst_id", othe_DC_room.autocoding);
                            obj.put("lnk_id", str_created_link_id);
                            obj.put("gift_d_link", the_touched_gift.d_link + the_touched_gift.g_name);
                            broad_casting_socket.emit("gift", obj);
                            int final_coins = helper_functions.get_my_diamonds_balance(getApplicationContext()) - gift_t_cost;
                            helper_functions.set_my_diamonds_balance(getApplicationContext(), final_coins);
                            // Click handlers already run on the UI thread, so this refresh of the
                            // label runs immediately.
                            runOnUiThread(()->
                            {
                                set_my_diamonds_balance();
                            });
                        } // end if
                        else
                        {
                            Intent i = new Intent(this, popup_recharge_coins_diamonds_confirmation.class);
                            i.putExtra("ref_source", "audience_act");
                            String tmp1 = getString(R.string.str_missing_balance_to_send_gifts);
                            String detailed_message = tmp1.replace("xxx", String.valueOf(gift_t_cost));
                            i.putExtra("popup_details", detailed_message);
                            startActivity(i);
                        }
                    }
                } // end try
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                new MaterialDialog.Builder(this).theme(Theme.LIGHT)
                        .title(getString(R.string.str_gifts))
                        .content(getString(R.string.str_no_gift_selected))
                        .positiveText(getString(R.string.str_ok))
                        .onPositive(new MaterialDialog.SingleButtonCallback()
                        {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                            {
                            }
                        })
                        .show();
            }
        });
        //   load the gift list in the background

        Thread t1 = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    Gift.get_all_gifts();
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            fill_gifts_list();
                        }
                    });
                } // end try
                catch (Exception ex)
                {
                    ex.printStackTrace();
                } // end gen excep
            } // end run
        }); // end thread
        t1.start();
    }

    /**
     * Shows the loaded catalogue in a grid of 8 columns on tablets and 4 elsewhere; called on the
     * UI thread once Gift.get_all_gifts has finished.
     */
    public void fill_gifts_list()
    {
        grd_gift_selection = findViewById(R.id.grd_gift_selection);
        if (helper_functions.isTablet(live_call_main.this))
        {
            grd_gift_selection.setLayoutManager(new GridLayoutManager(live_call_main.this, 8));
        }
        else
        {
            grd_gift_selection.setLayoutManager(new GridLayoutManager(live_call_main.this, 4));
        }
        grd_gift_selection.setAdapter(new gift_selection_adapter(Gift.getGifts_list()));
    }

    /**
     * Shows the locally stored diamond balance, not a fresh server value.
     */
    public void set_my_diamonds_balance()
    {
        lbl_my_diamonds_balance = findViewById(R.id.lbl_my_diamonds_balance);
        lbl_my_diamonds_balance.setText(String.valueOf(helper_functions.get_my_diamonds_balance(this)));
    }

    /**
     * The empty override makes the back key do nothing; the close button is the way out, and it
     * tells the server before finishing.
     */
    @Override
    public void onBackPressed()
    {
    }

    /**
     * Keyboard shown: the interaction bar gives way to the chat bar, the input takes focus and the
     * comment list is placed above the chat bar. Keyboard hidden: the opposite, with the list
     * placed above the skip button. Either way the chat bar's bottom margin is set to the reported
     * height, for example 600 px, so it sits just above the keyboard.
     */
    @Override
    public void onKeyboardVisibilityChanged(boolean keyboardVisible, int keyboardHeight)
    {
        if (txt_audience_interaction_chat != null)
        {
            if (!keyboardVisible)
            {
                txt_audience_interaction_chat.clearFocus();
                dv_bottom_chat_area.setVisibility(View.GONE);
                dv_interaction.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dv_comment_scroller.getLayoutParams();
                // addRule replaces the previous ABOVE anchor, so the list follows only one bar at
                // a time.
                params.addRule(RelativeLayout.ABOVE, R.id.dv_skip_to_next);
                dv_comment_scroller.setLayoutParams(params);
                dv_comment_scroller.requestLayout();
            }
            else
            {
                dv_interaction.setVisibility(View.GONE);
                dv_bottom_chat_area.setVisibility(View.VISIBLE);
                txt_audience_interaction_chat.setFocusableInTouchMode(true);
                txt_audience_interaction_chat.requestFocus();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dv_comment_scroller.getLayoutParams();
                params.addRule(RelativeLayout.ABOVE, R.id.dv_bottom_chat_area);
                dv_comment_scroller.setLayoutParams(params);
                dv_comment_scroller.requestLayout();
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dv_bottom_chat_area.getLayoutParams();
            params.setMargins(0, 0, 0, keyboardHeight);
            dv_bottom_chat_area.setLayoutParams(params);
            dv_bottom_chat_area.requestLayout();
        }
    }
}
