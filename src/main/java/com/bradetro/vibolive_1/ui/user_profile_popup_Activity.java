/*
 * Shows another user's profile as a full-screen popup and offers actions on that user: report,
 * prohibit, follow or unfollow, chat, join their live room or their random call. onCreate reads
 * the target id and the optional room from the intent, loads the avatar, then fetches the profile
 * and the follow state on two background threads that fill the views through runOnUiThread. The
 * fetched user, the source room and the shared spinner are kept in fields, so the click handlers
 * depend on that state. The chat, live and random-call handlers do nothing until the fetched user
 * is stored, and the follow button does nothing until the follow check has set its tag.
 */
package com.bradetro.vibolive_1.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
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
import com.bradetro.vibolive_1.Helpers.cache_helper;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.adapters.list_of_audience_joined_Adapter;
import com.bradetro.vibolive_1.models.Live_Room;
import com.bradetro.vibolive_1.models.Live_User;
import com.bradetro.vibolive_1.models.bc_end_point;
import com.bradetro.vibolive_1.ui.chat.activity_chat_screen;
import com.bradetro.vibolive_1.ui_extensions.CircularImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class user_profile_popup_Activity extends FragmentActivity {

    /**
     * Holds the most recently created instance of this popup; each onCreate overwrites it, so when
     * popups are stacked it points at the newest one.
     */
    public static  user_profile_popup_Activity cur_instance;
    /**
     * Id of the user being shown, read from the "uuid" extra. It is used to build the avatar URL,
     * fetch the profile, check the follow state, and send reports and prohibit requests.
     */
    public String usruid="";
    /**
     * Room this popup was opened from, or null when it was opened elsewhere. Its autocoding is
     * sent with reports and follows, with "0" sent when it is null. It also decides whether the
     * first prohibit option is offered.
     */
    public Live_Room r_inst = null;
    /**
     * Filled by the background fetch in onCreate and null until that fetch returns. The chat, live
     * and random-call handlers return early while it is null.
     */
    Live_User live_user_received;
    TextView txt_vibo_id,lbl_user_full_name,lbl_user_room_name,lbl_user_country_name ,
            lbl_likes_value ,lbl_coins_value,lbl_diamonds_value,
            lbl_user_level,lbl_user_horoscope,lbl_user_bio,
            lbl_follow_unfollow;


    ImageView btnclose,btn_report_the_user;

    CircularImageView img_profile_icon;
    ImageView img_user_gender,img_user_horoscope;
    RelativeLayout dv_ban_the_user_from_room,dv_follow_this_user;
    RelativeLayout dv_bottom_actions_container;
    ImageView img_follow_unfollow;
    /**
     * True only when the caller passes the "hide_the_actions_button" extra as true. It then hides
     * the bottom action bar and its splitter.
     */
    Boolean hide_the_actions_button = false;
    /**
     * One spinner shared by the profile load, the follow action and the report and prohibit calls.
     * It is dismissed from worker threads and also passed into the helper calls.
     */
    ProgressDialog progress ;
    /**
     * Container that push_to_list_of_audiences adds fan avatars to. It stays null until onCreate
     * finds it.
     */
    LinearLayout dv_user_fans;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, because Android rejects
        // window feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside the window does not close the popup. Only the close button, the
        // prohibit flow or leaving the activity ends it.
        this.setFinishOnTouchOutside(false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.user_profile_popup_activity_new);
        cur_instance = this;
        progress = new ProgressDialog(this);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setMessage(getString(R.string.wait_message));



        // The id is read before anything else so that the avatar URL and the background threads
        // below all use the same value.
        usruid = getIntent().getStringExtra("uuid");

        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // The room extra is read only when it is present, so r_inst stays null for callers
                // that send no room. Other code uses that null to mean "not opened from a room".
                if (getIntent().hasExtra("r_inst")) {
                    r_inst = (Live_Room) extras.getSerializable("r_inst");
                }
            }
        }


        if (getIntent().hasExtra("hide_the_actions_button")) {
            hide_the_actions_button = getIntent().getBooleanExtra("hide_the_actions_button",false);
        }


        dv_bottom_actions_container = findViewById(R.id.dv_bottom_actions_container);
        // When the actions are hidden, both the action bar and splitter4 are removed from the
        // layout with GONE, so they take no space.
        if (hide_the_actions_button)
        {
            dv_bottom_actions_container.setVisibility(View.GONE);
            RelativeLayout splitter4 = findViewById(R.id.splitter4);
            splitter4.setVisibility(View.GONE);
        }
        else
        {
            dv_bottom_actions_container.setVisibility(View.VISIBLE);
        }


        img_profile_icon = findViewById(R.id.img_profile_icon);
        // The avatar URL is the CDN base plus "/ml_cdn/", the id and "/tl.png". For example, the
        // id "abc" gives <cdn>/ml_cdn/abc/tl.png. The tap handler below builds the same URL.
        String img_url = bc_end_point.end_p_pix_cdn_server +"/ml_cdn/" +usruid +"/tl.png";
        // When cache_helper says this URL's cached image has expired, Glide loads it while
        // skipping both its memory and disk caches, and a fresh expiry date is then recorded.
        // Otherwise Glide's default caching is used. Both paths fall back to the profile_icon
        // mipmap on error.
        if (cache_helper.check_if_uiimage_expired(getApplicationContext(),img_url))
        {
            RequestOptions requestOptions = new RequestOptions()
                    .fitCenter()
                    .error(R.mipmap.profile_icon)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .priority(Priority.HIGH);

            Glide.with(getApplicationContext()).load(img_url)
                    .apply(requestOptions)
                    .into(img_profile_icon);

            cache_helper.set_expiry_date_for_uiimage(getApplicationContext(),img_url);
        }
        else
        {
            RequestOptions requestOptions = new RequestOptions()
                    .fitCenter()
                    .error(R.mipmap.profile_icon)
                    .priority(Priority.HIGH);

            Glide.with(getApplicationContext()).load(img_url)
                    .apply(requestOptions)
                    .into(img_profile_icon);

        }


        // Tapping the avatar opens the full-size image viewer for the same tl.png URL and passes
        // the avatar view along with it.
        img_profile_icon.setOnClickListener(v -> ImageViewerActivity.start(user_profile_popup_Activity.this,
                bc_end_point.end_p_pix_cdn_server +"/ml_cdn/" +usruid +"/tl.png",
                                                                                                        img_profile_icon));


        dv_user_fans = findViewById(R.id.dv_user_fans);


        txt_vibo_id = findViewById(R.id.txt_vibo_id);
        lbl_user_full_name = findViewById(R.id.lbl_user_full_name);

        lbl_user_room_name = findViewById(R.id.lbl_user_room_name);
        lbl_user_country_name = findViewById(R.id.lbl_user_country_name);


        img_user_gender = findViewById(R.id.img_user_gender);


        lbl_likes_value = findViewById(R.id.lbl_likes_value);
        lbl_coins_value = findViewById(R.id.lbl_coins_value);
        lbl_diamonds_value = findViewById(R.id.lbl_diamonds_value);


        lbl_user_level = findViewById(R.id.lbl_user_level);
        lbl_user_horoscope = findViewById(R.id.lbl_user_horoscope);
        img_user_horoscope = findViewById(R.id.img_user_horoscope);



        lbl_user_bio = findViewById(R.id.lbl_user_bio);

        btn_report_the_user = findViewById(R.id.btn_report_the_user);
        btnclose = findViewById(R.id.btn_close);




        dv_follow_this_user = findViewById(R.id.dv_follow_this_user);
        img_follow_unfollow = findViewById(R.id.img_follow_unfollow);
        lbl_follow_unfollow = findViewById(R.id.lbl_follow_unfollow);

        dv_ban_the_user_from_room = findViewById(R.id.dv_ban_the_user_from_room);


        // The message set just after the dialog was created is replaced here, so the spinner reads
        // "loading" during the profile fetch.
        progress.setMessage(getString(R.string.str_loading));
        progress.show();
        // The profile is fetched synchronously on this worker thread and the views are filled on
        // the UI thread afterwards. If the fetch throws, the exception is printed and the labels
        // keep their layout defaults.
        new Thread(() -> {
            try {

                live_user_received = Live_User.get_user_by_id(getApplicationContext(),usruid,true);

                progress.dismiss();
                runOnUiThread(() -> {


                    // Once loaded, the nickname label reads "<nickname string> : <name>". The
                    // unfollow flow later sends this whole label text as the user's name.
                    lbl_user_full_name.setText(getString(R.string.str_nickname) + " : " + live_user_received.user_full_name);
                    txt_vibo_id.setText("Vibo ID : " + live_user_received.autocoding);



                    lbl_user_room_name.setText(live_user_received.user_room_name);
                    lbl_user_country_name.setText(live_user_received.dev_country);

                    lbl_user_horoscope.setText(live_user_received.user_zod);


                    // The bio is set only when it is not empty, so an empty bio leaves the
                    // layout's default text. The text is parsed as HTML, so tags in the bio are
                    // rendered rather than shown.
                    if (!live_user_received.user_bio.equalsIgnoreCase(""))
                    {
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // FROM_HTML_MODE_LEGACY is the behaviour that was used for versions below android N
                            // we are using this flag to give a consistent behaviour
                            lbl_user_bio.setText(Html.fromHtml(live_user_received.user_bio, Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            lbl_user_bio.setText(Html.fromHtml(live_user_received.user_bio));
                        }
                    }



                    img_user_horoscope.setImageResource(helper_functions.get_horoscope(live_user_received.user_zod));


                    // A default gender icon is set first and is replaced only when the gender
                    // starts with "m" or "f", ignoring case. For example, "Male" gives male_sign,
                    // "FEMALE" gives female_sign, and any other value keeps fmale_sign.
                    img_user_gender.setImageResource(R.mipmap.fmale_sign);

                    if (live_user_received.user_gender.toLowerCase().startsWith("m"))
                    {
                        img_user_gender.setImageResource(R.mipmap.male_sign);
                    }
                    if (live_user_received.user_gender.toLowerCase().startsWith("f"))
                    {
                        img_user_gender.setImageResource(R.mipmap.female_sign);
                    }




                    // Likes, coins, diamonds and level are filled only when the statistics object
                    // is present. Otherwise those labels keep their layout values.
                    if (live_user_received.u_statistics != null)
                    {


                        lbl_likes_value.setText(live_user_received.u_statistics.u_lks_cnt);


                        lbl_coins_value.setText(live_user_received.u_statistics.u_cns_bal);

                        lbl_diamonds_value.setText(live_user_received.u_statistics.u_diam_bal);
                        lbl_user_level.setText(live_user_received.u_statistics.u_lvl);


                        // Each top-fan entry becomes a Live_User that has only its autocoding set.
                        // The loop runs from 0 to size-1 inclusive, so it covers every entry, and
                        // an empty list gives an empty row.
                        if (live_user_received.u_statistics.u_top_fans != null)
                        {
                            ArrayList<Live_User> list_live_users = new ArrayList<>();
                            for (int i = 0; i <= live_user_received.u_statistics.u_top_fans.size() -1; i++) {
                                Live_User ju = new Live_User();
                                ju.autocoding = live_user_received.u_statistics.u_top_fans.get(i);
                                list_live_users.add(ju);
                            }

                            RecyclerView  mRecyclerViewTopFans = findViewById(R.id.list_of_fans_recyclerView);
                            mRecyclerViewTopFans.setHasFixedSize(true);
                            // Inside this lambda, `this` is still the activity, because Java
                            // lambdas do not rebind it. That is why the layout manager and the
                            // adapter get the activity as their context.
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                            mRecyclerViewTopFans.setLayoutManager(linearLayoutManager);


                            list_of_audience_joined_Adapter mAdapter = new list_of_audience_joined_Adapter(this,
                                    user_profile_popup_Activity.this,list_live_users,null
                            );
                            mRecyclerViewTopFans.setAdapter(mAdapter);




                        }

                    }




                    TextView user_room_status = findViewById(R.id.lbl_user_room_status);

                    // A room id of "0" means the user has no live room. Any other value shows the
                    // "live" text and the coloured background. The live click handler applies the
                    // same "0" test before it opens the room.
                    if (!live_user_received.itm_r_inst_id.equalsIgnoreCase("0"))
                    {
                        user_room_status.setText(getString(R.string.str_live));
                        RelativeLayout dv_the_user_is_live_internal = findViewById(R.id.dv_the_user_is_live_internal);
                        dv_the_user_is_live_internal.setBackground(getResources().getDrawable(R.drawable.circular_view_vibo_color_bg));

                    }
                    else
                    {

                        user_room_status.setText(getString(R.string.str_not_live));
                        RelativeLayout dv_the_user_is_live_internal = findViewById(R.id.dv_the_user_is_live_internal);
                        dv_the_user_is_live_internal.setBackground(getResources().getDrawable(R.drawable.circular_view_grey_color_bg));

                    }



                    TextView user_random_call_status = findViewById(R.id.lbl_user_random_call_status);

                    // The random-call id follows the same rule as the room id above. A value of
                    // "0" shows "not available" with the grey background, and any other value
                    // shows "available" with the coloured background.
                    if (!live_user_received.itm_r_r_c_inst_id.equalsIgnoreCase("0"))
                    {
                        user_random_call_status.setText(getString(R.string.str_available));
                        RelativeLayout dv_the_user_is_on_random_call_internal = findViewById(R.id.dv_the_user_is_on_random_call_internal);
                        dv_the_user_is_on_random_call_internal.setBackground(getResources().getDrawable(R.drawable.circular_view_vibo_color_bg));

                    }
                    else
                    {

                        user_random_call_status.setText(getString(R.string.str_not_available));
                        RelativeLayout dv_the_user_is_on_random_call_internal = findViewById(R.id.dv_the_user_is_on_random_call_internal);
                        dv_the_user_is_on_random_call_internal.setBackground(getResources().getDrawable(R.drawable.circular_view_grey_color_bg));

                    }



                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ).start();


        // The custom font is applied on the UI thread right away, without waiting for the
        // background fetch. Only the name and room labels get it.
        Typeface myCustomfont = Typeface.createFromAsset(getAssets(), "fonts/Lato_Regular_0.ttf");
        lbl_user_full_name.setTypeface(myCustomfont);
        lbl_user_room_name.setTypeface(myCustomfont);







        // The report reasons are one string split on "~". With limit -1 the split keeps trailing
        // empty pieces, so each piece becomes a button. The tapped button's index is sent as the
        // reason. For example, "A~B~C" gives three buttons, and tapping B sends 1.
        btn_report_the_user.setOnClickListener(view -> {

            String str_report_a_user_title = getString(R.string.str_report_a_user_title);
            String str_report_a_user_reason = getString(R.string.str_report_a_user_reason);






            ActionSheet.createBuilder(
                    user_profile_popup_Activity.this,
                    getSupportFragmentManager())
                    .setCancelButtonTitle("Cancel")


                    .setOtherButtonTitles(str_report_a_user_reason.split("~", -1))
                    .setCancelableOnTouchOutside(true)
                    .setListener(_Report_the_user_Listener).show();

        });


        btnclose.setOnClickListener(view -> {
            finish();
        });

        // The prohibit options come from one "~"-separated string. The first option is offered
        // only when the popup was opened from the room the app says the user is currently in.
        dv_ban_the_user_from_room.setOnClickListener(view -> {


            String str_prohibit_user = getString(R.string.str_prohibit_user);
            String str_prohibit_user_options = getString(R.string.str_prohibit_user_options);

            // The list is copied into an ArrayList because the list from Arrays.asList has a fixed
            // size, and remove(0) on it would throw UnsupportedOperationException.
            List<String> items = new ArrayList<String>(Arrays.asList(str_prohibit_user_options.split("~", -1)));
            if (r_inst == null)
            {
                // not opened from a room: drop the first option
                items.remove(0);
            }
            else
            {
                // the first option is only offered inside the current room

                if (!r_inst.room_uid.equalsIgnoreCase(helper_functions.get_current_room_uid(user_profile_popup_Activity.this)))
                {
                    items.remove(0);

                }
            }

            String[] items_adjusted = items.toArray(new String[items.size()]);
            // The sheet's index counts from the first option shown; the server takes the full list's.
            prohibit_options_dropped = str_prohibit_user_options.split("~", -1).length - items.size();



            // Worked example: with options "A~B~C" and r_inst null, the sheet shows B and C and
            // prohibit_options_dropped is 1. Tapping C gives index 1, and the listener sends 1 + 1
            // = 2, which is C's position in the full list.
            ActionSheet.createBuilder(
                    user_profile_popup_Activity.this,
                    getSupportFragmentManager())
                    .setCancelButtonTitle("Cancel")


                    .setOtherButtonTitles(items_adjusted)
                    .setCancelableOnTouchOutside(true)
                    .setListener(_prohibit_the_user_Listener).show();

        });


        // The follow check runs off the UI thread. A result of "n" puts the button in follow mode
        // with tag "1", and "y" puts it in unfollow mode with tag "2". Any other result leaves the
        // tag null, so clicks on the button are ignored.
        new Thread(
                () -> {
                    try {


                        final String should_follow_this_room_owner =  helper_functions.check_if_am_already_following_this_room_owner(getApplicationContext(),"","",usruid);

                        runOnUiThread(() -> {




                                                        if (should_follow_this_room_owner.equalsIgnoreCase("n"))
                                                        {
                                                            lbl_follow_unfollow.setText(getString(R.string.str_follow));
                                                            img_follow_unfollow.setImageResource(R.mipmap.follow_icon_plus);
                                                            dv_follow_this_user.setTag("1");
                                                        }
                                                        if (should_follow_this_room_owner.equalsIgnoreCase("y"))
                                                        {
                                                            lbl_follow_unfollow.setText(getString(R.string.str_unfollow));
                                                            img_follow_unfollow.setImageResource(R.mipmap.close);
                                                            dv_follow_this_user.setTag("2");
                                                        }


                                                }
                                                );


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        ).start();


        dv_follow_this_user.setOnClickListener(view -> {

                                                    // A null tag means the follow check has not
                                                    // finished, or returned neither "y" nor "n". The
                                                    // click is dropped so that no follow or unfollow
                                                    // starts from an unknown state.
                                                    if ( dv_follow_this_user.getTag() == null)
                                                    {
                                                        return;
                                                    }


                                                    // In follow mode, the favourite call runs on a
                                                    // worker thread with source "uinfo" and the room
                                                    // autocoding, or "0" when there is no room. Only the
                                                    // results "ins" or "ali" switch the button to
                                                    // unfollow mode. Any other result leaves it in
                                                    // follow mode.
                                                    if ( dv_follow_this_user.getTag().toString().equalsIgnoreCase("1"))
                                                    {
                                                        progress.setMessage(getString(R.string.wait_message));
                                                        progress.show();
                                                        new Thread(
                                                                new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        try {



                                                                            final String is_follow_action_success = helper_functions.add_room_owner_to_my_favorite(user_profile_popup_Activity.this,"uinfo",r_inst == null ? "0" : r_inst.autocoding,usruid,progress);


                                                                            progress.dismiss();
                                                                            if (is_follow_action_success.equalsIgnoreCase("ins") || is_follow_action_success.equalsIgnoreCase("ali"))
                                                                            {
                                                                                runOnUiThread(
                                                                                        new Runnable() {
                                                                                            @Override
                                                                                            public void run() {
                                                                                                lbl_follow_unfollow.setText(getString(R.string.str_unfollow));
                                                                                                img_follow_unfollow.setImageResource(R.mipmap.close);
                                                                                                dv_follow_this_user.setTag("2");
                                                                                            }
                                                                                        }
                                                                                );
                                                                            }
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                }


                                                        ).start();


                                                    }


                                                    // The same click cannot reach this branch after the
                                                    // branch above. The tag changes to "2" only inside a
                                                    // runnable posted to the UI thread, and that
                                                    // runnable cannot run until this click handler has
                                                    // returned.
                                                    if ( dv_follow_this_user.getTag().toString().equalsIgnoreCase("2"))
                                                    {




                                                        // In unfollow mode, the separate unfollow screen is
                                                        // opened with the user's id, and the displayed name
                                                        // label is passed along. The button itself is reset
                                                        // to follow mode only through trigger_user_unfollow.
                                                        Intent intent = new Intent(user_profile_popup_Activity.this, My_Follow_View_Unfollow.class);

                                                        intent.putExtra("str_following_to_unfollow_autocoding","");
                                                        intent.putExtra("str_following_to_unfollow_uuid",usruid);
                                                        intent.putExtra("str_following_to_unfollow_name",lbl_user_full_name.getText().toString());
                                                        intent.putExtra("str_usr_id",usruid);

                                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        startActivity(intent);


                                                    }


                                                }
        );




        RelativeLayout dv_chat_with_user = findViewById(R.id.dv_chat_with_user);
        // Chat needs the fetched user, because the destination sent to the chat screen is the
        // user's autocoding, not the usruid extra.
        dv_chat_with_user.setOnClickListener(view -> {



            if (live_user_received == null)
                return;

            Intent intent = new Intent(user_profile_popup_Activity.this, activity_chat_screen.class);

            intent.putExtra("dest_uuid",live_user_received.autocoding);
            startActivity(intent);

        });



        RelativeLayout dv_the_user_is_live = findViewById(R.id.dv_the_user_is_live);
        // The room is fetched on a worker thread, and whether the current user has already
        // unlocked it is checked there too. Both results are then used on the UI thread to choose
        // between the paid flow, the administration message and a direct join.
        dv_the_user_is_live.setOnClickListener(view -> {

                                                        if (live_user_received == null)
                                                            return;

                                                        if (live_user_received.itm_r_inst_id.equalsIgnoreCase("0"))
                                                            return;

                                                        new Thread(

                                                                () -> {

                                                                        String room_id_to_check_is_open =  live_user_received.itm_r_inst_id;
                                                                        try {
                                                                            final Live_Room room_to_check_is_open = Live_Room.get_room_by_id(user_profile_popup_Activity.this,room_id_to_check_is_open,false);
                                                                            final boolean unlocked_before = room_to_check_is_open.unlocked_by_me(user_profile_popup_Activity.this);
                                                                            runOnUiThread(

                                                                                    () -> {



                                                                                            // A room counts as paid only when its unlock amount
                                                                                            // is above zero and it has not been unlocked before.
                                                                                            // For example, with an amount of 50 and a balance of
                                                                                            // 80 a confirmation dialog is shown. With a balance
                                                                                            // of 30 the recharge popup opens instead.
                                                                                            if (room_to_check_is_open.r_inst_amnt_to_unlock  > 0 && !unlocked_before)
                                                                                            {
                                                                                                // paid room

                                                                                                int my_coins_balancce = helper_functions.get_my_diamonds_balance(user_profile_popup_Activity.this);
                                                                                                if (my_coins_balancce >= room_to_check_is_open.r_inst_amnt_to_unlock)
                                                                                                {
                                                                                                    // do the paid sequence
                                                                                                    String str_msg_confirm = getString(R.string.str_joining_a_paid_room_confirmation_body);
                                                                                                    // The confirmation text has its "xxx" placeholder
                                                                                                    // replaced with the unlock amount, so 50 reads as
                                                                                                    // "50" in the dialog body. The recharge message
                                                                                                    // below uses the same substitution.
                                                                                                    str_msg_confirm = str_msg_confirm.replace("xxx",String.valueOf(room_to_check_is_open.r_inst_amnt_to_unlock));
                                                                                                    new MaterialDialog.Builder(user_profile_popup_Activity.this)
                                                                                                            .theme(Theme.LIGHT)
                                                                                                            .title(getString(R.string.str_joining_a_paid_room_confirmation_title))
                                                                                                            .content(str_msg_confirm)
                                                                                                            .positiveText(getString(R.string.str_yes))
                                                                                                            .negativeText(getString(R.string.str_no))
                                                                                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                                                                                @Override
                                                                                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                                                                                                    // Only the positive button deducts the amount and
                                                                                                                    // joins. Choosing "no" just closes the dialog, and
                                                                                                                    // the balance is unchanged.
                                                                                                                    confirm_joining_a_paid_room(user_profile_popup_Activity.this,room_to_check_is_open);

                                                                                                                }
                                                                                                            }).show();

                                                                                                }
                                                                                                else
                                                                                                {
                                                                                                    // show msg to recharge
                                                                                                    String str_missing_balance_to_join__room = getString(R.string.str_missing_balance_to_join__room);
                                                                                                    str_missing_balance_to_join__room = str_missing_balance_to_join__room.replace("xxx",String.valueOf(room_to_check_is_open.r_inst_amnt_to_unlock));
                                                                                                    Intent intent = new Intent(user_profile_popup_Activity.this, popup_recharge_coins_diamonds_confirmation.class);
                                                                                                    intent.putExtra("ref_source","");
                                                                                                    intent.putExtra("popup_details",str_missing_balance_to_join__room);

                                                                                                    startActivity(intent);
                                                                                                }

                                                                                            }
                                                                                            else
                                                                                            {

                                                                                                // A fetched room whose autocoding is "0" is treated
                                                                                                // as unavailable. An administration message is shown
                                                                                                // instead of joining.
                                                                                                if (room_to_check_is_open.autocoding.equalsIgnoreCase("0"))
                                                                                                {
                                                                                                    new MaterialDialog.Builder(user_profile_popup_Activity.this)
                                                                                                            .theme(Theme.LIGHT)
                                                                                                            .title(getString(R.string.str_administration_message))
                                                                                                            .content(getString(R.string.str_administration_message_jr_details))
                                                                                                            .positiveText(getString(R.string.str_ok)).show();
                                                                                                }
                                                                                                else
                                                                                                {
                                                                                                    join_the_room(user_profile_popup_Activity.this,room_to_check_is_open);
                                                                                                }

                                                                                            }




                                                                                    }
                                                                            );



                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }

                                                                }

                                                        ).start();



        });


        RelativeLayout dv_the_user_is_on_random_call = findViewById(R.id.dv_the_user_is_on_random_call);
        dv_the_user_is_on_random_call.setOnClickListener(view -> {

            if (live_user_received == null)
                return;

            if (live_user_received.itm_r_r_c_inst_id.equalsIgnoreCase("0"))
                return;

            new Thread(

                    () -> {

                        // This uses the random-call id, not the live room id, but the room is
                        // fetched the same way as in the live handler. There is no paid check on
                        // this path.
                        String room_id_to_check_is_open =  live_user_received.itm_r_r_c_inst_id;
                        try {
                            final Live_Room room_to_check_is_open = Live_Room.get_room_by_id(user_profile_popup_Activity.this,room_id_to_check_is_open,false);
                            runOnUiThread(
                                    () -> {

                                            // The checks are made in order: an unavailable room
                                            // shows the administration message, and an empty own
                                            // nickname sends the user to the pre-broadcast info
                                            // popup with source "dc". Only after both pass does
                                            // the call screen open, with an empty bundle.
                                            if (room_to_check_is_open.autocoding.equalsIgnoreCase("0")) {
                                                new MaterialDialog.Builder(user_profile_popup_Activity.this)
                                                        .theme(Theme.LIGHT)
                                                        .title(getString(R.string.str_administration_message))
                                                        .content(getString(R.string.str_administration_message_jr_details))
                                                        .positiveText(getString(R.string.str_ok)).show();
                                            } else if (helper_functions.get_my_nickname(getApplicationContext()).equalsIgnoreCase("")) {
                                                Intent intent = new Intent(user_profile_popup_Activity.this, popup_pre_broadcasting_userinfo.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.putExtra("b_source", "dc");

                                                startActivity(intent);
                                            } else {
                                                Intent intent = new Intent(user_profile_popup_Activity.this, pre_live_call_main.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                Bundle bundle = new Bundle();



                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                            }



                                    }
                            );



                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

            ).start();



        });


        if (usruid.equalsIgnoreCase(helper_functions.get_current_uid(this)))
        {
        }
    }


    /**
     * When a reason is tapped, its index, the user id and the room autocoding (or "0") are sent on
     * a worker thread. A toast confirms once the call returns. Cancelling the sheet does nothing.
     */
    ActionSheet.ActionSheetListener _Report_the_user_Listener = new ActionSheet.ActionSheetListener()
    {
        @Override
        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
        }

        @Override
        public void onOtherButtonClick(ActionSheet actionSheet, final int index) {
            {


                new Thread(

                        new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    helper_functions.send_a_report_to_srv(user_profile_popup_Activity.this,usruid,r_inst == null ? "0" : r_inst.autocoding,index,"user_profile_popup_activity",progress);
                                    progress.dismiss();
                                    runOnUiThread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(user_profile_popup_Activity.this, getString(R.string.str_report_send_toast), Toast.LENGTH_LONG).show();
                                                }
                                            }
                                    );

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                ).start();

            }
        }

    };



    /**
     * Holds how many leading prohibit options were hidden, which is 0 or 1. It is set each time
     * the prohibit sheet opens and added to the tapped index so the server gets the option's
     * position in the full list.
     */
    int prohibit_options_dropped = 0;
    /**
     * After a prohibit request has been sent, the popup closes itself and shows the same
     * confirmation toast that the report flow uses.
     */
    ActionSheet.ActionSheetListener _prohibit_the_user_Listener = new ActionSheet.ActionSheetListener()
    {
        @Override
        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
        }

        @Override
        public void onOtherButtonClick(ActionSheet actionSheet, final int index) {
            {


                new Thread(

                        new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    helper_functions.send_a_prohibit_req_to_srv(user_profile_popup_Activity.this,usruid,index + prohibit_options_dropped,"user_profile_popup_activity",progress);
                                    progress.dismiss();
                                    runOnUiThread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    finish();
                                                    Toast.makeText(user_profile_popup_Activity.this, getString(R.string.str_report_send_toast), Toast.LENGTH_LONG).show();
                                                }
                                            }
                                    );

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                ).start();

            }
        }

    };


    /**
     * Opens the audience screen for the given room, passing the room as the "cur_room" extra.
     * FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an activity. The added
     * bundle is empty, so it contributes no extras.
     */
    public  void join_the_room(Context context ,Live_Room to_room_instance)
    {
        Intent intent = new Intent(context, AudienceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();


        intent.putExtra("cur_room",to_room_instance);

        intent.putExtras(bundle);
        context.startActivity(intent);

    }
    /**
     * Deducts the unlock amount from the locally stored diamonds balance and then joins the room.
     * For example, a balance of 80 and an amount of 50 stores 30. The caller has already checked
     * that the balance covers the amount.
     */
    public  void confirm_joining_a_paid_room(Context context , Live_Room to_room_instance)
    {

        int current_balance = helper_functions.get_my_diamonds_balance(context);
        current_balance = current_balance + (-1 * to_room_instance.r_inst_amnt_to_unlock);
        helper_functions.set_my_diamonds_balance(context,current_balance);

        join_the_room(context,to_room_instance);

    }

    /**
     * Adds one circular fan avatar, loaded from the fan's sav.png, to dv_user_fans. It uses the
     * same expiry rule as the main avatar. It returns early when the container has not been found
     * yet, which is the case before onCreate runs.
     */
    public void push_to_list_of_audiences(final Live_User ju)
    {

        if (dv_user_fans == null)
            return;

        CircularImageView profile_pic = new CircularImageView(this);



        String img_url = bc_end_point.end_p_pix_cdn_server +"/ml_cdn/" +ju.autocoding +"/sav.png";
        if (cache_helper.check_if_uiimage_expired(this,img_url))
        {
            RequestOptions requestOptions = new RequestOptions()
                    .fitCenter()
                    .error(R.mipmap.profile_icon)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .priority(Priority.HIGH);

            Glide.with(this).load(img_url)
                    .apply(requestOptions)
                    .into(profile_pic);

            cache_helper.set_expiry_date_for_uiimage(this,img_url);
        }
        else {
            RequestOptions requestOptions = new RequestOptions()
                    .fitCenter()
                    .error(R.mipmap.profile_icon)
                    .priority(Priority.HIGH);

            Glide.with(this).load(img_url)
                    .apply(requestOptions)
                    .into(profile_pic);
        }

        // The avatar view is tagged with the fan's id so that the view can be matched back to that
        // fan.
        profile_pic.setTag(ju.autocoding);


        // The avatar gets a weight of 1, so avatars in the row share its width equally and fill
        // its height.
        profile_pic.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.MATCH_PARENT, 1f));
        // Tapping a fan opens a new instance of this popup for that fan, which stacks on top of
        // the current one.
        profile_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(user_profile_popup_Activity.this, user_profile_popup_Activity.class);
                intent.putExtra("uuid",ju.autocoding);
                startActivity(intent);

            }
        });
        dv_user_fans.addView(profile_pic);
    }

    /**
     * Puts the button back into follow mode with tag "1", so the next click follows the user
     * again. It touches views, so it has to run on the UI thread.
     */
    public void trigger_user_unfollow()
    {



        lbl_follow_unfollow.setText(getString(R.string.str_follow));
        img_follow_unfollow.setImageResource(R.mipmap.follow_icon_plus);
        dv_follow_this_user.setTag("1");

    }


}
