package com.bradetro.vibolive_1.models;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.ui_extensions.CircularImageView;

import java.util.ArrayList;

import org.json.JSONObject;

public class Room_Gift {

    //the gift unique id
    public String senderId;
    public String giftId;
    public String giftCount;

    //sender username incase we wnat to show the sender name
    public String sender_name;

    //handler and runnable based on it we will remove the gift from the screen in 5 seconds
    Handler removing_handler;
    Room_Gift this_instance;



    //a hint to know where keep the reference of the generated view
    public View generated_view;

    //the gift picture and the combo count on the generated view
    public ImageView generated_view_image;
    public TextView text_gift_count;

    //the link of the gift items
    public String gift_d_link;

    Activity source_activity;

    //an arrayslist used to store the current gifts the user has
    //if the combo reached the handler time out then the gift will be removed
    public static ArrayList<Room_Gift> latestgifts;


    //this get the current same gift user has
    public static Room_Gift get(Room_Gift g) {
        for (int i = 0;i <= latestgifts.size()-1;i++) {
            if (latestgifts.get(i).giftId.equalsIgnoreCase(g.giftId) && latestgifts.get(i).senderId.equalsIgnoreCase(g.senderId)) {
                return latestgifts.get(i);
            }
        }
        return null;
    }

    public Room_Gift(JSONObject o,Activity s_act) {
         if (latestgifts == null) {
             latestgifts = new ArrayList<>();
         }
         this.senderId = o.optString("senderId");
         this.giftId   = o.optString("giftId");
         this.giftCount = o.optString("giftCount");
         this.sender_name = o.optString("sender_name");
         this.gift_d_link = o.optString("gift_d_link");

         source_activity = s_act;
         this_instance   = this;

        source_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removing_handler = new Handler();
            }
        });

    }

    /**
     * Builds the gift card in the activity's gifts container and plays its entry animation. The
     * card leaves 5 seconds later unless repeat_gift extends it. Must run on the UI thread.
     */
    public void show_a_view() {
        View g_view = LayoutInflater.from(source_activity).inflate(R.layout.gift_layout, null, false);
        ((TextView) g_view.findViewById(R.id.txt_gift_sender_name)).setText(sender_name);
        ((TextView) g_view.findViewById(R.id.txt_gift_sent_a_gift)).setText(source_activity.getString(R.string.str_sent));
        ((CircularImageView) g_view.findViewById(R.id.img_gift_sender_profile_pic))
                .download_image_from(bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + senderId + "/sav.png");
        generated_view_image = g_view.findViewById(R.id.img_gift_received);
        text_gift_count = g_view.findViewById(R.id.txt_combo);
        ((ViewGroup) source_activity.findViewById(R.id.dv_gifts_container)).addView(g_view);
        generated_view = g_view;
        g_view.startAnimation(AnimationUtils.loadAnimation(source_activity, R.anim.gift_come_in_out));
        gift_added();
    }

    public void gift_added() {
        removing_handler.postDelayed(removing_runnable,5000);
    }

    //the runnable to remove the gift from the screen
    Runnable removing_runnable = new Runnable() {
        @Override
        public void run() {
            if (source_activity != null) {
                source_activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                       if (generated_view != null) {
                           ViewGroup g_parent = (ViewGroup)generated_view.getParent();
                           if (g_parent != null) {
                               g_parent.removeView(generated_view);
                               latestgifts.remove(this_instance);
                           }
                       }
                    }
                });
            }
        }
    };

    public void repeat_gift(int repeat_count) {

        this_instance = this;

        if (this.removing_handler != null) {
            removing_handler.removeCallbacks(removing_runnable);
        }

        final TextView txt_combo = generated_view.findViewById(R.id.txt_combo);

        int old_number = Integer.parseInt(txt_combo.getText().toString().toLowerCase().replace("x".toLowerCase(),""));
        final int new_number = (old_number + repeat_count);

        if (repeat_count == 1) {
            source_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                        txt_combo.setText("X" + new_number);
                            //start the animation of the + 1
                    Animation gift_c = AnimationUtils.loadAnimation(source_activity, R.anim.git_combo_received);
                gift_c.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    txt_combo.startAnimation(gift_c);

                }
            });
        }else {
            source_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    txt_combo.setText("X" + new_number);
                    //start the animation of the big combo
                    Animation gift_c = AnimationUtils.loadAnimation(source_activity, R.anim.git_big_combo_received);
                    gift_c.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    txt_combo.startAnimation(gift_c);

                }
            });
        }


        this.removing_handler.postDelayed(removing_runnable,5000);

    }
}
