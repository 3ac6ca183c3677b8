/*
 * Holds one room tile of the live feed, plus the static flow that opens a room. bind fills the
 * tile from a Live_Room and sets a click handler that ignores quick repeat taps, checks the
 * network type, updates MainActivity's status icon and calls open_room with the room's autocoding.
 * open_room fetches the room on a worker thread, then on MainActivity's UI thread asks before a
 * paid join, opens the recharge popup, shows an administration message, or joins right away.
 * confirm_joining_a_paid_room unlocks the room off the main thread, lowers the locally stored
 * diamond balance and calls join_the_room, which starts AudienceActivity with the room.
 */
package com.bradetro.vibolive_1.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tapadoo.alerter.Alerter;
import com.bradetro.vibolive_1.GlobalVars;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.models.Live_Room;
import com.bradetro.vibolive_1.models.bc_end_point;
import com.bradetro.vibolive_1.ui.AudienceActivity;
import com.bradetro.vibolive_1.ui.MainActivity;
import com.bradetro.vibolive_1.ui.popup_recharge_coins_diamonds_confirmation;
import com.bradetro.vibolive_1.ui_extensions.CircularImageView;

import java.util.Locale;

public class live_feeds_view_holder extends RecyclerView.ViewHolder {

    TextView lbl_room_session_title;
    TextView lbl_room_instance_viewers_count;
    TextView lbl_room_session_country;
    RelativeLayout dv_room_info_container;
    CircularImageView img_room_session_flag;
    SimpleDraweeView img_room_inst_cover;
    TextView lbl_room_inst_distance;
    ImageView img_room_is_paid;

    /**
     * Kept per holder, so because holders are recycled the tap delay applies to the view rather
     * than to a given room.
     */
    long mLastClickTime;

    public live_feeds_view_holder(View itemView) {
        super(itemView);

        lbl_room_session_title = itemView.findViewById(R.id.lbl_room_session_title);
        lbl_room_instance_viewers_count = itemView.findViewById(R.id.lbl_room_instance_viewers_count);
        lbl_room_session_country = itemView.findViewById(R.id.lbl_room_session_country);
        dv_room_info_container = itemView.findViewById(R.id.dv_room_info_container);
        img_room_session_flag = itemView.findViewById(R.id.img_room_session_coins_icon);
        img_room_inst_cover = itemView.findViewById(R.id.img_room_inst_cover);
        lbl_room_inst_distance = itemView.findViewById(R.id.lbl_room_inst_distance);
        img_room_is_paid = itemView.findViewById(R.id.img_room_is_paid);
    }

    public void bind(final Live_Room room)
    {
        // A null room marks a progress slot, which has nothing to bind.
        if(room == null) {
            return;
        }

        final Context context = lbl_room_session_title.getContext();

        lbl_room_session_title.setText(room.room_title);

        // For example, uuid "u1" gives <cdn server>/ml_cdn/u1/tl.png; the caches are not cleared
        // here, so Fresco may show a cached cover.
        Uri uri = Uri.parse(bc_end_point.end_p_pix_cdn_server +"/ml_cdn/"+room.uuid+"/tl.png");

        img_room_inst_cover.setImageURI(uri);

        // Any positive unlock amount shows the paid badge; zero or less hides it.
        if(room.r_inst_amnt_to_unlock > 0) {
            img_room_is_paid.setVisibility(View.VISIBLE);
        }
        else {
            img_room_is_paid.setVisibility(View.GONE);
        }

        lbl_room_instance_viewers_count.setText(room.r_inst_viewers_c);

        // Looks up a drawable named after the lowercased country code, so "US" looks for "us";
        // getIdentifier returns 0 when no such drawable exists.
        int id = img_room_session_flag.getContext().getResources().getIdentifier(room.r_inst_country.toLowerCase() , "drawable", context.getPackageName());
        img_room_session_flag.setImageResource(id);

        // A Locale with an empty language and just the country gives the country's name in the
        // device language, such as "DE" becoming "Germany" on an English device.
        Locale locale = new Locale("", room.r_inst_country);
        String countryName = locale.getDisplayCountry();

        lbl_room_session_country.setText(countryName);

        lbl_room_inst_distance.setText(room.r_inst_dist);

        dv_room_info_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignore repeated taps within 1.5 seconds
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1500) {
                    return;
                }

