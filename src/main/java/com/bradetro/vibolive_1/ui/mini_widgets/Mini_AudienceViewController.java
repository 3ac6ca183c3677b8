/*
 * A RelativeLayout that plays one guest's live stream in a small window inside the broadcaster's
 * screen. Callers set cur_room, activity, mSocket, tinstrmk, force_close_allowed and pos_index,
 * then call init_gui. init_gui builds the player from the room's stream address, hides the loader
 * once the first frame renders, and shows an overlay for audio-only rooms. The close button opens
 * a reason sheet. Picking a reason starts a worker thread that runs kill_the_mini_player(""),
 * which emits a socket event and stops the player, and then posts the chosen reason index to the
 * server.
 */
package com.bradetro.vibolive_1.ui.mini_widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.baoyz.actionsheet.ActionSheet;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.ksyun.media.player.KSYTextureView;
import com.bradetro.vibolive_1.GlobalVars;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.models.Live_Room;
import com.bradetro.vibolive_1.models.bc_end_point;
import com.bradetro.vibolive_1.ui.BroadcasterActivity;
import com.bradetro.vibolive_1.ui.LiveOverlayViewController;

import io.socket.client.Socket;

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
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifTextView;

public class Mini_AudienceViewController extends RelativeLayout {

    //curroom
    public Live_Room cur_room;

    RelativeLayout dv_close_window;
    /**
     * Sent as the roomKey field of the socket message when the guest window is closed with an
     * empty reason.
     */
    public String tinstrmk ;
    /**
     * Must be connected before kill_the_mini_player is called with an empty reason, because that
     * path emits on it.
     */
    public Socket mSocket ;
    /**
     * Read only inside init_gui, so setting it afterwards does not change whether the close button
     * is visible.
     */
    public boolean force_close_allowed ;
    //mini cover layer
    GifTextView img_mini_loader ;
    SimpleDraweeView img_audio_only_gif ;

    /**
     * Only this constructor sets context before init, but init assigns it again for all three
     * constructors.
     */
    public Mini_AudienceViewController(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public Mini_AudienceViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Mini_AudienceViewController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init (context);
    }

