/*
 * A two-slot "live guest" panel inside a live room, shown either collapsed (dv_area_0) or expanded
 * (dv_area_1). The host must set the public fields (cur_room, activity, mSocket, cur_overlay,
 * source_of_display) before calling init_gui, which looks up the child views, wires the click
 * handlers and publishes the instance in cur_instance. Tapping an empty slot stores its number in
 * lg_req_index. A viewer then goes through a diamond check and a confirm dialog that emits
 * "live_guest_req" on the socket, while a broadcaster is sent to the audience selector screen.
 * add_guest_audientce and add_guest_broadcaster put a mini view into a slot and record the guest
 * instance id in obj_guest_1 or obj_guest_2, and live_guest_inst_killed uses that id to stop and
 * remove the view.
 */
package com.bradetro.vibolive_1.ui.subviews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bradetro.vibolive_1.CommonUtilities;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.models.Live_Room;
import com.bradetro.vibolive_1.models.Live_User;
import com.bradetro.vibolive_1.ui.LiveOverlayViewController;
import com.bradetro.vibolive_1.ui.activity_my_audience_guest_selector;
import com.bradetro.vibolive_1.ui.mini_widgets.Mini_AudienceViewController;
import com.bradetro.vibolive_1.ui.mini_widgets.Mini_BroadcasterViewController;
import com.bradetro.vibolive_1.ui.popup_recharge_coins_diamonds_confirmation;
import com.bradetro.vibolive_1.ui.user_profile_popup_Activity;

import io.socket.client.Socket;

import org.json.JSONException;
import org.json.JSONObject;

import receivers.CClocation;

public class live_guest_area extends RelativeLayout{

    /**
     * Context given to the constructor; used for string resources, intents and the
     * helper_functions lookups.
     */
    public Context context;
    /**
     * Room being shown; read by the click handlers, the dialogs and init_overlay_stuff, so it must
     * be set before init_gui and before any slot is tapped.
     */
    public Live_Room cur_room;
    /**
     * Activity used to start every screen and to host the confirm dialogs; set by the host.
     */
    public Activity activity;
    /**
     * Socket that confirmed requests are emitted on; it is also handed to each mini view this
     * panel creates.
     */
    public Socket mSocket;

    /**
     * dv_area_0 and dv_area_1 are the collapsed and expanded states; every visibility change here
     * shows one and hides the other.
     */
    public RelativeLayout dv_area_0;
    public RelativeLayout dv_area_1;
    public RelativeLayout dv_guest_1;
    public RelativeLayout dv_guest_2;
    /**
     * Inner placeholders of the two slots; hidden while a mini view fills the slot and shown again
     * when it is removed.
     */
    public RelativeLayout dv_guest_1_inner;
    public RelativeLayout dv_guest_2_inner;

    public LiveOverlayViewController cur_overlay;
    /**
     * Either "me_broadcasting" or "viewing_broadcaster", compared case-insensitively; any other
     * value makes the slot taps do nothing beyond setting lg_req_index.
     */
    public String source_of_display = "";

    /**
     * Instance id (autocoding) of the guest in each slot, or "" when the slot is empty; the empty
     * string is what the tap handlers treat as a free slot.
     */
    public String obj_guest_1 = "";
    public String obj_guest_2 = "";

    /**
     * Slot number "1" or "2" of the last tapped empty slot; it is read only when the user confirms
     * a dialog, so a later tap on the other slot changes the value sent.
     */
    public String lg_req_index = "";

    /**
     * Most recently created mini view of each kind; a new add call overwrites it even when the
     * slot index matches neither slot.
     */
    public Mini_BroadcasterViewController broad_VC;
    public Mini_AudienceViewController playVC;

    /**
     * Last instance on which init_gui ran, kept in a static field so other code can reach the
     * panel.
     */
    public static live_guest_area cur_instance;