                // For example, taps at 10,000 ms and 11,200 ms are 1,200 ms apart, so the second
                // is ignored; a tap at 11,600 ms passes, since the delay is measured from the last
                // accepted tap.
                mLastClickTime = SystemClock.elapsedRealtime();

                // The current type is stored in GlobalVars and read back just below; "none" means
                // offline.
                GlobalVars.network_type = MainActivity.curInstance.nm.get_Current_Network_Type();

                // When offline, a red alert shows for 3 seconds and the room is not opened.
                if(GlobalVars.network_type.equalsIgnoreCase("none")) {

                    if(MainActivity.curInstance != null){
                        MainActivity.curInstance.img_internet_status.setImageResource(R.mipmap.net_no_net);
                    }

                    Alerter.create(MainActivity.curInstance)
                            .setIcon(R.mipmap.blocked_icon)
                            .setTitle(MainActivity.curInstance.getString(R.string.str_internet_connection_status))
                            .setText(MainActivity.curInstance.getString(R.string.str_make_sure_you_have_an_active_internet_connection))
                            .setBackgroundColorRes(R.color.google_red)
                            .setDuration(3000)
                            .show();

                    return;
                }

                if(MainActivity.curInstance != null){

                    // "mobile", "3g" and "4g" share the 4g icon; any other non-"none" value leaves
                    // the icon as it was but still opens the room.
                    if(GlobalVars.network_type.equalsIgnoreCase("mobile") || GlobalVars.network_type.equalsIgnoreCase("3g") ||  GlobalVars.network_type.equalsIgnoreCase("4g") ) {
                        MainActivity.curInstance.img_internet_status.setImageResource(R.mipmap.net_4g);
                    }

                    if(GlobalVars.network_type.equalsIgnoreCase("wifi")){
                        MainActivity.curInstance.img_internet_status.setImageResource(R.mipmap.net_wifi);
                    }
                }

