/*
 * Shows one live room in the browser grid and decides what a tap on it does. bind fills in the
 * title, cover, paid badge, viewer count and country flag and name. It also attaches a click
 * handler that fetches the room again on a background thread, then returns to the UI thread to
 * choose an outcome. The outcome is a pay confirmation, a recharge prompt, an administration
 * notice, or going straight to AudienceActivity. Which one depends on the refreshed room's unlock
 * price, its autocoding value, whether this user unlocked it before, and the user's diamond
 * balance.
 */
package com.bradetro.vibolive_1.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.models.Live_Room;
import com.bradetro.vibolive_1.models.bc_end_point;
import com.bradetro.vibolive_1.ui.AudienceActivity;
import com.bradetro.vibolive_1.ui.popup_recharge_coins_diamonds_confirmation;
import com.bradetro.vibolive_1.ui_extensions.CircularImageView;

import java.util.Locale;

public class room_instances_browser_view_holder extends RecyclerView.ViewHolder {

    TextView lbl_room_session_title, lbl_room_instance_viewers_count, lbl_room_session_country;
    RelativeLayout dv_room_info_container;
    CircularImageView img_room_session_flag;
    SimpleDraweeView img_room_inst_cover;
    TextView lbl_room_inst_distance;
    RelativeLayout dv_user_live_status;
    ImageView img_room_is_paid;
    /**
     * Needed for runOnUiThread and as the owner of the dialogs and screens started from a tap; the
     * adapter passes its own activity to every holder.
     */
    public Activity activity;

    public room_instances_browser_view_holder(View itemView, Activity activity) {
        super(itemView);

        // Get all the views for the list item
        lbl_room_session_title = itemView.findViewById(R.id.lbl_room_session_title);
        lbl_room_instance_viewers_count = itemView.findViewById(R.id.lbl_room_instance_viewers_count);
        lbl_room_session_country = itemView.findViewById(R.id.lbl_room_session_country);
        dv_room_info_container = itemView.findViewById(R.id.dv_room_info_container);
        // Despite the id, this view receives the country flag drawable in bind.
        img_room_session_flag = itemView.findViewById(R.id.img_room_session_coins_icon);
        img_room_inst_cover = itemView.findViewById(R.id.img_room_inst_cover);
        lbl_room_inst_distance = itemView.findViewById(R.id.lbl_room_inst_distance);
        dv_user_live_status = itemView.findViewById(R.id.dv_user_live_status);
        img_room_is_paid = itemView.findViewById(R.id.img_room_is_paid);
        this.activity = activity;
    }