    private void init(Context context) {

        this.context = context ;

        // Inflates the layout into this view itself, and blocks focus so no child inside the mini
        // window can take focus.
        View.inflate(this.context, R.layout.mini_audienceviewcontroller, this);
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    //os
    public Context context;
    //layout
    public RelativeLayout container_uiview ;
    /**
     * Compared with cpindex in add_remove_audio_only_layer. Left at "", it matches only a cpindex
     * of "".
     */
    public String pos_index = "" ;

    //the current overlay of the broadcaster's view
    public LiveOverlayViewController cur_overlay ;

    //activity
    public Activity activity ;

    public String source_of_display = "" ;

    /**
     * Needs cur_room set first, because the stream address and the audio-only flag come from it,
     * and needs activity to be a BroadcasterActivity for the close button to work.
     */
    public void init_gui(){

        //init video views
        //init gif loader of the audience
        img_audio_only_gif = findViewById(R.id.img_audio_only_gif);
        //1. Controller, animated drawable referenced by resource id
        AbstractDraweeController controller =
                Fresco.newDraweeControllerBuilder()
                        .setUri("res:/" + R.drawable.audio_only_gif)
                        .setAutoPlayAnimations(true)
                        .build();
        // Uses a res:/ URI to the drawable so Fresco loads and autoplays the animated GIF.
        img_audio_only_gif.setController(controller);


        img_mini_loader  = findViewById(R.id.img_mini_loader);

        mHudView = findViewById(R.id.hud_view);

        previewView = findViewById(R.id.previewView);
        mini_video_view = findViewById(R.id.mini_video_view);
        mini_video_view.setKeepScreenOn(true);
        mini_video_view.setVideoScalingMode(1);
        mini_video_view.setTimeout(5, 30);

        // set decode mode
        mini_video_view.setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_AUTO);

        // set the media url
        String dataSource = cur_room.r_i_down_pi + cur_room.room_uid;
        // The address is r_i_down_pi followed directly by room_uid, so "base/" and "42" give
        // "base/42". If setDataSource fails, the error is only printed and prepareAsync still
        // runs.
        try {
            mini_video_view.setDataSource(dataSource);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A case-insensitive "1" shows the audio-only overlay. Any other value leaves the
        // visibility set by the layout, and a null value throws here.
        if (cur_room.is_audio_only.equalsIgnoreCase("1")){
            img_audio_only_gif.setVisibility(View.VISIBLE);
        }
        mini_video_view.prepareAsync();

        // Returns false without acting on the error, so playback failures are not shown in this
        // view.
        mini_video_view.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                return false;
            }
        });

        mini_video_view.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {


                // Only the first rendered video frame is handled, and it hides the loader that
                // covers the window until then.
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        img_mini_loader.setVisibility(View.GONE);
                        break;

                }
                return false;
            }
        });
        mini_video_view.start();

        //listener -- close

        dv_close_window = findViewById(R.id.dv_close_window);

        //show / hide the button
        if (force_close_allowed){
            dv_close_window.setVisibility(VISIBLE);
        }else{
            dv_close_window.setVisibility(GONE);
        }

        dv_close_window.setOnClickListener((view) -> {
            //let the user pick a closing reason

            String reasheader = this.context.getString(R.string.str_close_the_live_guest_reason_title);
            String reas = this.context.getString(R.string.str_close_the_live_guest_reason);

            // The -1 limit keeps trailing empty entries, so "a~b~" gives three buttons: "a", "b"
            // and an empty one. The tapped button's position becomes the reason index sent to the
            // server.
            String[] Other_Button_list = reas.split("~",-1);

            // Clicking throws a ClassCastException if activity is not a BroadcasterActivity.
            ActionSheet.createBuilder(this.context, ((BroadcasterActivity)activity).getSupportFragmentManager())
                    .setCancelButtonTitle("Cancel")
                    .setOtherButtonTitles(Other_Button_list)
                    .setCancelableOnTouchOutside(true).setListener(_Report_the_user_Listener).show();
        });

    }

    /**
     * Makes a blocking HTTP POST on the calling thread, which is why the sheet listener calls it
     * from a worker thread. Nothing is sent when no current uid is stored. The body is
     * form-encoded by getQuery.
     */
    public void send_a_closing_reason_to_srv(int reasindex){
        //send the closing reason to the server
        String cur_uid = helper_functions.get_current_uid(this.context);

        if (!cur_uid.equalsIgnoreCase("")){
            try {
                URL url = new URL(bc_end_point.end_p_comm_server +"/mlhandler/mine_dz/rpt_a_lve_gust_rsn");

                HttpURLConnection conn = null;
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");


                List<NameValuePair> params = new ArrayList<NameValuePair>(15);
                params.add(new BasicNameValuePair("usrid", cur_uid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", this.context.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));
                //close reas key
                params.add(new BasicNameValuePair("rsn", String.valueOf(reasindex)));
               //this is the guest autocoding key
                params.add(new BasicNameValuePair("r_inst", cur_room.autocoding));
                // Writing to the output stream sends the request, and getInputStream then waits
                // for the server's reply. The reply is read but not acted on.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter( new OutputStreamWriter(os, "UTF-8"));
                writer.write(helper_functions.getQuery(params));
                writer.flush();
                writer.close();
                os.close();
                InputStream is;
                is = new BufferedInputStream(conn.getInputStream());
                String res = helper_functions.convertInputStreamToString(is);
                if (res != null) {
                    if (!res.equalsIgnoreCase("")) {
                    }
                }
            } catch (Exception e) {
                // Any failure, including network errors and null fields, is only printed, so the
                // caller never learns whether the reason arrived.
                e.printStackTrace();
            }


        }
    }


    /**
     * Acts only when cpindex matches this window's pos_index. "vd_off" shows the audio-only
     * overlay, "vd_on" hides it, and any other action is ignored.
     */
    public void add_remove_audio_only_layer(String action , String cpindex){
        //is_audio_only
        if (cpindex.equalsIgnoreCase(pos_index)){
            if (action.equalsIgnoreCase("vd_off")){
                img_audio_only_gif.setVisibility(View.VISIBLE);
            }
            if (action.equalsIgnoreCase("vd_on")){
                img_audio_only_gif.setVisibility(View.GONE);
            }
        }

    }

    //********* mini player codes ************
    private KSYTextureView mini_video_view;
    RelativeLayout previewView ;

    private TableLayout mHudView;


    //kill the player
    public void kill_the_mini_player(String reason){
        // An empty reason means the close was started from this window, so the server is told
        // through the g_klld event with the room key, the current uid and the guest's autocoding.
        // Any other reason skips the event and only stops the player.
        if (reason.equalsIgnoreCase("")) {
            //notify the server through the socket
            try {
                JSONObject rem_socket_obj = new JSONObject();
                rem_socket_obj.put("roomKey", tinstrmk);
                rem_socket_obj.put("uuid", helper_functions.get_current_uid(this.context));

                rem_socket_obj.put("inst_id", cur_room.autocoding);

                mSocket.emit("g_klld", rem_socket_obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //please kill the video

        if (mini_video_view != null) {

            // The player is stopped before it is released. Once released it cannot be started
            // again, so a new player needs a new init_gui.
            mini_video_view.stop();
        }
        if (mini_video_view != null) {
            mini_video_view.release();
        }
    }

    /**
     * Dismissing or cancelling the sheet does nothing. Only picking a reason closes the window.
     */
    ActionSheet.ActionSheetListener _Report_the_user_Listener = new ActionSheet.ActionSheetListener() {
        @Override
        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

        }

        @Override
        public void onOtherButtonClick(ActionSheet actionSheet, final int index) {

            // Each pick starts its own thread so the network call stays off the UI thread. The
            // player is killed first, then the reason index is reported.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // Do network action in this function

                        kill_the_mini_player("");

                        send_a_closing_reason_to_srv(index);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }

    };
}