    /**
     * Stores the context only; this constructor does not inflate the layout.
     */
    public live_guest_area(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Inflating constructors used when the view is declared in XML.
     */
    public live_guest_area(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public live_guest_area(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflate(this.context, R.layout.live_guest_area, this);
        // Descendants cannot take focus; click listeners are unaffected.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Must run after the host fields are set; for an unrecognised source_of_display both areas
     * keep their visibility from the layout.
     */
    public void init_gui(){

        init_overlay_stuff();

        if(source_of_display.equalsIgnoreCase("me_broadcasting")){
            dv_area_1.setVisibility(GONE);
            dv_area_0.setVisibility(VISIBLE);
        }

        if(source_of_display.equalsIgnoreCase("viewing_broadcaster")){
            dv_area_1.setVisibility(VISIBLE);
            dv_area_0.setVisibility(GONE);
        }

        cur_instance = this;
    }

    /**
     * Binds the child views and their listeners; it is run from init_gui and must precede any
     * method that touches dv_guest_* or dv_area_*.
     */
    public void init_overlay_stuff() {

        dv_area_0 = findViewById(R.id.dv_area_0);
        dv_area_1 = findViewById(R.id.dv_area_1);
        dv_guest_1 = findViewById(R.id.dv_guest_1);
        dv_guest_2 = findViewById(R.id.dv_guest_2);
        dv_guest_1_inner = findViewById(R.id.dv_guest_1_inner);
        dv_guest_2_inner = findViewById(R.id.dv_guest_2_inner);

        // dv_collapse folds the panel back to dv_area_0, and tapping dv_area_0 expands it again.
        RelativeLayout dv_collapse = findViewById(R.id.dv_collapse);
        dv_collapse.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dv_area_0.setVisibility(VISIBLE);
                dv_area_1.setVisibility(GONE);
            }
        });

        dv_area_0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                dv_area_0.setVisibility(GONE);
                dv_area_1.setVisibility(VISIBLE);
            }
        });

        dv_guest_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty slot means a request flow; a filled slot opens the guest's profile, but
                // only for a viewer.
                if(obj_guest_1.equalsIgnoreCase("")){
                    lg_req_index = "1";
                    if(source_of_display.equalsIgnoreCase("viewing_broadcaster")){
                        // The room's price must be a decimal integer string, or parseInt throws.
                        // With a price of 30, a balance of 50 goes on to the confirm dialog, and a
                        // balance of 20 opens the recharge popup whose text reads 30 in place of
                        // "xxx".
                        int r_inst_live_guest_diamonds_to_accept = Integer.parseInt(cur_room.r_inst_live_guest_diamonds_to_accept);
                        int my_diamonds_balance = helper_functions.get_my_diamonds_balance(context);
                        if (my_diamonds_balance >= r_inst_live_guest_diamonds_to_accept) {
                            ask_to_confirm_live_guest();
                        } else {
                            String popup_details = context.getString(R.string.str_missing_balance_to_send_live_guest_request);
                            popup_details = popup_details.replace("xxx", String.valueOf(r_inst_live_guest_diamonds_to_accept));
                            Intent intent = new Intent(context, popup_recharge_coins_diamonds_confirmation.class);
                            intent.putExtra("ref_source", "audience_act");
                            intent.putExtra("popup_details", popup_details);
                            activity.startActivity(intent);
                        }
                    }
                    // As broadcaster no price is checked; the selector screen is opened with the
                    // room id.
                    if(source_of_display.equalsIgnoreCase("me_broadcasting")){
                        open_guest_selector_to_send_live_guest_request_to_audience();
                    }
                }else {
                    // The slot's own audience player (tag 100) names whose profile opens.
                    if(source_of_display.equalsIgnoreCase("viewing_broadcaster")){
                        Mini_AudienceViewController slot_VC = dv_guest_1.findViewWithTag(100);
                        if(slot_VC!=null && slot_VC.cur_room!=null){
                            Intent intent = new Intent(context, user_profile_popup_Activity.class);
                            intent.putExtra("uuid", slot_VC.cur_room.uuid);
                            activity.startActivity(intent);
                        }
                    }
                }
            }
        });

        // Same flow as slot 1 with lg_req_index "2" and the state of slot 2.
        dv_guest_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(obj_guest_2.equalsIgnoreCase("")){
                    lg_req_index = "2";
                    if(source_of_display.equalsIgnoreCase("viewing_broadcaster")){
                        int r_inst_live_guest_diamonds_to_accept = Integer.parseInt(cur_room.r_inst_live_guest_diamonds_to_accept);
                        int my_diamonds_balance = helper_functions.get_my_diamonds_balance(context);
                        if (my_diamonds_balance >= r_inst_live_guest_diamonds_to_accept) {
                            ask_to_confirm_live_guest();
                        } else {
                            String popup_details = context.getString(R.string.str_missing_balance_to_send_live_guest_request);
                            popup_details = popup_details.replace("xxx", String.valueOf(r_inst_live_guest_diamonds_to_accept));
                            Intent intent = new Intent(context, popup_recharge_coins_diamonds_confirmation.class);
                            intent.putExtra("ref_source", "audience_act");
                            intent.putExtra("popup_details", popup_details);
                            activity.startActivity(intent);
                        }
                    }
                    if(source_of_display.equalsIgnoreCase("me_broadcasting")){
                        open_guest_selector_to_send_live_guest_request_to_audience();
                    }
                }else {
                    if(source_of_display.equalsIgnoreCase("viewing_broadcaster")){
                        Mini_AudienceViewController slot_VC = dv_guest_2.findViewWithTag(100);
                        if(slot_VC!=null && slot_VC.cur_room!=null){
                            Intent intent = new Intent(context, user_profile_popup_Activity.class);
                            intent.putExtra("uuid", slot_VC.cur_room.uuid);
                            activity.startActivity(intent);
                        }
                    }
                }
            }
        });

        // The whole guest strip is shown only when cur_room.r_acc_l_r is "1"; with no room set,
        // its visibility is left as it is.
        RelativeLayout live_guest_area = findViewById(R.id.live_guest_area);
        if (cur_room != null) {
            if (cur_room.r_acc_l_r.equalsIgnoreCase("1")) {
                live_guest_area.setVisibility(VISIBLE);
            } else {
                live_guest_area.setVisibility(GONE);
            }
        }
    }

    /**
     * Passes the room's autocoding as "r_inst_id" so the selector screen knows which instance the
     * request is for.
     */
    public void open_guest_selector_to_send_live_guest_request_to_audience(){

        Intent activity_my_audience_guest_selector = new Intent(context, activity_my_audience_guest_selector.class);
        activity_my_audience_guest_selector.putExtra("r_inst_id", cur_room.autocoding);
        activity.startActivity(activity_my_audience_guest_selector);
    }

    /**
     * Broadcaster-side request to a chosen audience member, free of charge: the text shows "0",
     * the payload sends inst_req_diam "0" and req_type "broadcaster", and the target owner is
     * user.autocoding.
     */
    public void ask_to_confirm_live_free_guest(final Live_User user){

        String str_live_guest_click1_confirmation_text = context.getString(R.string.str_live_guest_click1_confirmation_text);
        str_live_guest_click1_confirmation_text = str_live_guest_click1_confirmation_text.replace("xxx", "0");
        // A silent location lookup starts before the dialog opens; the payload later reads
        // CommonUtilities.last_lat and last_long at the moment Yes is tapped.
        CClocation.setContext_for_silent(activity);
        CClocation.getLocation_silently();

        // Only the positive button has a callback; No just dismisses the dialog and nothing is
        // sent.
        new MaterialDialog.Builder(activity)
                .theme(Theme.LIGHT)
                .title(context.getString(R.string.str_live_guest_click_confirmation_title))
                .content(str_live_guest_click1_confirmation_text)
                .positiveText(context.getString(R.string.str_yes))
                .negativeText(context.getString(R.string.str_no))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        // If building the JSON throws, the stack trace is printed and nothing is
                        // emitted.
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("fuuid", helper_functions.get_current_uid(context));
                            obj.put("furmk", helper_functions.get_current_room_uid(context));
                            obj.put("fudiambal", helper_functions.get_my_diamonds_balance(context));
                            obj.put("tinstid", cur_room.autocoding);
                            obj.put("tinstowneruuid", user.autocoding);
                            obj.put("tinstrmk", cur_room.room_uid);
                            obj.put("inst_req_diam", "0");
                            obj.put("lg_req_index", lg_req_index);
                            obj.put("req_type", "broadcaster");

                            obj.put("fu_name", helper_functions.get_my_nickname(context));
                            obj.put("lat", CommonUtilities.last_lat);
                            obj.put("lng", CommonUtilities.last_long);

                            mSocket.emit("live_guest_req", obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .show();
    }

    /**
     * Viewer request to join as a guest; it differs from the free variant in using the room's
     * price, owner cur_room.uuid and req_type "audience".
     */
    private void ask_to_confirm_live_guest() {

        String str_live_guest_click1_confirmation_text = context.getString(R.string.str_live_guest_click1_confirmation_text);
        str_live_guest_click1_confirmation_text = str_live_guest_click1_confirmation_text.replace("xxx", String.valueOf(cur_room.r_inst_live_guest_diamonds_to_accept));
        CClocation.setContext_for_silent(activity);
        CClocation.getLocation_silently();

        new MaterialDialog.Builder(activity)
                .theme(Theme.LIGHT)
                .title(context.getString(R.string.str_live_guest_click_confirmation_title))
                .content(str_live_guest_click1_confirmation_text)
                .positiveText(context.getString(R.string.str_yes))
                .negativeText(context.getString(R.string.str_no))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("fuuid", helper_functions.get_current_uid(context));
                            obj.put("furmk", helper_functions.get_current_room_uid(context));
                            obj.put("fudiambal", helper_functions.get_my_diamonds_balance(context));
                            obj.put("tinstid", cur_room.autocoding);
                            obj.put("tinstowneruuid", cur_room.uuid);
                            obj.put("tinstrmk", cur_room.room_uid);
                            // The price is sent as the room's raw string, while fudiambal carries
                            // the int balance read when Yes is tapped, not the one checked at tap
                            // time.
                            obj.put("inst_req_diam", cur_room.r_inst_live_guest_diamonds_to_accept);
                            obj.put("lg_req_index", lg_req_index);
                            obj.put("req_type", "audience");

                            obj.put("fu_name", helper_functions.get_my_nickname(context));
                            obj.put("lat", CommonUtilities.last_lat);
                            obj.put("lng", CommonUtilities.last_long);

                            mSocket.emit("live_guest_req", obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .show();

    }

    /**
     * Puts a viewer mini player into slot "1" or "2"; for any other pos_index the view is built
     * but never added, and both slot checks run independently.
     */
    public void add_guest_audientce(Live_Room guest_room, String pos_index, String room_uid) {

        playVC = new Mini_AudienceViewController(context);
        playVC.tinstrmk   = room_uid;
        playVC.mSocket = mSocket;
        playVC.activity = activity;
        playVC.cur_overlay = cur_overlay;
        playVC.source_of_display = "viewing_broadcaster";
        playVC.pos_index = pos_index;

        // Force close is allowed only when the guest's room key equals the current room key from
        // helper_functions.
        if(room_uid.equalsIgnoreCase(helper_functions.get_current_room_uid(context))){
            playVC.force_close_allowed = true;
        }

        if(pos_index.equalsIgnoreCase("1")) {
            playVC.container_uiview = dv_guest_1;
            dv_guest_1_inner.setVisibility(GONE);
            // Tag 100 is what the profile tap handler and live_guest_inst_killed look for in this
            // slot.
            playVC.setTag(100);
            dv_guest_1.addView(playVC);

            // Recording the id marks the slot as filled, so the next tap on it opens the profile
            // instead of sending a request.
            obj_guest_1 = guest_room.autocoding;
            // Setting cur_room is what lets the filled-slot tap read the guest's uuid.
            playVC.cur_room = guest_room;
            playVC.init_gui();
            expand_the_guest_area();
        }

        if(pos_index.equalsIgnoreCase("2")) {
            playVC.container_uiview = dv_guest_2;
            dv_guest_2_inner.setVisibility(GONE);

            playVC.setTag(100);
            dv_guest_2.addView(playVC);

            obj_guest_2 = guest_room.autocoding;
            playVC.cur_room = guest_room;
            playVC.init_gui();
            expand_the_guest_area();
        }

    }

    /**
     * Puts my own broadcaster mini view into a slot; unlike the audience version, force close is
     * always allowed here.
     */
    public void add_guest_broadcaster(Live_Room guest_room, String pos_index, String room_uid) {

        broad_VC = new Mini_BroadcasterViewController(context);
        broad_VC.tinstrmk   = room_uid;
        broad_VC.mSocket = mSocket;
        broad_VC.activity = activity;
        broad_VC.cur_overlay = cur_overlay;
        broad_VC.source_of_display = "me_broadcasting";
        broad_VC.force_close_allowed = true;
        broad_VC.pos_index = pos_index;

        if(pos_index.equalsIgnoreCase("1")) {
            broad_VC.container_uiview = dv_guest_1;
            dv_guest_1_inner.setVisibility(GONE);
            // Tag 101 lets live_guest_inst_killed find this view and stop its broadcast.
            broad_VC.setTag(101);
            dv_guest_1.addView(broad_VC);

            obj_guest_1 = guest_room.autocoding;
            broad_VC.cur_room = guest_room;
            broad_VC.init_gui();
            expand_the_guest_area();
        }

        if(pos_index.equalsIgnoreCase("2")) {
            broad_VC.container_uiview = dv_guest_2;
            dv_guest_2_inner.setVisibility(GONE);
            broad_VC.setTag(101);
            dv_guest_2.addView(broad_VC);

            obj_guest_2 = guest_room.autocoding;
            broad_VC.cur_room = guest_room;
            broad_VC.init_gui();
            expand_the_guest_area();
        }

    }

    /**
     * Switches to the expanded state so a newly added guest is visible.
     */
    public void expand_the_guest_area(){
        dv_area_1.setVisibility(VISIBLE);
        dv_area_0.setVisibility(GONE);
    }

    // Tag 100 marks an audience mini player, 101 a broadcaster mini view
    public void live_guest_inst_killed(String inst_id){

        // Each slot is checked on its own; an empty inst_id matches an empty slot, which only
        // shows its placeholder again.
        if(obj_guest_1.equalsIgnoreCase(inst_id)){

            // The loop runs backwards because removeView shifts the indices of the children that
            // follow.
            for (int i = dv_guest_1.getChildCount() - 1; i >= 0; i--) {

                View child = dv_guest_1.getChildAt(i);
                // Untagged children, such as the inner placeholder, are kept; a tag that is not an
                // integer string would make parseInt throw.
                if (child.getTag() == null) continue;
                if (Integer.parseInt(child.getTag().toString()) >= 100) {

                    if(Integer.parseInt(child.getTag().toString())==100) {
                        // An audience player is told to stop with kill_the_mini_player("c")
                        // before removal; my own broadcaster view (tag 101) stops publishing.
                        ((Mini_AudienceViewController) child).kill_the_mini_player("c");
                    }
                    if(Integer.parseInt(child.getTag().toString())==101) {
                        ((Mini_BroadcasterViewController) child).kill_the_mini_broadcaster();
                    }

                    dv_guest_1.removeView(child);
                    // The slot id is cleared only when a tagged view was actually found and
                    // removed.
                    obj_guest_1 = "";
                }
            }

            // The placeholder is shown again whether or not a view was removed; the area stays
            // expanded.
            dv_guest_1_inner.setVisibility(VISIBLE);
        }

        // Same teardown for slot 2.
        if(obj_guest_2.equalsIgnoreCase(inst_id)){

            for (int i = dv_guest_2.getChildCount() - 1; i >= 0; i--) {

                View child = dv_guest_2.getChildAt(i);
                if (child.getTag() == null) continue;
                if (Integer.parseInt(child.getTag().toString()) >= 100) {

                    if(Integer.parseInt(child.getTag().toString())==100) {
                        ((Mini_AudienceViewController) child).kill_the_mini_player("c");
                    }
                    if(Integer.parseInt(child.getTag().toString())==101) {
                        ((Mini_BroadcasterViewController) child).kill_the_mini_broadcaster();
                    }

                    dv_guest_2.removeView(child);
                    obj_guest_2 = "";
                }
            }

            dv_guest_2_inner.setVisibility(VISIBLE);
        }
    }

}
