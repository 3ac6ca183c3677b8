/*
 * Plays a live room's stream for a viewer and keeps the viewer joined to that room over a
 * dedicated socket.io connection. The constructor opens the socket. onCreate wires the player, the
 * LiveOverlayViewController and every socket handler, and calls connect() last, so each
 * EVENT_CONNECT sends join_room. When the room becomes paid, the player is stopped and
 * is_join_refused is set; onResume later sends the join again. A matching room_joined then
 * restarts the player, because stop_the_player left dv_player_view null. Leaving sends leave_room
 * and tears down the guest tiles and the player; onDestroy disconnects the socket.
 */
package com.bradetro.vibolive_1.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.ksyun.media.player.KSYTextureView;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.interfaces.OnKeyboardVisibilityListener;
import com.bradetro.vibolive_1.models.Live_Room;
import com.bradetro.vibolive_1.models.bc_end_point;
import com.bradetro.vibolive_1.ui_extensions.CircularImageView;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A viewer watching a live room (extra "cur_room", a Live_Room): plays the room's stream, joins
 * the room on the live socket and shows the in-room overlay as "viewing_broadcaster". The room's
 * end, its suspension, and a refused (paid) join or the room turning paid open their screens.
 */
public class AudienceActivity extends FragmentActivity implements OnKeyboardVisibilityListener {

    /**
     * Static, so each new AudienceActivity's constructor replaces it. The overlay is handed this
     * same reference, so its handlers share this connection.
     */
    public static Socket mSocket;
    /**
     * Cleared in onDestroy only while it still points at this instance, so a newer instance keeps
     * its own reference.
     */
    public static AudienceActivity curInstance;

    public Live_Room cur_room;
    KSYTextureView dv_player_view;
    SimpleDraweeView img_player_loader;
    LiveOverlayViewController interaction_overlay;
    public ImageButton img_stop_audience_and_close;
    /**
     * Set when the paid-room switcher is opened. onResume clears it and sends the join again.
     */
    boolean is_join_refused = false;