                open_room(context, room.autocoding);

            }
        });
    }

    /**
     * Opens a room instance the way every room tile does: fetches it, then joins a free or already
     * unlocked room, asks before joining a paid one (or offers a recharge when the diamonds are
     * short), or tells that the room has ended. Also serves MainActivity's ddspid command.
     */
    public static void open_room(final Context context, final String r_inst_id) {
                // The room fetch and the unlocked_by_me check run on a new thread, and their
                // results go to MainActivity's UI thread for the dialogs. If either throws, the
                // trace is printed and the user sees nothing.
                Thread b = new Thread(() -> {
                    try
                    {
                        final Live_Room live_room_received = Live_Room.get_room_by_id(context,  r_inst_id, false);
                        final boolean unlocked_before = live_room_received.unlocked_by_me(context);

                        MainActivity.curInstance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Payment is asked only when the room has a price, its autocoding
                                // is not "0", and this user has not unlocked it before. For
                                // example, with a price of 50, a balance of 80 shows the confirm
                                // dialog and a balance of 30 opens the recharge popup.
                                if(live_room_received.r_inst_amnt_to_unlock > 0 && !live_room_received.autocoding.equalsIgnoreCase("0") && !unlocked_before) {

                                    if((helper_functions.get_my_diamonds_balance(context) >= live_room_received.r_inst_amnt_to_unlock)) {

                                        // "xxx" in the string is replaced with the price, such as
                                        // 50.
                                        String details = context.getString(R.string.str_joining_a_paid_room_confirmation_body).replace("xxx", String.valueOf(live_room_received.r_inst_amnt_to_unlock));

                                        new MaterialDialog.Builder(MainActivity.curInstance)
                                                .theme(Theme.LIGHT)
                                                .title(context.getString(R.string.str_joining_a_paid_room_confirmation_title))
                                                .content(details)
                                                .positiveText(context.getString(R.string.str_yes))
                                                .negativeText(context.getString(R.string.str_no))
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                                        confirm_joining_a_paid_room(context, live_room_received);

                                                    }
                                                }).show();

                                    }
                                    else {
                                        String details = context.getString(R.string.str_missing_balance_to_join__room).replace("xxx", String.valueOf(live_room_received.r_inst_amnt_to_unlock));
                                        Intent cIntent = new Intent(context, popup_recharge_coins_diamonds_confirmation.class);

                                        cIntent.putExtra("ref_source", "");
                                        cIntent.putExtra("popup_details", details);
                                        MainActivity.curInstance.startActivity(cIntent);
                                    }

                                }
                                else {

                                    // This branch covers free rooms, rooms already unlocked, and
                                    // autocoding "0". Only autocoding "0" gets the administration
                                    // message instead of joining.
                                    if(live_room_received.autocoding.equalsIgnoreCase("0")) {

                                        new MaterialDialog.Builder(MainActivity.curInstance)
                                                .theme(Theme.LIGHT)
                                                .title(MainActivity.curInstance.getString(R.string.str_administration_message))
                                                .content(MainActivity.curInstance.getString(R.string.str_administration_message_jr_details))
                                                .positiveText(MainActivity.curInstance.getString(R.string.str_ok))
                                                .show();
                                    }
                                    else {
                                        join_the_room(context, live_room_received);
                                    }

                                }

                        }});

                    } catch (Exception e) {
                        e.printStackTrace();
                    }});

                b.start();
    }

    public static void join_the_room(Context context, Live_Room live_room_received) {

        Intent cIntent = new Intent(context, AudienceActivity.class);
        // NEW_TASK is needed because context may be an application context rather than an
        // Activity.
        cIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle b = new Bundle();

        // The whole room object travels as an extra for AudienceActivity to read under "cur_room".
        cIntent.putExtra("cur_room", live_room_received);

        cIntent.putExtras(b);

        context.startActivity(cIntent);
    }

    /**
     * The server unlocks the room and takes the diamonds; a room this user has already unlocked is
     * joined without paying again. When the server refuses, the recharge popup opens.
     */
    public static void confirm_joining_a_paid_room(Context context, Live_Room live_room_received) {

        new Thread(() -> {
            final boolean paid_before = live_room_received.unlocked_by_me(context);
            // The room counts as unlocked if it was paid for before, or if the server's reply
            // equals "unlk_dn" plus the autocoding, ignoring case, such as "unlk_dnr42" for "r42".
            // The server is not called for a room already paid for.
            final boolean unlocked = paid_before || helper_functions.unlock_a_paid_room_instance(context, live_room_received.autocoding).equalsIgnoreCase("unlk_dn" + live_room_received.autocoding);

            // The result is handled on the main looper because it starts activities.
            new Handler(Looper.getMainLooper()).post(() -> {
                // A refused unlock opens the recharge popup and does not join.
                if (!unlocked) {
                    String details = context.getString(R.string.str_missing_balance_to_join__room).replace("xxx", String.valueOf(live_room_received.r_inst_amnt_to_unlock));
                    Intent cIntent = new Intent(context, popup_recharge_coins_diamonds_confirmation.class);
                    cIntent.putExtra("ref_source", "");
                    cIntent.putExtra("popup_details", details);
                    context.startActivity(cIntent);
                    return;
                }
                if (!paid_before) {
                    // The local balance is lowered only when the room was paid for just now, for
                    // example from 80 to 30 for a price of 50; a room unlocked earlier is not
                    // charged again.
                    helper_functions.set_my_diamonds_balance(context, helper_functions.get_my_diamonds_balance(context)  + (-live_room_received.r_inst_amnt_to_unlock));
                }
                join_the_room(context, live_room_received);
            });
        }).start();

    }

}
