/*
 * Runs a one-to-one chat with the peer whose id arrives in the "dest_uuid" extra, with text,
 * location, photo and gift messages that cost diamonds. onCreate, and onNewIntent for a new peer,
 * load the peer's profile, the message price, the conversation and the gift catalogue on worker
 * threads, then hand the results to the UI thread through runOnUiThread. The list ls_chat_detail
 * backs the adapter, and every send appends to it only after the server answers "ins~<row id>" and
 * that row is read back. Each send first checks the cached diamond balance against the price and
 * takes the price off that balance after a successful insert. A broadcast receiver, live between
 * onResume and onPause, appends incoming messages from the current peer and shows a tappable
 * banner for messages from anyone else.
 */
package com.bradetro.vibolive_1.ui.chat;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.tapadoo.alerter.Alerter;
import com.bradetro.vibolive_1.CommonUtilities;
import com.bradetro.vibolive_1.GlobalVars;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.adapters.gift_selection_adapter;
import com.bradetro.vibolive_1.images.cropper.CropImage;
import com.bradetro.vibolive_1.models.Gift;
import com.bradetro.vibolive_1.models.Live_User;
import com.bradetro.vibolive_1.models.bc_end_point;
import com.bradetro.vibolive_1.recylcerchat.ConversationRecyclerView;
import com.bradetro.vibolive_1.ui.activity_recharge_coins_diamonds;
import com.bradetro.vibolive_1.ui.my_profile_view;
import com.bradetro.vibolive_1.ui.popup_recharge_coins_diamonds_confirmation;
import com.bradetro.vibolive_1.ui.user_profile_popup_Activity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import receivers.CClocation;

public class activity_chat_screen extends AppCompatActivity {

    /**
     * Label in the gift picker showing the cached diamond balance; set_my_diamonds_balance looks
     * it up again on every call because load_gifts can replace the picker layout.
     */
    public TextView lbl_my_diamonds_balance;

    /**
     * Request code for the camera capture; onActivityResult then reads the photo from imageUri,
     * not from the result intent.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Request code for the gallery pick; the picked image's URI comes back in the result intent's
     * data.
     */
    static final int REQUEST_IMAGE_GALLERY = 2;
    /**
     * Request code sent with the camera-only permission request in has_camera_permission_granted.
     */
    static final Integer CAMERA = 0x5;
    /**
     * Static flag, true between onStart and onStop, so it reflects whether any instance of this
     * screen is visible.
     */
    public static boolean isActive = false;
    ImageView back, camera, gallery, iv_send, location, btn_open_gift_sender;
    ImageView iv_message, iv_gallery, iv_camera, iv_location;
    ImageView iv_show_other_choices;
    /**
     * Content URI made by open_camera_to_snap; the camera app writes the full-size photo here, and
     * onActivityResult reads it back.
     */
    Uri imageUri;
    ImageView img_user_profile;
    TextView txt_user_name;
    RecyclerView mRecyclerView;
    ConversationRecyclerView mAdapter;
    EditText ed_message;
    RelativeLayout rl_send, rl_send_message;
    LinearLayout mainBottomBar;
    private BroadcastReceiver mReceiver;
    /**
     * Image handed to the cropper: the saved camera photo or the gallery pick.
     */
    private Uri picUri;
    RelativeLayout rl_ls_messages;
    ProgressDialog progress;

    RelativeLayout dv_clear_chat, dv_voice_call, dv_video_call;
    RelativeLayout dv_whole_layout;
    public RelativeLayout dv_gift_chooser_bottom_balance;
    /**
     * Request code for the combined storage and camera request; onRequestPermissionsResult handles
     * only this code.
     */
    int permsRequestCode = 200;

    /**
     * Messages shown by the adapter, shared by the initial load, sends and received broadcasts; it
     * is changed only on the UI thread.
     */
    List<live_chat> ls_chat_detail = new ArrayList<>();
    String dest_uuid;
    public RecyclerView grd_gift_selection;
    public RelativeLayout dv_gift_selection_overlay;
    public Button btn_send_gift_to_room;
    public Spinner cmb_gifts_count;
    /**
     * Recipient passed to every submit call; it is null until the worker thread started in
     * onCreate has loaded it.
     */
    Live_User msg_to_user;
    /**
     * Asked for together under permsRequestCode when the camera button is tapped; this order fixes
     * the indices read in onRequestPermissionsResult.
     */
    String[] perms = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.CAMERA"};

    TextView lbl_message_price_details;
    /**
     * Diamonds charged per message: 1 until the server price arrives, 0 when messages are free. It
     * is also the number put into the recharge popup text.
     */
    int msg_price = 1;
    /**
     * Reply target passed on every send; this class keeps it at "0".
     */
    String b_reply_to_msg_id = "0";
    private int PLACE_PICKER_REQUEST = 1;
    /**
     * Cropped bitmap kept by onActivityResult after it has been read back from the crop result.
     */
    Bitmap thePic = null;