    /**
     * As in BroadcasterActivity: the socket exists before onCreate registers its handlers, one
     * connection per activity, websocket only.
     */
    public AudienceActivity() {
        try {
            IO.Options options = new IO.Options();
            options.forceNew = true;
            options.transports = new String[]{"websocket"};
            // forceNew gives this socket its own connection instead of sharing one with another
            // screen's socket.
            mSocket = IO.socket(bc_end_point.end_p_node_serverUrl, options);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_audience);
        curInstance = this;
        // The "cur_room" extra must be present; otherwise getExtras() or the cast below fails
        // before anything else is set up.
        cur_room = (Live_Room) getIntent().getExtras().getSerializable("cur_room");

        ((TextView) findViewById(R.id.txt_room_name)).setText(cur_room.user_name);
        ((TextView) findViewById(R.id.txt_room_title)).setText(cur_room.room_title);
        CircularImageView img_room_profile_pic = findViewById(R.id.img_room_profile_pic);
        Glide.with(this).load(bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + cur_room.uuid + "/thumb.png")
                .apply(new RequestOptions().centerCrop().error(R.mipmap.profile_icon).priority(Priority.HIGH))
                .into(img_room_profile_pic);
        img_room_profile_pic.setOnClickListener(view -> {
            Intent intent = new Intent(this, user_profile_popup_Activity.class);
            intent.putExtra("uuid", cur_room.uuid);
            startActivity(intent);
        });

        dv_player_view = findViewById(R.id.dv_player_view);
        img_player_loader = findViewById(R.id.img_player_loader);
        // The animated loader covers the player until the first video frame renders;
        // start_the_player's info listener hides it.
        img_player_loader.setController(Fresco.newDraweeControllerBuilder()
                .setUri("res:/" + R.drawable.mini_guest_load).setAutoPlayAnimations(true).build());
        start_the_player();

        // The overlay's fields must be set before its init_gui, which reads them and hands them to
        // dv_live_guests_ctrl. That is why the guest area's own init_gui comes after it.
        interaction_overlay = findViewById(R.id.interaction_overlay);
        interaction_overlay.cur_room = cur_room;
        interaction_overlay.activity = this;
        interaction_overlay.mSocket = mSocket;
        interaction_overlay.source_of_display = "viewing_broadcaster";
        interaction_overlay.context = getApplicationContext();
        interaction_overlay.init_gui();
        interaction_overlay.dv_live_guests_ctrl.init_gui();

        img_stop_audience_and_close = findViewById(R.id.img_stop_audience_and_close);
        img_stop_audience_and_close.setOnClickListener(view -> {
            // Tells the server this viewer is leaving before the local player and guest tiles are
            // stopped and the screen finishes.
            mSocket.emit("leave_room", room_key());
            close_the_room_view();
            finish();
        });
        findViewById(R.id.img_take_screen_shot).setOnClickListener(view -> take_a_screen_shot());

        // (re)joins on every connection, so a reconnect joins again
        mSocket.on(Socket.EVENT_CONNECT, args -> join_the_room());
        // The overlay also listens for room_joined on this socket to update the viewer count; both
        // listeners run. This one reacts only to my own join while the player is stopped, as after
        // a paid-room refusal followed by a rejoin in onResume.
        mSocket.on("room_joined", args -> {
            JSONObject obj = (JSONObject) args[0];
            if (obj.optString("uuid").equalsIgnoreCase(helper_functions.get_current_uid(this)) && dv_player_view == null) {
                runOnUiThread(() -> {
                    dv_player_view = findViewById(R.id.dv_player_view);
                    start_the_player();
                });
            }
        });
        // the room is paid (a refused join, or it turned paid while I watch): stop watching until it is unlocked
        Emitter.Listener on_paid_room = args -> {
            // Runs on the socket's thread, so the blocking server fetch happens off the main
            // thread. A failed fetch yields a room with amount 0, and an event for a room that is
            // still free also has amount 0; both return here without stopping playback.
            Live_Room fresh_room = Live_Room.get_room_by_id(this, cur_room.autocoding, false);
            if (fresh_room.r_inst_amnt_to_unlock <= 0) return;
            runOnUiThread(() -> {
                stop_the_player();
                is_join_refused = true;
                Intent intent = new Intent(this, activity_free_to_paid_room_switcher.class);
                intent.putExtra("r_inst_id", cur_room.autocoding);
                intent.putExtra("needed_balance", String.valueOf(fresh_room.r_inst_amnt_to_unlock));
                startActivity(intent);
            });
        };
        mSocket.on("join_refused", on_paid_room);
        mSocket.on("room_paid", on_paid_room);
        mSocket.on("room_closed", args -> {
            // room_closed carries a JSON object with r_inst, while room_suspended carries the bare
            // instance id as its first argument.
            if (((JSONObject) args[0]).optString("r_inst").equalsIgnoreCase(cur_room.autocoding))
                runOnUiThread(() -> open_the_ending_screen(audience_broadcasting_inst_ended.class));
        });
        mSocket.on("room_suspended", args -> {
            if (args[0].toString().equalsIgnoreCase(cur_room.autocoding))
                runOnUiThread(() -> open_the_ending_screen(activity_banned_from_admin_audience.class));
        });
        // Connecting only after every handler is registered makes sure the first EVENT_CONNECT
        // reaches join_the_room.
        mSocket.connect();
        setKeyboardVisibilityListener(this);
    }