    public void bind(Live_Room room) {
        // A null room comes from a loading entry in the adapter's list; the views are then left
        // untouched and no click handler is attached.
        if (room != null) {
            final Context context = lbl_room_session_title.getContext();
            lbl_room_session_title.setText(room.room_title);

            // The cover address is the CDN base, then /ml_cdn/, the room uuid and tl.png; a uuid
            // of abc gives <base>/ml_cdn/abc/tl.png.
            final String temp_img_link = bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + room.uuid + "/" + "tl.png";

            Uri th_img_uri = Uri.parse(temp_img_link);
            img_room_inst_cover.setImageURI(th_img_uri);
            // Any positive unlock amount shows the paid badge; zero or less hides it and frees its
            // space (GONE).
            if (room.r_inst_amnt_to_unlock > 0) {
                img_room_is_paid.setVisibility(View.VISIBLE);
            } else {
                img_room_is_paid.setVisibility(View.GONE);
            }
            lbl_room_instance_viewers_count.setText(room.r_inst_viewers_c);



            // The lowercased country code is used as a drawable name, so a code of FR looks up
            // R.drawable.fr. getIdentifier returns 0 when no drawable has that name.
            int temp_drawable_id = img_room_session_flag.getContext().getResources().getIdentifier(room.r_inst_country.toLowerCase(), "drawable", context.getPackageName());


            img_room_session_flag.setImageResource(temp_drawable_id);

            // A Locale with only a country set yields that country's name in the device's default
            // language; for a code it cannot name, getDisplayCountry returns the code itself.
            Locale locale = new Locale("", room.r_inst_country);
            String country_name = locale.getDisplayCountry();

            lbl_room_session_country.setText(country_name);

            dv_room_info_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The room is fetched again by its autocoding on a new thread, and the
                    // earlier-unlock check runs there too, so the decision uses current values
                    // rather than the row's bound copy.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                final Live_Room live_room_received = Live_Room.get_room_by_id(context, room.autocoding, false);
                                final boolean unlocked_before = live_room_received.unlocked_by_me(context);
                                // Dialogs and startActivity have to run on the UI thread, so the
                                // decision is posted back through the activity.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The paid path needs three things: a positive price, an
                                        // autocoding other than "0", and no earlier unlock by this
                                        // user. A room already unlocked falls through to the else
                                        // branch and is joined without paying.
                                        if (live_room_received.r_inst_amnt_to_unlock > 0 && !live_room_received.autocoding.equalsIgnoreCase("0") && !unlocked_before) { //which means that amount to join is bigger than zero


                                            int cur_d_balance = helper_functions.get_my_diamonds_balance(activity);

                                            // A balance equal to the price is enough: with a price
                                            // of 50, a balance of 50 asks for confirmation and a
                                            // balance of 49 opens the recharge prompt.
                                            if (cur_d_balance >= live_room_received.r_inst_amnt_to_unlock) {
                                                // The xxx placeholder in the string resource is
                                                // replaced by the price, so 50 appears in the dialog
                                                // text.
                                                String titleWithReplacements = context.getString(R.string.str_joining_a_paid_room_confirmation_body).replace("xxx", String.valueOf(live_room_received.r_inst_amnt_to_unlock));
                                                new MaterialDialog.Builder(activity)
                                                        .theme(com.afollestad.materialdialogs.Theme.LIGHT)
                                                        .title(context.getString(R.string.str_joining_a_paid_room_confirmation_title)) // title of popup
                                                        .content(titleWithReplacements)
                                                        .positiveText(context.getString(R.string.str_yes))
                                                        .negativeText(context.getString(R.string.str_no))
                                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                            @Override
                                                            public void onClick(@NonNull MaterialDialog dialogue, @NonNull DialogAction which) {
                                                                // Payment and joining happen only after the user
                                                                // taps yes; tapping no just closes the dialog.
                                                                confirm_joining_a_paid_room(activity, live_room_received);
                                                            }
                                                        })
                                                        .show();


                                            } else {
                                                String ask_to_recharge_diamonds = context.getString(R.string.str_missing_balance_to_join__room).replace("xxx", String.valueOf(live_room_received.r_inst_amnt_to_unlock));

                                                // The prompt text, with the price already
                                                // substituted, travels as the popup_details extra.
                                                Intent in_room__ifu_d = new Intent(activity, popup_recharge_coins_diamonds_confirmation.class);
                                                in_room__ifu_d.putExtra("ref_source", "pre_live_call_act");
                                                in_room__ifu_d.putExtra("popup_details", ask_to_recharge_diamonds);
                                                activity.startActivity(in_room__ifu_d);

                                            }


                                        } else {


                                            // An autocoding of "0" lands here whether or not the
                                            // room is priced, and it only shows an administration
                                            // notice instead of joining.
                                            if (live_room_received.autocoding.equalsIgnoreCase("0")) {
                                                new MaterialDialog.Builder(activity)
                                                        .theme(com.afollestad.materialdialogs.Theme.LIGHT)
                                                        .title(activity.getString(R.string.str_administration_message))
                                                        .content(activity.getString(R.string.str_administration_message_jr_details))
                                                        .positiveText(activity.getString(R.string.str_ok))
                                                        .show();
                                            } else {
                                                join_the_room(activity, live_room_received);
                                            }

                                        }


                                    }
                                });
                            } catch (Exception ex) {
                                // This try covers the fetch, the unlock check and the posting; a
                                // failure there is printed and the tap has no visible effect.
                                // Anything thrown inside the posted runnable is outside this
                                // handler.
                                ex.printStackTrace();
                            }

                        }
                    });

                    t.start();


                }
            });


            // Every bound room shows the live status badge.
            dv_user_live_status.setVisibility(View.VISIBLE);

        }


    }

    /**
     * Opens AudienceActivity with the room as an extra; putExtra accepts it only because Live_Room
     * is Serializable or Parcelable. FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity
     * start it.
     */
    public void join_the_room(Context ctx, Live_Room room) {
        Intent in_wbo = new Intent(ctx, AudienceActivity.class); //watch broadcast options
        in_wbo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle linkBundle = new Bundle();
        in_wbo.putExtra("cur_room", room); //watch broadcast options
        in_wbo.putExtras(linkBundle);
        ctx.startActivity(in_wbo);
    }

    /**
     * Reached from the pay confirmation; it passes the same context and room to the static method
     * on live_feeds_view_holder.
     */
    public void confirm_joining_a_paid_room(Context ctx, Live_Room room) {

        // the server takes the diamonds (see live_feeds_view_holder)
        live_feeds_view_holder.confirm_joining_a_paid_room(ctx, room);

    }
}
