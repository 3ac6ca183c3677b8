/*
 * Draws and drives the in-room layer over a host's camera or a viewer's player. It talks to the
 * room through the socket it is given. init_gui binds the views and, for viewers, builds the gift
 * picker inside the host activity's overlay. It then registers socket handlers: server events
 * update the viewer count, comments, gifts and guest tiles, and each handler hops back to the UI
 * through activity.runOnUiThread. Bullet messages and gifts deduct diamonds from the locally
 * stored balance before emitting. A no_bal event refetches that balance, and room balance reads
 * run on new background threads.
 */
package com.bradetro.vibolive_1.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.adapters.gift_selection_adapter;
import com.bradetro.vibolive_1.models.Gift;
import com.bradetro.vibolive_1.models.Live_Room;
import com.bradetro.vibolive_1.models.Room_Gift;
import com.bradetro.vibolive_1.models.bc_end_point;
import com.bradetro.vibolive_1.ui.mini_widgets.Mini_AudienceViewController;
import com.bradetro.vibolive_1.ui.mini_widgets.Mini_BroadcasterViewController;
import com.bradetro.vibolive_1.ui.subviews.live_guest_area;
import com.bradetro.vibolive_1.ui_extensions.CircularImageView;

import io.socket.client.Socket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The in-room overlay of a live room, over the host's camera ("me_broadcasting") or over the
 * player of a viewer ("viewing_broadcaster"): viewers count, room balance, comments and bullet
 * messages, gifts, and the live guests area. cur_room, activity, mSocket, source_of_display and
 * context must be set before init_gui, which hands them on to dv_live_guests_ctrl.
 */
public class LiveOverlayViewController extends RelativeLayout {

    /**
     * Set to the view's own context by init. The host may overwrite it before init_gui;
     * AudienceActivity passes the application context.
     */
    public Context context;
    public Live_Room cur_room;
    public FragmentActivity activity;
    public Socket mSocket;
    public String source_of_display = "";

    /**
     * Bound in init, not init_gui, so the host can reach the guest area right after inflation and
     * call its init_gui after the overlay's.
     */
    public live_guest_area dv_live_guests_ctrl;

    TextView lbl_viewers_count, lbl_room_balance, lbl_my_diamonds_balance;
    public EditText txt_audience_interaction_chat;
    public ImageButton btn_chat_once_floating_msg;
    ImageButton btn_send_chat;
    ScrollView dv_comment_scroller;
    LinearLayout dv_comments_host, dv_gifts_container;
    RelativeLayout dv_bullet_messages_area, dv_interaction, dv_bottom_chat_area, dv_open_chat, dv_open_gift;
    public RelativeLayout dv_gift_selection_overlay;
    Spinner cmb_gifts_count;

    public LiveOverlayViewController(Context context) {
        super(context);
        init(context);
    }