    /**
     * The identity used by both join_room and leave_room: room key, my uid and the instance id.
     */
    private JSONObject room_key() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("roomKey", cur_room.room_uid);
            obj.put("uuid", helper_functions.get_current_uid(this));
            obj.put("r_inst", cur_room.autocoding);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public void join_the_room() {
        JSONObject obj = room_key();
        try {
            // Only join_room adds the sender nickname; leave_room sends the bare key.
            obj.put("sender", helper_functions.get_my_nickname(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mSocket.emit("join_room", obj);
    }

    public void start_the_player() {
        dv_player_view.setKeepScreenOn(true);
        dv_player_view.setVideoScalingMode(1);
        dv_player_view.setTimeout(5, 30);
        dv_player_view.setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_AUTO);
        try {
            // The stream address is the room's download prefix with the room uid appended.
            dv_player_view.setDataSource(cur_room.r_i_down_pi + cur_room.room_uid);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (cur_room.is_audio_only.equalsIgnoreCase("1")) {
            SimpleDraweeView img_audio_only_gif = findViewById(R.id.img_audio_only_gif);
            img_audio_only_gif.setController(Fresco.newDraweeControllerBuilder()
                    .setUri("res:/" + R.drawable.audio_only_gif).setAutoPlayAnimations(true).build());
            img_audio_only_gif.setVisibility(View.VISIBLE);
        }
        img_player_loader.setVisibility(View.VISIBLE);
        // The loader stays visible until the player reports that video rendering has started. An
        // audio-only room may never report that, which is why it shows its own animation above.
        dv_player_view.setOnInfoListener((IMediaPlayer mp, int what, int extra) -> {
            if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) img_player_loader.setVisibility(View.GONE);
            return false;
        });
        // prepareAsync returns at once; start is called right after it, without waiting for a
        // prepared callback.
        dv_player_view.prepareAsync();
        dv_player_view.start();
    }

    /** Stops the guests and the player; the socket closes with the activity. */
    private void close_the_room_view() {
        // Used both by the close button and by the ending screens, so the guest tiles and the
        // player are stopped on every exit path.
        interaction_overlay.kill_the_guest_area_objects();
        stop_the_player();
    }

    private void stop_the_player() {
        if (dv_player_view != null) {
            dv_player_view.stop();
            dv_player_view.release();
            dv_player_view = null;
        }
    }

    /**
     * Stops the view before starting the ending screen, passes it the instance id and finishes.
     * The socket then disconnects in onDestroy.
     */
    private void open_the_ending_screen(Class<?> screen) {
        close_the_room_view();
        Intent intent = new Intent(this, screen);
        intent.putExtra("r_inst_id", cur_room.autocoding);
        startActivity(intent);
        finish();
    }

    public void take_a_screen_shot() {
        View root = getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(getCacheDir(), "ss_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored. The file goes into the app
            // cache, and its path is handed to the preview screen.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Intent intent = new Intent(this, screen_shot_preview_dialog.class);
        intent.putExtra("ss_pic_path", file.getAbsolutePath());
        startActivity(intent);
    }

    private void setKeyboardVisibilityListener(final OnKeyboardVisibilityListener listener) {
        final View parentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean alreadyOpen;
            private final Rect rect = new Rect();

            @Override
            public void onGlobalLayout() {
                // Treats the keyboard as open when the root view is at least 148 dp taller than
                // the visible frame. At density 3 that threshold is 444 px: a root 1920 px high
                // with a visible frame 1100 px high gives a difference of 820, which counts as
                // shown.
                int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 148, parentView.getResources().getDisplayMetrics());
                parentView.getWindowVisibleDisplayFrame(rect);
                int heightDiff = parentView.getRootView().getHeight() - (rect.bottom - rect.top);
                boolean isShown = heightDiff >= estimatedKeyboardHeight;
                // Reports only changes, so repeated layout passes with the keyboard in the same
                // state do not call the listener again.
                if (isShown == alreadyOpen) return;
                alreadyOpen = isShown;
                listener.onKeyboardVisibilityChanged(isShown, heightDiff);
            }
        });
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean visible, int height) {
        interaction_overlay.onKeyBoardVisibilityChanged(visible, height);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // back from the paid-room switcher: a room unlocked there lets the join through now
        if (is_join_refused) {
            is_join_refused = false;
            join_the_room();
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves exactly like the close button: leave_room, teardown, finish.
        img_stop_audience_and_close.callOnClick();
    }

    @Override
    protected void onDestroy() {
        if (curInstance == this) curInstance = null;
        mSocket.disconnect();
        super.onDestroy();
    }
}