    /**
     * Back first closes an open gift picker and leaves the screen only when the picker is already
     * hidden.
     */
    @Override
    public void onBackPressed() {
        if (dv_gift_selection_overlay.getVisibility() == View.VISIBLE) {
            dv_gift_selection_overlay.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds the screen, starts the background loads of peer, price and conversation, and wires
     * each button. The adapter exists only after the conversation load has finished on the UI
     * thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_screen);

        txt_user_name = findViewById(R.id.txt_user_name);
        img_user_profile = findViewById(R.id.img_user_profile);

        // A missing extra leaves dest_uuid null, and each load below is keyed on it.
        dest_uuid = getIntent().getStringExtra("dest_uuid");

        dv_whole_layout = findViewById(R.id.dv_whole_layout);
        rl_ls_messages = findViewById(R.id.rl_ls_messages);
        final activity_chat_screen activity = this;
        // The lambda reads the overlay field when tapped, not now, so assigning the overlay two
        // lines later is enough.
        dv_whole_layout.setOnClickListener(view -> dv_gift_selection_overlay.setVisibility(View.GONE));

        dv_gift_selection_overlay = findViewById(R.id.dv_gift_selection_overlay);
        dv_gift_selection_overlay.setVisibility(View.GONE);
        // Must follow the overlay lookup, because load_gifts clears the overlay and inflates the
        // gift picker into it.
        load_gifts();

        new Thread(() -> {
            try {
                // Network or database work stays off the UI thread; an exception here leaves the
                // header empty and msg_to_user unset.
                msg_to_user = Live_User.get_user_by_id(getApplicationContext(), dest_uuid, false);
                activity.runOnUiThread(() -> {
                    // Profile picture URL: the CDN server, then "/ml_cdn/", the user's autocoding,
                    // and "/tl.png".
                    String op_pic = bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + msg_to_user.autocoding + "/tl.png";
                    RequestOptions mRequestOptions = new RequestOptions().centerCrop()
                            .error(R.mipmap.profile_icon).priority(Priority.HIGH);

                    // The thread can finish after the screen has closed, and Glide refuses a
                    // destroyed activity, so the header is only filled while it is alive.
                    if (!activity.isDestroyed()) {
                        Glide.with(activity).asBitmap()
                                .load(op_pic)
                                .apply(mRequestOptions)
                                .into(img_user_profile);

                        txt_user_name.setText(msg_to_user .user_full_name);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();

        back = findViewById(R.id.btn_chats_back);
        // Closes only this screen, with no confirmation.
        back.setOnClickListener(view -> {
            activity.finish();
        });
        final RelativeLayout rl_user_info = findViewById(R.id.rl_user_info);

        rl_user_info.setOnClickListener(view -> {
            //Show user profile details
            Intent up_a = new Intent(activity, user_profile_popup_Activity.class);
            up_a.putExtra("uuid", dest_uuid);
            activity.startActivity(up_a);
        });

        // One spinner dialog shared by sending and clearing; the helper calls receive it as an
        // argument.
        progress = new ProgressDialog(this);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        iv_message = findViewById(R.id.message);
        iv_gallery = findViewById(R.id.gallery);
        iv_camera = findViewById(R.id.camera);
        iv_location = findViewById(R.id.location);
        iv_show_other_choices = findViewById(R.id.iv_show_other_choices);
        iv_send = findViewById(R.id.send_message);
        ed_message = findViewById(R.id.ed_message);
        mainBottomBar = findViewById(R.id.ln_main_bottom_bar);

        btn_open_gift_sender = findViewById(R.id.btn_open_gift_sender);
        camera = findViewById(R.id.camera);
        gallery = findViewById(R.id.gallery);
        location = findViewById(R.id.location);
        lbl_message_price_details = findViewById(R.id.lbl_message_price_details);
        rl_send = findViewById(R.id.rl_send);
        rl_send_message = findViewById(R.id.rl_send_message);
        mRecyclerView = findViewById(R.id.recyclerView);

        // Opens the gift picker; back presses, a tap on the main layout, or a gift send close it
        // again.
        btn_open_gift_sender.setOnClickListener(view -> dv_gift_selection_overlay.setVisibility(View.VISIBLE));

        //Get price of sending messages
        new Thread(() -> {
            try {
                // Integer.valueOf runs before the UI hop, so a price that is not a number never
                // reaches the UI code.
                String msg_price2 = helper_functions.get_msg_price(activity);
                int new_price = Integer.valueOf(msg_price2);
                activity.runOnUiThread(() -> {
                    // A price of "0" makes messages free and hides the price label. Any other
                    // value replaces the default of 1; a reply that is not a number throws above,
                    // inside the try, and keeps the default.
                    if (msg_price2.equalsIgnoreCase("0")) {
                        msg_price = 0;
                        lbl_message_price_details.setVisibility(View.GONE);
                    } else {
                        msg_price = new_price;
                        lbl_message_price_details.setVisibility(View.VISIBLE);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();

        // The scroll to the newest message is delayed 500 ms so it runs after the layout changes
        // that follow tapping the input. The list's size serves before the conversation has
        // loaded too, when there is no adapter yet.
        ed_message.setOnClickListener(view -> mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.smoothScrollToPosition(ls_chat_detail.size());
            }
        }, 500));

        // compose_message ignores empty text; the input is cleared in either case.
        rl_send.setOnClickListener(view -> {
            compose_message(ed_message.getText().toString(), "");
            ed_message.setText("");
        });

        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a picker for images; the result returns under REQUEST_IMAGE_GALLERY and
                // goes to the cropper.
                Intent gallery_intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                gallery_intent.setType("image/*");
                startActivityForResult(gallery_intent, REQUEST_IMAGE_GALLERY);
            }
        });

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On API 23 and up, only the result of this request opens the camera, in
                // onRequestPermissionsResult under code 200.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    requestPermissions(perms, permsRequestCode);
                } else {
                    // Below API 23 the permissions come with the install: nothing to ask.
                    open_camera_to_snap();
                }

                // The two checks below can ask again with codes 5 and 3 while a permission is
                // still missing; the click only opens the camera through the branch above.
                if (!has_camera_permission_granted()) {
                    return;
                }
                if (!has_read_external_storage_permission_granted()) {
                    return;
                }
            }
        });
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without both location permissions this asks for them and returns, so the user
                // must tap again once they are granted.
                if (!has_read_location_permission_granted()) {
                    return;
                }

                //CCL Location Listener
                CClocation.setContext(activity, activity);
                CClocation.getLocation();

                //Wait to get location and send user's location
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String m_location = CommonUtilities.last_lat + ":" + CommonUtilities.last_long;
                                compose_message(m_location, "location");
                            }
                        });
                    }
                }, 1500);
            }
        });


        // Switches to the media bar (gallery, camera, location) and hides the text input; the
        // message icon's listener is set again to switch back.
        iv_show_other_choices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainBottomBar.setVisibility(View.VISIBLE);
                rl_send_message.setVisibility(View.INVISIBLE);
                iv_message.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mainBottomBar.setVisibility(View.INVISIBLE);
                        rl_send_message.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        // Pair to the handler above: shows the text input, hides the media bar and sets the toggle
        // back. Together they keep just one of the two bars visible.
        iv_message.setOnClickListener(view -> {
            mainBottomBar.setVisibility(View.INVISIBLE);
            rl_send_message.setVisibility(View.VISIBLE);
            iv_show_other_choices.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mainBottomBar.setVisibility(View.VISIBLE);
                    rl_send_message.setVisibility(View.INVISIBLE);
                }
            });
        });

        new Thread(() -> {
            // An empty third argument loads the whole conversation with this peer.
            List<live_chat> loaded = helper_functions.get_conv_chts(getApplicationContext(), dest_uuid, "");

            activity.runOnUiThread(() -> {
                //UI THREAD
                // The list the adapter shows changes on the UI thread only, here and below.
                ls_chat_detail.addAll(loaded);
                // The layout manager and adapter are created only after the rows have loaded;
                // mAdapter stays null until then.
                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                mAdapter = new ConversationRecyclerView(getApplicationContext(), ls_chat_detail, activity);
                mRecyclerView.setAdapter(mAdapter);

                // Waits 200 ms so the new rows are laid out before the list scrolls to the end.
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.smoothScrollToPosition(mRecyclerView.getAdapter().getItemCount());
                    }
                }, 200);
            });
        }).start();


        dv_clear_chat = findViewById(R.id.dv_clear_chat);
        dv_voice_call = findViewById(R.id.dv_voice_call);
        dv_video_call = findViewById(R.id.dv_video_call);
        // Asks for confirmation, removes the conversation on a worker thread, refreshes the
        // conversation list if that screen exists, then closes this one.
        dv_clear_chat.setOnClickListener(view -> new MaterialDialog.Builder(activity)
                .theme(Theme.LIGHT)
                .title("Clear Chat")
                .content("Are you sure you want to clear this chat?")
                .positiveText("Yes")
                .negativeText("No")
                .onPositive((dialog, which) -> {
                    progress.setMessage("Removing...");
                    progress.show();
                    new Thread(() -> {
                        helper_functions.rm_conv_chts(activity, dest_uuid, "", progress);
                        activity.runOnUiThread(() -> {
                            //UI Thread
                            //Refresh chat list
                            if (Conversations_chats.curInstance != null) {
                                Conversations_chats.curInstance.refresh_chat(dest_uuid);
                            }
                            activity.finish();
                        });
                    }).start();
                })
                .show());

        dv_voice_call.setOnClickListener(view -> {
        });

        dv_voice_call.setOnClickListener(view -> {

        });
    }

    /**
     * Runs when this activity is already on top and is started again, as by a banner tap, and
     * switches the screen to the peer in the new intent. It repeats onCreate's loads but keeps the
     * views and listeners already wired.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dest_uuid = intent.getStringExtra("dest_uuid");

        //pre-load gifts
        load_gifts();


        //Get new user's details
        final activity_chat_screen activity = this;
        new Thread(() -> {
            try {
                msg_to_user = Live_User.get_user_by_id(getApplicationContext(), dest_uuid, false);
                activity.runOnUiThread(new Runnable() {
                                           @Override
                                           public void run() {
                                               String op_pic = bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + msg_to_user.autocoding + "/tl.png";
                                               RequestOptions mRequestOptions = new RequestOptions().centerCrop()
                                                       .error(R.mipmap.profile_icon).priority(Priority.HIGH);

                                               // No isDestroyed check here, unlike onCreate, so
                                               // this assumes the activity is still alive when the
                                               // thread finishes.
                                               Glide.with(activity).asBitmap().load(op_pic).apply(mRequestOptions).into(img_user_profile);
                                               txt_user_name.setText(msg_to_user.user_full_name);
                                           }
                                       }

                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();

        //Get price of sending messages
        new Thread(() -> {
            try {
                String msg_price2 = helper_functions.get_msg_price(activity);
                int new_price = Integer.valueOf(msg_price2);
                activity.runOnUiThread(() -> {
                    if (msg_price2.equalsIgnoreCase("0")) {
                        msg_price = 0;
                        lbl_message_price_details.setVisibility(View.GONE);
                    } else {
                        msg_price = new_price;
                        lbl_message_price_details.setVisibility(View.VISIBLE);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();

        new Thread(() -> {
            List<live_chat> loaded = helper_functions.get_conv_chts(getApplicationContext(), dest_uuid, "");

            activity.runOnUiThread(() -> {
                //UI THREAD
                // The same activity instance is reused for a new peer, so the previous conversation
                // is replaced by the new one in the shared list.
                ls_chat_detail.clear();
                ls_chat_detail.addAll(loaded);
                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                mAdapter = new ConversationRecyclerView(getApplicationContext(), ls_chat_detail, activity);
                mRecyclerView.setAdapter(mAdapter);

                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.smoothScrollToPosition(mRecyclerView.getAdapter().getItemCount());
                    }
                }, 200);
            });
        }).start();

        // Stores the new intent so that later getIntent calls return it rather than the one the
        // activity was created with.
        setIntent(intent);
    }

    /**
     * Sends a text or location message: it checks the cached balance, submits on a worker thread,
     * and on success appends the stored row to the list. Empty text sends nothing. Too low a
     * balance opens the recharge popup without contacting the server.
     */
    public void compose_message(final String txt_msg, final String msg_metadata) {
        if (txt_msg.equalsIgnoreCase("")) {
            return;
        }

        final activity_chat_screen activity = this;
        //Before injection, we check for balance
        if (helper_functions.get_my_diamonds_balance(activity) >= msg_price) {
            progress.setMessage("Sending...");
            progress.show();
            new Thread(() -> {
                try {
                    // Blocking call, hence the worker thread; its reply is "no_bal", a string
                    // starting with "ins", or something else, which leaves the list unchanged.
                    final String submit_status = helper_functions.submit_msg_to_peer_with_ack(activity, msg_to_user, txt_msg, b_reply_to_msg_id, msg_metadata, progress);
                    activity.runOnUiThread(() -> {

                        if (submit_status.equalsIgnoreCase("no_bal")) {
                            new MaterialDialog.Builder(activity)
                                    .theme(Theme.LIGHT)
                                    .title("Warning!")
                                    .content("You don't have enough diamonds!")
                                    .positiveText("OK")
                                    .onPositive((dialog, which) -> {
                                        open_diamonds_recharger();
                                    })
                                    .show();
                            return;
                        }

                        if (submit_status.startsWith("ins")) {  //ps_message_inserted
                            if (msg_price > 0) {

                                // Takes the price off the cached balance only for priced messages,
                                // for example a balance of 10 with a price of 1 becomes 9.
                                int myDiamondsLatestBal = helper_functions.get_my_diamonds_balance(activity) + (-msg_price);
                                helper_functions.set_my_diamonds_balance(activity, myDiamondsLatestBal);
                            }
                            // The limit -1 keeps trailing empty parts; for "ins~57" the parts are
                            // "ins" and "57", so the inserted row id is "57".
                            final String[] msg_parts = submit_status.split("~", -1);
                            final String prim_db_row_id = msg_parts[1];
                            new Thread(() -> {
                                // Reads back just the inserted row by its id, so the list shows
                                // what was stored rather than the typed text.
                                List<live_chat> sent = helper_functions.get_conv_chts(getApplicationContext(), dest_uuid, prim_db_row_id);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //UI Thread
                                        ls_chat_detail.addAll(sent);
                                        mAdapter.notifyDataSetChanged();
                                        mRecyclerView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mRecyclerView.smoothScrollToPosition(mRecyclerView.getAdapter().getItemCount());
                                            }
                                        }, 200);
                                    }
                                });
                            }).start();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        } else {
            open_diamonds_recharger();
        }
    }

    //permission required for location
    public boolean has_read_location_permission_granted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int fine_location = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            int coarse_location = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

            if (fine_location == PackageManager.PERMISSION_GRANTED && coarse_location == PackageManager.PERMISSION_GRANTED) {
                return true;
            }

            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
            return false;
        } else {
            return true;
        }
    }

    //permission required for camera
    public boolean has_camera_permission_granted() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    //permission required for reading external storage
    public boolean has_read_external_storage_permission_granted() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3
                );
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Handles only the combined camera request made under code 200; answers to other codes pass
     * straight to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case 200: {
                // Results follow the order of perms: index 0 is READ_EXTERNAL_STORAGE and index 1
                // is CAMERA. Both must be granted before the camera opens.
                boolean storage_access = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean camera_access = grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED;

                // Opens the camera only when both the storage and camera grants came back; a
                // cancelled dialog returns an empty array and shows the toast.
                if (grantResults.length > 0 && storage_access && camera_access) {
                    open_camera_to_snap();
                } else {
                    Toast.makeText(this, "Camera permission denied", Toast.LENGTH_LONG).show();
                }
                if (requestCode == 3) {
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "Thank you, Enjoy Vibo Live.", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, "Please allow the storage permission to use this features.", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Handles three results: a camera photo, a gallery pick, and the cropper's output. Camera and
     * gallery both lead to the cropper, and only the cropped image is sent. Anything not
     * RESULT_OK, including a cancelled pick, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_IMAGE_CAPTURE) {
                try {
                    // The camera wrote the photo to imageUri, so it is read from there; saving it
                    // to a file gives the cropper a file URI.
                    Bitmap thePic = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                    picUri = Uri.fromFile(my_profile_view.savebitmap(thePic));
                    performCrop();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    try {
                        thePic = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value 100 has no effect; the bytes
                        // become Base64 text because submit_media_msg sends a string.
                        thePic.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                        byte[] b_compressed_img = byteArrayOutputStream.toByteArray();
                        String s_compressed_img = Base64.encodeToString(b_compressed_img, Base64.DEFAULT);

                        if (resultUri != null) {
                            //attach image details
                            submit_media_msg(s_compressed_img);
                        }
                        // Refreshes and scrolls the list; the sent photo itself is appended later,
                        // from the worker threads in submit_media_msg.
                        mAdapter.notifyDataSetChanged();
                        mRecyclerView.smoothScrollToPosition(mRecyclerView.getAdapter().getItemCount());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    result.getError();
                }
            } else if (requestCode == REQUEST_IMAGE_GALLERY && resultCode == RESULT_OK && data != null) {
                // The gallery returns a content URI, which goes to the cropper as it is.
                picUri = data.getData();
                performCrop();
            }

        }
    }

    /**
     * Opens the recharge popup, telling it the request came from chat and putting msg_price in
     * place of "xxx" in the missing-balance text; with a price of 2 the text says 2.
     */
    public void open_diamonds_recharger() {
        final Intent intent = new Intent(this, popup_recharge_coins_diamonds_confirmation.class);
        intent.putExtra("ref_source", "chat_act");

        String diamonds_needed = getString(R.string.str_missing_balance_to_send_msg).replace("xxx", String.valueOf(msg_price));
        intent.putExtra("popup_details", diamonds_needed);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the shared list when the screen is destroyed.
        ls_chat_detail.clear();
    }

    @Override
    public void onStart() {
        super.onStart();
        isActive = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isActive = false;
    }

    /**
     * A new receiver is registered on each resume and unregistered in onPause, so messages are
     * handled here only while the screen is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter iFilter = new IntentFilter(GlobalVars.CHAT_RECEIVED_BROADCAST_ACTION);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {

                // Either the id of a newly stored message or "cht_rmvd", which this screen
                // ignores.
                final String finalReceived_ddspid = intent.getStringExtra("finalReceived_ddspid");

                if (finalReceived_ddspid.equalsIgnoreCase("cht_rmvd")) {
                    return;
                } else {


                    new Thread(() -> {
                        boolean msg_in_current_chat = false;
                        List<live_chat> from_peer = new ArrayList<>();
                        // Loads the rows for the received id; only rows whose sender is the
                        // current peer (ignoring case) are shown here.
                        List<live_chat> receivedChats = helper_functions.get_conv_chts(getApplicationContext(), dest_uuid, finalReceived_ddspid);
                        for (int i = 0; i <= receivedChats.size() - 1; i++) {
                            final live_chat t_chat = receivedChats.get(i);
                            if (t_chat.c_from_uuid.equalsIgnoreCase(dest_uuid)) {
                                from_peer.add(t_chat);
                                msg_in_current_chat = true;
                            }
                        }

                        // Rows from the current peer join the list, followed by a sound; otherwise
                        // the first row, if any, raises a banner naming its sender.
                        if (msg_in_current_chat) {
                            //DO UI Rule
                            runOnUiThread(() -> {
                                ls_chat_detail.addAll(from_peer);
                                // Before the first load completes there is no adapter yet; it
                                // shows the list when it is set.
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                                mRecyclerView.postDelayed(() -> {
                                    mRecyclerView.smoothScrollToPosition(ls_chat_detail.size());
                                    play_new_message_sound();
                                }, 200);
                            });
                        } else if (!receivedChats.isEmpty()) {
                            //DO Internal Notifier
                            notify_internally(receivedChats.get(0).c_msg_text, receivedChats.get(0).c_from_uuid, receivedChats.get(0).c_msg_sen_name);
                        }
                    }).start();
                }
            }
        };
        registerReceiver(mReceiver, iFilter);
    }

    /**
     * Shows a 3-second banner for a message from another user; tapping it reopens this screen for
     * that sender. An empty sender name is replaced by a fixed string resource.
     */
    public void notify_internally(final String message, final String s_from_uuid, String p_message_sender_name) {
        final activity_chat_screen activity = this;

        final String last_resort_name = getString(R.string.str_notification_from_vibo_live);
        final String notice_name = p_message_sender_name.equalsIgnoreCase("") ? last_resort_name : p_message_sender_name;

        runOnUiThread(() ->
                Alerter.create(activity)
                        .setIcon(R.mipmap.about_icon)
                        .setTitle(notice_name)
                        .setText(message)
                        .setBackgroundColorRes(R.color.mjahul_top_bg_color)
                        .setDuration(3000)
                        .setOnClickListener(view -> {
                            activity.runOnUiThread(() -> {
                                Intent i_open_msgs = new Intent(activity, activity_chat_screen.class);
                                i_open_msgs.putExtra("dest_uuid", s_from_uuid);
                                // With CLEAR_TOP and SINGLE_TOP, an instance already on top
                                // receives the intent in onNewIntent instead of a new screen being
                                // created.
                                i_open_msgs.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                activity.startActivity(i_open_msgs);

                            });
                        })
                        .show()
        );
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; each pause removes the receiver registered by
        // the last resume.
        unregisterReceiver(mReceiver);
    }

    /**
     * Plays the newmessage sound once through a new MediaPlayer.
     */
    private void notify_new_message_audio() {
        MediaPlayer mMediaPlayer = MediaPlayer.create(activity_chat_screen.this, R.raw.newmessage);
        mMediaPlayer.start();
    }

    /**
     * Sound played after messages from the current peer join the list.
     */
    final void play_new_message_sound() {
        MediaPlayer mMediaPlayer = MediaPlayer.create(activity_chat_screen.this, R.raw.bamboo_iphone_sms);
        mMediaPlayer.start();
    }

    /**
     * Inserts a MediaStore row to get a URI for the camera to write to; onActivityResult reads the
     * full-size photo from that URI.
     */
    private void open_camera_to_snap() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Vibo user_profile_activity pic");
        values.put(MediaStore.Images.Media.DESCRIPTION, "Image taken to be used by vibo live user_profile_activity picture");
        imageUri = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        //camera intent
        Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        in.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(in, REQUEST_IMAGE_CAPTURE);
    }


    /**
     * The cropper's result comes back to onActivityResult under
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void performCrop() {
        // start the cropping activity for the picked image
        CropImage.activity(picUri)
                .start(this);
    }

    /**
     * Sends a Base64 photo with metadata "photo", with the same balance check, reply handling and
     * read-back of the inserted row as compose_message. A null string sends nothing.
     */
    public void submit_media_msg(final String msg_to_inject) {
        if (msg_to_inject != null) {
            final activity_chat_screen activity = this;

            //Before injection, we check for balance
            if (helper_functions.get_my_diamonds_balance(activity) >= msg_price) {
                progress.setMessage("Sending...");
                progress.show();
                new Thread(() -> {
                    try {
                        final String submit_status = helper_functions.submit_bin_to_peer_with_ack(activity, msg_to_user, msg_to_inject, b_reply_to_msg_id, "photo", progress);

                        activity.runOnUiThread(() -> {
                            if (submit_status.equalsIgnoreCase("no_bal")) {
                                new MaterialDialog.Builder(activity)
                                        .theme(Theme.LIGHT)
                                        .title("Warning!")
                                        .content("You don't have enough diamonds!")
                                        .positiveText("OK")
                                        .onPositive((dialog, which) -> {
                                            open_diamonds_recharger();
                                        })
                                        .show();
                                return;
                            } else if (submit_status.startsWith("ins")) {  //ps_message_inserted
                                if (msg_price > 0) {

                                    int myDiamondsLatestBal = helper_functions.get_my_diamonds_balance(activity) + (-msg_price);
                                    helper_functions.set_my_diamonds_balance(activity, myDiamondsLatestBal);
                                }
                                final String[] msg_parts = submit_status.split("~", -1);
                                final String prim_db_row_id = msg_parts[1];

                                new Thread(() -> {
                                    List<live_chat> sent = helper_functions.get_conv_chts(getApplicationContext(), dest_uuid, prim_db_row_id);

                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //UI Thread
                                            ls_chat_detail.addAll(sent);
                                            mAdapter.notifyDataSetChanged();
                                            mRecyclerView.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mRecyclerView.smoothScrollToPosition(mRecyclerView.getAdapter().getItemCount());
                                                }
                                            }, 200);
                                        }
                                    });
                                }).start();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).start();
            } else {
                open_diamonds_recharger();
            }
        }
    }

    /**
     * Builds the gift picker inside the overlay, wires the balance strip and send button, and then
     * fills the gift grid on a worker thread. Clearing Gift.selected_gift first means a gift must
     * be chosen again after each rebuild.
     */
    private void load_gifts() {
        Gift.selected_gift = null;
        View gift_selector_layout = LayoutInflater.from(this).inflate(R.layout.gift_selector_layout, null, false);
        // The inflated layout is added to the activity's view tree first. Only then can
        // findViewById below resolve dv_gift_chooser_bottom_balance, btn_send_gift_to_room and
        // cmb_gifts_count.
        // onNewIntent loads the picker again: the new one replaces the old, so the lookups below find it.
        dv_gift_selection_overlay.removeAllViews();
        dv_gift_selection_overlay.addView(gift_selector_layout);

        dv_gift_chooser_bottom_balance = findViewById(R.id.dv_gift_chooser_bottom_balance);
        // Tapping the balance strip opens the full recharge screen.
        dv_gift_chooser_bottom_balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(activity_chat_screen.this, activity_recharge_coins_diamonds.class);
                intent.putExtra("ref_source", "chat_act");
                startActivity(intent);
            }
        });

        // Reads the cached balance into the label that the picker layout just provided.
        set_my_diamonds_balance();

        btn_send_gift_to_room = findViewById(R.id.btn_send_gift_to_room);
        cmb_gifts_count = findViewById(R.id.cmb_gifts_count);

        btn_send_gift_to_room.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner entries and the gift's raw price must be numeric strings, because
                // both are parsed as integers.
                int g_items_count = Integer.parseInt(cmb_gifts_count.getSelectedItem().toString());
                if (Gift.selected_gift != null) {
                    dv_gift_selection_overlay.setVisibility(View.GONE);

                    Gift obj_selected_gift = Gift.selected_gift;
                    //compute sum
                    final int gifts_sum = Integer.parseInt(obj_selected_gift.g_raw_price) * g_items_count;
                    if (gifts_sum == 0) {
                        new MaterialDialog.Builder(activity_chat_screen.this)
                                .theme(Theme.LIGHT)
                                .title(getString(R.string.str_gifts))
                                .content(getString(R.string.str_no_gift_selected))
                                .positiveText(getString(R.string.str_ok))
                                .onPositive((dialog, which) -> {
                                })
                                .show();
                    } else {
                        // Checks the cached balance against the gift total; when it falls short,
                        // the recharge popup text gets the total in place of "xxx".
                        if ((helper_functions.get_my_diamonds_balance(activity_chat_screen.this)) >= gifts_sum) {
                            //User can send the gift and diamonds must be subtracted from his account.
                            final String g_title_n_count = obj_selected_gift.autocoding + "," + g_items_count;
                            progress.setMessage("Sending...");
                            progress.show();

                            new Thread(() -> {
                                try {
                                    final String submit_status = helper_functions.submit_msg_to_peer_with_ack(activity_chat_screen.this, msg_to_user, g_title_n_count, b_reply_to_msg_id, "gift", progress);

                                    activity_chat_screen.this.runOnUiThread(() -> {

                                        if (submit_status.equalsIgnoreCase("no_bal")) {
                                            new MaterialDialog.Builder(activity_chat_screen.this)
                                                    .theme(Theme.LIGHT)
                                                    .title("Warning!")
                                                    .content("You don't have enough diamonds!")
                                                    .positiveText("OK")
                                                    .onPositive((dialog, which) -> {
                                                        open_diamonds_recharger();
                                                    })
                                                    .show();
                                            return;
                                        } else if (submit_status.startsWith("ins")) {  //ps_message_inserted
                                            // A gift counts as a message too, so both are charged:
                                            // with a balance of 20, a price of 1 and a total of
                                            // 15, the cached balance goes 20, then 19, then 4.
                                            if (msg_price > 0) {

                                                int myDiamondsLatestBal = helper_functions.get_my_diamonds_balance(activity_chat_screen.this) + (-msg_price);
                                                helper_functions.set_my_diamonds_balance(activity_chat_screen.this, myDiamondsLatestBal);
                                            }
                                            // The gift total is taken off the cached balance once
                                            // the server has taken it with the message.
                                            helper_functions.set_my_diamonds_balance(activity_chat_screen.this, helper_functions.get_my_diamonds_balance(activity_chat_screen.this) - gifts_sum);
                                            // Shows the new cached balance in the picker label.
                                            set_my_diamonds_balance();
                                            final String[] msg_parts = submit_status.split("~", -1);
                                            final String prim_db_row_id = msg_parts[1];
                                            new Thread(() -> {
                                                List<live_chat> sent = helper_functions.get_conv_chts(getApplicationContext(), dest_uuid, prim_db_row_id);
                                                activity_chat_screen.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        //UI Thread
                                                        ls_chat_detail.addAll(sent);
                                                        mAdapter.notifyDataSetChanged();
                                                        mRecyclerView.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                mRecyclerView.smoothScrollToPosition(mRecyclerView.getAdapter().getItemCount());
                                                            }
                                                        }, 200);
                                                    }
                                                });
                                            }).start();
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }).start();

                        } else {
                            //user has few coins / diamonds
                            final Intent intent = new Intent(activity_chat_screen.this, popup_recharge_coins_diamonds_confirmation.class);
                            intent.putExtra("ref_source", "chat_act");

                            String diamonds_needed = getString(R.string.str_missing_balance_to_send_gifts).replace("xxx", String.valueOf(gifts_sum));

                            intent.putExtra("popup_details", diamonds_needed);
                            startActivity(intent);
                        }
                    }
                } else {
                    new MaterialDialog.Builder(activity_chat_screen.this)
                            .theme(Theme.LIGHT)
                            .title(getString(R.string.str_gifts))
                            .content(getString(R.string.str_no_gift_selected))
                            .positiveText(getString(R.string.str_ok))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                }
                            })
                            .show();
                }
            }
        });


        //fill gifts list
        final activity_chat_screen activity = this;
        new Thread(() -> {
            try {
                // Refreshes the gift catalogue off the UI thread; the grid is filled only once
                // that refresh has finished.
                Gift.refresh_gifts(activity);
                activity.runOnUiThread(() -> {
                    fill_gifts_list();
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Shows the gift catalogue as a grid, 8 columns on tablets and 4 otherwise.
     */
    public void fill_gifts_list() {
        grd_gift_selection = findViewById(R.id.grd_gift_selection);
        if (helper_functions.isTablet(this)) {
            grd_gift_selection.setLayoutManager(new GridLayoutManager(this, 8));
        } else {
            grd_gift_selection.setLayoutManager(new GridLayoutManager(this, 4));
        }
        grd_gift_selection.setAdapter(new gift_selection_adapter(Gift.getGifts_list()));
    }

    /**
     * Shows the locally cached diamond balance; it makes no server call.
     */
    public void set_my_diamonds_balance() {
        lbl_my_diamonds_balance = findViewById(R.id.lbl_my_diamonds_balance);

        int my_bal = helper_functions.get_my_diamonds_balance(this);
        lbl_my_diamonds_balance.setText(String.valueOf(my_bal));
    }

}