    public LiveOverlayViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LiveOverlayViewController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Inflates the overlay layout with this view as the parent.
        inflate(context, R.layout.liveoverlayviewcontroller, this);
        dv_live_guests_ctrl = findViewById(R.id.dv_live_guests_ctrl);
    }

    /**
     * Requires activity, cur_room, mSocket and source_of_display to be set, since it dereferences
     * them directly.
     */
    public void init_gui() {
        lbl_viewers_count = findViewById(R.id.lbl_viewers_count);
        lbl_room_balance = findViewById(R.id.lbl_room_balance);
        txt_audience_interaction_chat = findViewById(R.id.txt_audience_interaction_chat);
        btn_chat_once_floating_msg = findViewById(R.id.btn_chat_once_floating_msg);
        btn_send_chat = findViewById(R.id.btn_send_chat);
        dv_comment_scroller = findViewById(R.id.dv_comment_scroller);
        dv_comments_host = findViewById(R.id.dv_comments_host);
        dv_gifts_container = findViewById(R.id.dv_gifts_container);
        dv_bullet_messages_area = findViewById(R.id.dv_bullet_messages_area);
        dv_interaction = findViewById(R.id.dv_interaction);
        dv_bottom_chat_area = findViewById(R.id.dv_bottom_chat_area);
        dv_open_chat = findViewById(R.id.dv_open_chat);
        dv_open_gift = findViewById(R.id.dv_open_gift);
        // the gift picker lies in the hosting activity's layout, above this overlay
        dv_gift_selection_overlay = activity.findViewById(R.id.dv_gift_selection_overlay);

        // Starts from the count stored in the room; room_joined and room_left events later replace
        // it with the server's count.
        lbl_viewers_count.setText(cur_room.r_inst_viewers_c);
        dv_bottom_chat_area.setVisibility(GONE);

        // Swaps the interaction bar for the chat bar, focuses the field and asks for the soft
        // keyboard. onKeyBoardVisibilityChanged then keeps the bars in step with the keyboard.
        dv_open_chat.setOnClickListener(view -> {
            dv_interaction.setVisibility(GONE);
            dv_bottom_chat_area.setVisibility(VISIBLE);
            txt_audience_interaction_chat.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(txt_audience_interaction_chat, 0);
        });
        // The button's tag, "0" or "1", is the bullet-message flag that send_message reads and
        // sends as isb. Each tap flips the tag and its icon together.
        btn_chat_once_floating_msg.setOnClickListener(view -> {
            if (btn_chat_once_floating_msg.getTag().toString().equalsIgnoreCase("0")) {
                btn_chat_once_floating_msg.setImageResource(R.mipmap.chat_side_bullet_blue);
                btn_chat_once_floating_msg.setTag("1");
            } else {
                btn_chat_once_floating_msg.setImageResource(R.mipmap.chat_side_grey_bullet);
                btn_chat_once_floating_msg.setTag("0");
            }
        });
        btn_send_chat.setOnClickListener(view -> send_message());

        // Only the host's display hides the gift button; every other source_of_display loads the
        // gift picker.
        if (source_of_display.equalsIgnoreCase("me_broadcasting")) {
            // the host gives no gifts to his own room; he ends it with the stop button
            dv_open_gift.setVisibility(GONE);
            activity.findViewById(R.id.img_stop_and_close).setVisibility(VISIBLE);
        } else {
            dv_open_gift.setOnClickListener(view -> dv_gift_selection_overlay.setVisibility(VISIBLE));
            load_gifts();
        }

        // The guest area gets the same room, activity, socket and display source, plus a back
        // reference to this overlay.
        dv_live_guests_ctrl.cur_room = cur_room;
        dv_live_guests_ctrl.activity = activity;
        dv_live_guests_ctrl.mSocket = mSocket;
        dv_live_guests_ctrl.source_of_display = source_of_display;
        dv_live_guests_ctrl.cur_overlay = this;

        init_the_socket_listeners();
        refresh_room_balance();
    }

    // region Socket listeners
    private void init_the_socket_listeners() {
        // room_joined and room_left both carry the server's current viewer count, which replaces
        // the label.
        mSocket.on("room_joined", args -> {
            JSONObject obj = (JSONObject) args[0];
            activity.runOnUiThread(() -> lbl_viewers_count.setText(obj.optString("r_inst_viewers_c")));
        });
        mSocket.on("room_left", args -> {
            JSONObject obj = (JSONObject) args[0];
            activity.runOnUiThread(() -> lbl_viewers_count.setText(obj.optString("r_inst_viewers_c")));
        });
        mSocket.on("comment", args -> {
            JSONObject obj = (JSONObject) args[0];
            activity.runOnUiThread(() -> show_a_comment(obj.optString("sender"), obj.optString("text"),
                    obj.optString("uuid"), obj.optInt("isb"), obj.optString("origin")));
        });
        // When Room_Gift.get finds a gift that already has a view on screen, the new count is
        // repeated on that view. Otherwise the gift is added to latestgifts and given its own
        // view, with its image loaded from the pixel CDN plus gift_d_link. Either way the room
        // balance is refetched afterwards.
        mSocket.on("gift", args -> {
            JSONObject obj = (JSONObject) args[0];
            Room_Gift tmp_gift_t = new Room_Gift(obj, activity);
            Room_Gift tmp_gift = Room_Gift.get(tmp_gift_t);
            if (tmp_gift != null && tmp_gift.generated_view != null) {
                tmp_gift.repeat_gift(Integer.parseInt(tmp_gift_t.giftCount));
            } else {
                Room_Gift.latestgifts.add(tmp_gift_t);
                activity.runOnUiThread(() -> {
                    tmp_gift_t.show_a_view();
                    Glide.with(activity).load(bc_end_point.end_p_pix_cdn_server + tmp_gift_t.gift_d_link)
                            .apply(new RequestOptions().centerCrop()).into(tmp_gift_t.generated_view_image);
                    tmp_gift_t.text_gift_count.setText(tmp_gift_t.giftCount);
                });
            }
            refresh_room_balance();
        });
        // the server refused a paid comment or a gift: the local balance was ahead of the server's
        mSocket.on("no_bal", args -> refresh_my_diamonds_balance());
        mSocket.on("refersh_room_bal", args -> refresh_room_balance());
        // Every listed key is copied as a string extra into the invitation popup; a key missing
        // from the event becomes "".
        mSocket.on("live_guest_req", args -> {
            JSONObject obj = (JSONObject) args[0];
            Intent i = new Intent(activity, popup_live_guest_invitation_confirmer.class);
            String[] keys = {"req_autocoding", "fuuid", "furmk", "fudiambal", "tinstid", "tinstrmk", "inst_req_diam",
                    "lg_req_index", "req_type", "tinstowneruuid", "fu_name"};
            for (String k : keys) i.putExtra(k, obj.optString(k));
            activity.runOnUiThread(() -> activity.startActivity(i));
        });
        mSocket.on("live_guest_req_cnf_accepted", args -> {
            JSONObject obj = (JSONObject) args[0];
            // The guest's room is fetched here on the socket thread, because the fetch blocks;
            // only the tile insertion is moved to the UI thread.
            Live_Room guest_room = Live_Room.get_room_by_id(context, obj.optString("g_inst_id"), false);
            activity.runOnUiThread(() -> {
                if (obj.optString("g_uuid").equalsIgnoreCase(helper_functions.get_current_uid(context))) {
                    dv_live_guests_ctrl.add_guest_broadcaster(guest_room, obj.optString("lg_req_index"), obj.optString("tinstrmk"));
                } else {
                    dv_live_guests_ctrl.add_guest_audientce(guest_room, obj.optString("lg_req_index"), obj.optString("tinstrmk"));
                }
            });
        });
        mSocket.on("live_guest_req_cnf_rejected", args -> activity.runOnUiThread(() ->
                Toast.makeText(activity, activity.getString(R.string.str_live_guest_request_rejected), Toast.LENGTH_LONG).show()));
        mSocket.on("g_klld", args -> {
            JSONObject obj = (JSONObject) args[0];
            activity.runOnUiThread(() -> dv_live_guests_ctrl.live_guest_inst_killed(obj.optString("inst_id")));
        });
        // Each guest slot holds at most one tile tagged 100, the mini audience player. That tile
        // receives the action and the guest index and adjusts its audio-only layer.
        mSocket.on("brd_uact_mini", args -> {
            JSONObject obj = (JSONObject) args[0];
            activity.runOnUiThread(() -> {
                for (ViewGroup slot : new ViewGroup[]{dv_live_guests_ctrl.dv_guest_1, dv_live_guests_ctrl.dv_guest_2}) {
                    View tile = slot.findViewWithTag(100);
                    if (tile != null) ((Mini_AudienceViewController) tile).add_remove_audio_only_layer(obj.optString("uact"), obj.optString("gst_indx"));
                }
            });
        });
    }
    //end region

    public void show_a_comment(String sender, String text, String uuid, int isb, String origin) {
        // isb 0 is an ordinary comment appended to the scrolling list. Any other value is a bullet
        // message that animates across the bullet area and then removes itself. Comments with
        // origin "s" get a different text colour; send_message always sends origin "c".
        if (isb == 0) {
            View comment_view = LayoutInflater.from(activity).inflate(R.layout.comment_layout, dv_comments_host, false);
            TextView txt_comment_label = comment_view.findViewById(R.id.txt_comment_label);
            txt_comment_label.setText(sender + ": " + text);
            if (origin.equalsIgnoreCase("s")) txt_comment_label.setTextColor(getResources().getColor(R.color.mjahul_top_bg_color));
            SimpleDraweeView img_sender_thumb = comment_view.findViewById(R.id.img_sender_thumb);
            img_sender_thumb.setImageURI(Uri.parse(bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + uuid + "/thumb.png"));
            img_sender_thumb.setOnClickListener(view -> {
                Intent i = new Intent(activity, user_profile_popup_Activity.class);
                i.putExtra("uuid", uuid);
                i.putExtra("r_inst", cur_room);
                activity.startActivity(i);
            });
            dv_comments_host.addView(comment_view);
            // Posted so the scroll runs after the new comment has been laid out; scrolling at once
            // would stop short of it.
            dv_comment_scroller.post(() -> dv_comment_scroller.fullScroll(View.FOCUS_DOWN));
        } else {
            View bullet_view = LayoutInflater.from(activity).inflate(R.layout.bullet_message_layout, dv_bullet_messages_area, false);
            ((TextView) bullet_view.findViewById(R.id.txt_bullet_message_sender_name)).setText(sender);
            ((TextView) bullet_view.findViewById(R.id.txt_bullet_message_content)).setText(text);
            ((CircularImageView) bullet_view.findViewById(R.id.img_bullet_message_sender_profile_pic))
                    .download_image_from(bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + uuid + "/sav.png");
            dv_bullet_messages_area.addView(bullet_view);
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.bullet_message);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The removal is posted out of the animation callback, so the bullet view is
                    // removed on a later pass of the main loop.
                    dv_bullet_messages_area.post(() -> dv_bullet_messages_area.removeView(bullet_view));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            bullet_view.startAnimation(animation);
        }
    }

    /**
     * Empty text is ignored. Without a nickname, the nickname popup opens and the typed text stays
     * in the field. A bullet message costs 50 diamonds: a balance of 120 drops to 70 before the
     * emit, while a balance of 30 opens the recharger saying 50 are needed, and nothing is sent.
     */
    public void send_message() {
        String text = txt_audience_interaction_chat.getText().toString();
        if (text.equalsIgnoreCase("")) return;
        if (helper_functions.get_my_nickname(context).equalsIgnoreCase("")) {
            Intent i = new Intent(activity, popup_pre_broadcasting_userinfo.class);
            i.putExtra("b_source", "audience_comment");
            activity.startActivity(i);
            return;
        }
        String is_bullet = btn_chat_once_floating_msg.getTag().toString();
        if (is_bullet.equalsIgnoreCase("1")) {
            if (helper_functions.get_my_diamonds_balance(context) < 50) {
                open_the_recharger(R.string.str_missing_balance_to_send_bullet, 50);
                return;
            }
            helper_functions.set_my_diamonds_balance(context, helper_functions.get_my_diamonds_balance(context) - 50);
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("roomKey", cur_room.room_uid);
            obj.put("text", text);
            obj.put("sender", helper_functions.get_my_nickname(context));
            obj.put("uuid", helper_functions.get_current_uid(context));
            obj.put("inst_id", cur_room.autocoding);
            // The tag string "0" or "1" becomes the integer isb that show_a_comment checks on
            // every receiver.
            obj.put("isb", Integer.valueOf(is_bullet));
            obj.put("origin", "c");
            mSocket.emit("comment", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // After sending, the field is cleared, the bullet flag and icon go back to "0", and the
        // keyboard is hidden.
        txt_audience_interaction_chat.setText("");
        btn_chat_once_floating_msg.setImageResource(R.mipmap.chat_side_grey_bullet);
        btn_chat_once_floating_msg.setTag("0");
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txt_audience_interaction_chat.getWindowToken(), 0);
    }

    /**
     * Clears any earlier gift selection and inflates a fresh selector into the host's gift
     * overlay. The grid has 8 columns on a tablet and 4 otherwise; the gift list is refreshed on a
     * worker thread before the adapter is set on the UI thread.
     */
    private void load_gifts() {
        Gift.selected_gift = null;
        View gift_selector = LayoutInflater.from(activity).inflate(R.layout.gift_selector_layout, dv_gift_selection_overlay, false);
        dv_gift_selection_overlay.addView(gift_selector);
        lbl_my_diamonds_balance = gift_selector.findViewById(R.id.lbl_my_diamonds_balance);
        lbl_my_diamonds_balance.setText(String.valueOf(helper_functions.get_my_diamonds_balance(context)));
        cmb_gifts_count = gift_selector.findViewById(R.id.cmb_gifts_count);
        gift_selector.findViewById(R.id.dv_gift_chooser_bottom_balance).setOnClickListener(view -> {
            Intent intent = new Intent(activity, activity_recharge_coins_diamonds.class);
            intent.putExtra("ref_source", "audience_act");
            activity.startActivity(intent);
        });
        gift_selector.findViewById(R.id.btn_send_gift_to_room).setOnClickListener(view -> send_the_selected_gift());
        RecyclerView grd_gift_selection = gift_selector.findViewById(R.id.grd_gift_selection);
        grd_gift_selection.setLayoutManager(new GridLayoutManager(activity, helper_functions.isTablet(activity) ? 8 : 4));
        new Thread(() -> {
            Gift.refresh_gifts(context);
            activity.runOnUiThread(() -> grd_gift_selection.setAdapter(new gift_selection_adapter(Gift.getGifts_list())));
        }).start();
    }

    /**
     * The cost is the gift's raw price times the chosen count; a price of 10 with count 5 costs
     * 50. With a balance of 40, the recharger opens asking for 50 and nothing is sent. Otherwise
     * the picker is hidden, the gift is emitted, and the local balance and its label drop by 50.
     */
    public void send_the_selected_gift() {
        if (Gift.selected_gift == null) {
            new MaterialDialog.Builder(activity).theme(Theme.LIGHT)
                    .title(activity.getString(R.string.str_gifts))
                    .content(activity.getString(R.string.str_no_gift_selected))
                    .positiveText(activity.getString(R.string.str_ok))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        }
                    })
                    .show();
            return;
        }
        // The spinner's items must be numeric strings; the selected text is parsed as the gift
        // count.
        int selected_count = Integer.parseInt(cmb_gifts_count.getSelectedItem().toString());
        int gift_t_cost = Integer.parseInt(Gift.selected_gift.g_raw_price) * selected_count;
        if (helper_functions.get_my_diamonds_balance(context) < gift_t_cost) {
            open_the_recharger(R.string.str_missing_balance_to_send_gifts, gift_t_cost);
            return;
        }
        dv_gift_selection_overlay.setVisibility(GONE);
        try {
            JSONObject obj = new JSONObject();
            obj.put("roomKey", cur_room.room_uid);
            obj.put("senderId", helper_functions.get_current_uid(context));
            obj.put("giftId", Gift.selected_gift.autocoding);
            obj.put("sender_name", helper_functions.get_my_nickname(context));
            obj.put("giftCount", selected_count);
            obj.put("inst_id", cur_room.autocoding);
            // Receivers load this link by prefixing the pixel CDN address, as in the gift handler
            // above.
            obj.put("gift_d_link", Gift.selected_gift.d_link + Gift.selected_gift.g_name);
            mSocket.emit("gift", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        helper_functions.set_my_diamonds_balance(context, helper_functions.get_my_diamonds_balance(context) - gift_t_cost);
        lbl_my_diamonds_balance.setText(String.valueOf(helper_functions.get_my_diamonds_balance(context)));
    }

    /**
     * The message text is read from string resources, and every "xxx" in it is replaced by the
     * needed amount before the popup opens.
     */
    private void open_the_recharger(int str_details, int needed) {
        Intent i = new Intent(activity, popup_recharge_coins_diamonds_confirmation.class);
        i.putExtra("ref_source", "audience_act");
        i.putExtra("popup_details", activity.getString(str_details).replace("xxx", String.valueOf(needed)));
        activity.startActivity(i);
    }

    /**
     * Each call starts a new thread for the server read. It runs at init_gui, after every incoming
     * gift and on refersh_room_bal.
     */
    public void refresh_room_balance() {
        new Thread(() -> {
            int room_balance = helper_functions.get_room_coins_balance_from_server(context, cur_room.autocoding);
            activity.runOnUiThread(() -> lbl_room_balance.setText(String.valueOf(room_balance)));
        }).start();
    }

    /**
     * The server call's return value is ignored; the label then shows the locally stored balance.
     * On the host's display the gift picker is never built, so the label is null and the null
     * check skips it.
     */
    public void refresh_my_diamonds_balance() {
        new Thread(() -> {
            helper_functions.get_my_diamonds_balance_from_server(context);
            activity.runOnUiThread(() -> {
                if (lbl_my_diamonds_balance != null)
                    lbl_my_diamonds_balance.setText(String.valueOf(helper_functions.get_my_diamonds_balance(context)));
            });
        }).start();
    }

    /**
     * Stops every guest tile of the room: guest players stop, and my own guest broadcast ends.
     */
    public void kill_the_guest_area_objects() {
        // Tag 100 marks a guest's mini player, stopped with "c", and tag 101 marks my own mini
        // broadcaster, which is ended. Both slots are checked for both kinds.
        for (ViewGroup slot : new ViewGroup[]{dv_live_guests_ctrl.dv_guest_1, dv_live_guests_ctrl.dv_guest_2}) {
            View player = slot.findViewWithTag(100);
            if (player != null) ((Mini_AudienceViewController) player).kill_the_mini_player("c");
            View broadcaster = slot.findViewWithTag(101);
            if (broadcaster != null) ((Mini_BroadcasterViewController) broadcaster).kill_the_mini_broadcaster();
        }
    }

    public void show_live_guest_redeemed_notification() {
        Toast.makeText(activity, activity.getString(R.string.str_live_guest_redeemed), Toast.LENGTH_LONG).show();
        // The redemption changed my diamonds, so the stored balance is refetched from the server.
        refresh_my_diamonds_balance();
    }

    public void onKeyBoardVisibilityChanged(boolean visible, int keyBoardHeight) {
        // The keyboard listener can fire before init_gui binds the chat views; the null check
        // ignores those calls.
        if (txt_audience_interaction_chat == null) return;
        if (visible) {
            dv_interaction.setVisibility(GONE);
            dv_bottom_chat_area.setVisibility(VISIBLE);
        } else {
            txt_audience_interaction_chat.clearFocus();
            dv_bottom_chat_area.setVisibility(GONE);
            dv_interaction.setVisibility(VISIBLE);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dv_bottom_chat_area.getLayoutParams();
        // Lifts the chat bar above the keyboard by its height. A difference of 820 px gives a
        // bottom margin of 820, and hiding the keyboard resets it to 0.
        params.setMargins(0, 0, 0, visible ? keyBoardHeight : 0);
        dv_bottom_chat_area.setLayoutParams(params);
    }
}
