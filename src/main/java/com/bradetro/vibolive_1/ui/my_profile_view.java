/*
 * Activity for the signed-in user's own profile screen. It shows the user's id, nickname, room
 * title, avatar and coin and diamond balances, all read from helper_functions, and wires each row
 * to open another screen. Tapping the avatar opens an action sheet. Taking a photo checks
 * permissions, captures or picks an image, crops it, stores it as a Base64 PNG string and reloads
 * the view from that store with Glide. onCreate shows the cached balances at once, and two
 * background threads fetch fresh ones and post the UI refresh back to the main thread.
 */
package com.bradetro.vibolive_1.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.baoyz.actionsheet.ActionSheet;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.images.cropper.CropImage;
import com.bradetro.vibolive_1.ui.chat.Conversations_chats;
import com.bradetro.vibolive_1.ui_extensions.CircularImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import utils.Utilities;

/**
 * onCreate stores each new instance in the static cur_instance, and nothing in this class clears
 * it.
 */
public class my_profile_view extends FragmentActivity {

    /**
     * Points at the most recently created instance, assigned in onCreate.
     */
    public static my_profile_view cur_instance;


    /**
     * Set by fill_profile_info, so they must be looked up before it runs.
     */
    TextView lbl_my_uuid,lbl_my_name,lbl_my_room_tile;

    CircularImageView img_profile_icon;

    /**
     * Rows found and given click listeners in onCreate, mostly to start another activity.
     */
    LinearLayout dv_my_friends
            ,dv_my_followers
            ,dv_my_fans
            , dv_my_feeds
            , dv_my_chats
            ,dv_my_coins
            ,dv_my_diamonds
            ,dv_my_level
            ,dv_my_ranking
            ,dv_scan_qr
            ,dv_my_settings
            ,dv_feedback
            ,dv_follow_us_on_facebook
            ,dv_follow_us_on_instagram
            ,dv_follow_us_on_twitter;


    RelativeLayout btn_prof_edit;


    /**
     * Of these, only lbl_my_coins_val and lbl_my_diamonds_val are assigned here, by
     * set_my_coins_balance and set_my_diamonds_balance on each call.
     */
    TextView lbl_my_feeds_val
            ,lbl_my_chats_val
            ,lbl_my_coins_val
            ,lbl_my_diamonds_val
            ,lbl_my_level_val
            ,lbl_my_ranking_val
            ,lbl_btn_my_level
            ,lbl_scan_qr_val
            ,lbl_my_settings_val
            ,lbl_feedback_val
            ,lbl_follow_us_on_facebook_val
            ,lbl_follow_us_on_instagram_val
            ,lbl_follow_us_on_twitter
            ,lbl_my_fans_val
            ,lbl_my_followers_val;

    /**
     * Source handed to performCrop: the saved, rotated JPEG after a camera capture, or the Uri
     * returned by the gallery pick.
     */
    private Uri picUri;

    /********************************************************************
     *
     * User profile pic crop logic
     *
     * *****************************************************************/
    Uri imageUri;
    /**
     * Request codes 1 and 2 tell camera and gallery results apart in onActivityResult. The crop
     * result arrives under CropImage's own request code instead.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    static final int REQUEST_IMAGE_GALLERY = 2;
    static final int REQUEST_IMAGE_PIC_CROP = 3;

    /**
     * Inserts an empty MediaStore row to get a content Uri, then passes it as EXTRA_OUTPUT so the
     * camera writes the full image there. The Uri is kept in imageUri because onActivityResult
     * reads the photo back from it, not from the result intent.
     */
    private void open_camera_to_snap(){
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Sample App user_profile_activity pic");
        values.put(MediaStore.Images.Media.DESCRIPTION, "Image taken to be used by sample app user_profile_activity picture");
        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);

    }

    /**
     * The picked image comes back as data.getData() in onActivityResult under
     * REQUEST_IMAGE_GALLERY.
     */
    private void open_gallery_to_select(){
        Intent gallery = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        gallery.setType("image/*");
        startActivityForResult(gallery, REQUEST_IMAGE_GALLERY);
    }



    /**
     * The index follows the button order given to setOtherButtonTitles in onCreate. Indexes 2 and
     * 3 exist only when a stored picture is present.
     */
    ActionSheet.ActionSheetListener _ActionSheetListener = new ActionSheet.ActionSheetListener() {
        @Override
        public void onDismiss(ActionSheet actionSheet, boolean isCancle) {

        }

        @Override
        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
            if(index == 0){
                // The camera path needs camera, read and write permission. When one is missing, a
                // request goes out and the flow resumes in onRequestPermissionsResult case 1.
                if(has_camera_permission_granted() == false) return;
                open_camera_to_snap();
            }

            if(index == 1){
                // When read permission is missing, the request resumes the flow in
                // onRequestPermissionsResult case 2.
                if(has_read_external_storage_permission_granted() == false) return;
                open_gallery_to_select();
            }


            if(index == 2){
                // Opens the current avatar view in ImageViewerActivity.
                ImageViewerActivity.start(my_profile_view.this,"local",
                        img_profile_icon);
            }

            if(index==3){
                new MaterialDialog.Builder(my_profile_view.this)
                        .theme(Theme.LIGHT)
                        .title("Profile image removing")
                        .content("Are you sure you want to remove your profile picture?")
                        .positiveText("Yes")
                        .negativeText("No")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                // Clears the stored picture, then reloads the view from the store
                                // so it shows whatever the store now returns, with profile_icon as
                                // the error fallback.
                                helper_functions.set_my_profile_pic(getApplicationContext(),"");
                                RequestOptions gl_options = new RequestOptions();
                                gl_options.centerCrop().error(R.mipmap.profile_icon).priority(Priority.HIGH);
                                Glide.with(getApplicationContext()).asBitmap().load(
                                        helper_functions.get_my_profile_pic_array_byte(getApplicationContext())
                                ).apply(gl_options).into(img_profile_icon);
                            }
                        })
                        .show();
            }

        }
    };

    /**
     * Reads everything fresh from helper_functions on each call. It touches views, so it must run
     * on the UI thread after the labels and img_profile_icon are found.
     */
    public void fill_profile_info(){

        String uid = helper_functions.get_current_uid(getApplicationContext());
        lbl_my_uuid.setText("Sample App ID : " + uid );
        lbl_my_name.setText(getString(R.string.str_nickname) + " : " + helper_functions.get_my_nickname(getApplicationContext()));
        lbl_my_room_tile.setText((getString(R.string.str_broadcasting_title)) + " : " +
                helper_functions.get_my_room_name(getApplicationContext()));

        RequestOptions options = new RequestOptions();
        options.centerCrop().error(R.mipmap.profile_icon).priority(Priority.HIGH);
        // Glide.with(this) ties the load to this activity's lifecycle, so it is dropped if the
        // screen is destroyed.
        Glide.with(this).asBitmap().load(
                helper_functions.get_my_profile_pic_array_byte(getApplicationContext())
        ).apply(options).into(img_profile_icon);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Final alias captured by the click lambdas and the two background threads below.
        final my_profile_view activity = this;

        setContentView(R.layout.my_profile_view);

        // Overwritten on every create, so it always points at the latest screen instance.
        my_profile_view.cur_instance = this;

        lbl_my_uuid = findViewById(R.id.lbl_my_uuid);

        btn_prof_edit = findViewById(R.id.btn_prof_edit);
        // Starts the edit popup in a new task and passes b_source "edit_prof" to tell it where it
        // was opened from.
        btn_prof_edit.setOnClickListener(v -> {

            Intent dialogIntent = new Intent(activity, popup_edit_userinfo.class);
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dialogIntent.putExtra("b_source","edit_prof");
            activity.startActivity(dialogIntent);

        });

        img_profile_icon = findViewById(R.id.img_profile_icon);
        img_profile_icon.setOnClickListener(v -> {

            // Two sheet variants, picked by whether the stored Base64 string is non-empty. With no
            // picture the sheet offers only Camera and Gallery, indexes 0 and 1, so the listener's
            // branches for 2 and 3 can't fire.
            if(helper_functions.get_my_profile_pic_64(activity).equalsIgnoreCase("") == false){
                ActionSheet.createBuilder(activity,activity.getSupportFragmentManager())
                        .setCancelButtonTitle("Cancel")
                        .setOtherButtonTitles("Camera","Gallery","Open Image","Remove image")
                        .setCancelableOnTouchOutside(true)
                        .setListener(activity._ActionSheetListener).show();
            }
            else{
                ActionSheet.createBuilder(activity,activity.getSupportFragmentManager())
                        .setCancelButtonTitle("Cancel")
                        .setOtherButtonTitles("Camera","Gallery")
                        .setCancelableOnTouchOutside(true)
                        .setListener(activity._ActionSheetListener).show();
            }

        });

        lbl_my_name = findViewById(R.id.lbl_my_name);

        lbl_my_room_tile = findViewById(R.id.lbl_my_room_tile);


        // Must come after lbl_my_uuid, lbl_my_name, lbl_my_room_tile and img_profile_icon are
        // assigned; called earlier, it would throw a NullPointerException.
        fill_profile_info();


        dv_my_friends = findViewById(R.id.dv_my_friends);
        dv_my_friends.setOnClickListener(v ->{ });

        dv_my_followers = findViewById(R.id.dv_my_followers);
        dv_my_followers.setOnClickListener(v -> {
            activity.startActivity(new Intent(activity,my_profile_view_followers.class));
        });

        dv_my_fans = findViewById(R.id.dv_my_fans);
        dv_my_fans.setOnClickListener(v -> {
            activity.startActivity(new Intent(activity,my_profile_view_fans.class));
        });


        dv_my_feeds = findViewById(R.id.dv_my_feeds);
        dv_my_feeds.setOnClickListener(v -> {
            activity.startActivity(new Intent(activity,my_profile_view_my_feeds.class));
        });

        dv_my_chats = findViewById(R.id.dv_my_chats);
        dv_my_chats.setOnClickListener(v -> {
            activity.startActivity(new Intent(activity,Conversations_chats.class));
        });

        dv_my_coins = findViewById(R.id.dv_my_coins);
        dv_my_coins.setOnClickListener(v -> {
            activity.startActivity(new Intent(activity,my_profile_view_coins.class));
        });

        dv_my_diamonds = findViewById(R.id.dv_my_diamonds);
        dv_my_diamonds.setOnClickListener(v -> {
            activity.startActivity(new Intent(activity, activity_recharge_coins_diamonds.class));
        });

        dv_my_level = findViewById(R.id.dv_my_level);
        dv_my_level.setOnClickListener(v -> {
            activity.startActivity(new Intent(activity,my_profile_view_level.class));
        });

        dv_my_ranking = findViewById(R.id.dv_my_ranking);
        dv_my_ranking.setOnClickListener(v -> {
            activity.startActivity(new Intent(activity,ranking.class));
        });

        // My weekly live schedule.
        findViewById(R.id.dv_my_schedule).setOnClickListener(v -> {
            activity.startActivity(new Intent(activity,my_schedule.class));
        });


        dv_scan_qr = findViewById(R.id.dv_scan_qr);
        dv_scan_qr.setOnClickListener(v -> {
            // Permission handling and the scanner launch live in start_the_qr_scanner.
            start_the_qr_scanner();
        });

        dv_my_settings = findViewById(R.id.dv_my_settings);
        dv_my_settings.setOnClickListener(v -> {
            activity.startActivity(new Intent(activity,my_profile_view_settings.class));
        });

        dv_feedback = findViewById(R.id.dv_feedback);
        dv_feedback.setOnClickListener(v -> {
            activity.startActivity(new Intent(activity,user_feedback.class));
        });

        dv_follow_us_on_instagram = findViewById(R.id.dv_follow_us_on_instagram);
        // Each follow-us row opens the in-app browser activity, passing the page address in the
        // "web_url" extra.
        dv_follow_us_on_instagram.setOnClickListener(v -> {
            Intent tnt_loading = new Intent(activity,vibo_browser.class);
            tnt_loading.putExtra("web_url","https://www.instagram.com/example_account/");
            activity.startActivity(tnt_loading);
        });

        dv_follow_us_on_facebook = findViewById(R.id.dv_follow_us_on_facebook);
        dv_follow_us_on_facebook.setOnClickListener(v -> {

            Intent tnt_loading = new Intent(activity,vibo_browser.class);
            tnt_loading.putExtra("web_url","https://www.facebook.com/example.page/");
            activity.startActivity(tnt_loading);

        });

        dv_follow_us_on_twitter = findViewById(R.id.dv_follow_us_on_twitter);
        dv_follow_us_on_twitter.setOnClickListener(v -> {
            Intent tnt_loading = new Intent(activity,vibo_browser.class);
            tnt_loading.putExtra("web_url","https://twitter.com/example_account");
            activity.startActivity(tnt_loading);
        });

        ImageView btn_prof_back = findViewById(R.id.btn_prof_back);
        btn_prof_back.setOnClickListener(v -> {
            // Closes only this screen and returns to whatever started it.
            activity.finish();
        });


        // The font is loaded from assets on each create and applied only to the header title.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Lato_Regular_0.ttf");

        TextView txt_prof_header = findViewById(R.id.txt_prof_header);
        txt_prof_header.setTypeface(tf);

        /**********************
         *
         * Initial fill
         */
        // Get my_diamonds_balance from server and refresh UI again
        Thread t_get_diamonds_data = new Thread(()->{
            try {
                // The network fetch runs off the main thread. The label update is posted with
                // runOnUiThread because views may only be touched on the main thread. Any
                // exception is printed and swallowed, so a failed fetch leaves the cached balance
                // on screen.
                helper_functions.get_my_diamonds_balance_from_server(activity.getApplicationContext());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.set_my_diamonds_balance();
                    }
                });

                // Runs on this background thread right after the post, without waiting for the
                // posted label update.
                helper_functions.refresh_the_pic_pic(activity);
            }
            catch (Exception e) {e.printStackTrace();}
        });
        t_get_diamonds_data.start();

        //Get my coins balance from server and refresh UI again
        Thread t_get_coins_data = new Thread(()->{
            try {
                // Independent of the diamonds thread, so the two fetches can finish in either
                // order.
                helper_functions.get_my_coins_balance_from_server(activity);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.set_my_coins_balance();
                    }
                });
            }
            catch (Exception e) {e.printStackTrace();}
        });
        t_get_coins_data.start();


        // Shows the cached balances at once. The threads' runOnUiThread calls post to the main
        // queue, so their refreshes can only run after onCreate returns and therefore overwrite
        // these values.
        set_my_coins_balance();
        set_my_diamonds_balance();

        // Has to follow setContentView because it looks up dv_main_root_container.
        setTaskBarColored(this);


        if(getIntent().hasExtra("ext_cmd") == true){
            // With ext_cmd "goto_my_prof_upload_pic", the avatar click is simulated so the photo
            // action sheet opens on arrival.
            if(getIntent().getStringExtra("ext_cmd").equalsIgnoreCase("goto_my_prof_upload_pic")){
                img_profile_icon.callOnClick();
            }
        }

    }
    /**
     * Only on KitKat and later: makes the status bar translucent and adds a view of the status
     * bar's height, filled with the top color, to the decor view. It then pushes the root
     * container down by the same height so content doesn't sit under the bar. The cast assumes the
     * root container's parent is a FrameLayout.
     */
    public void setTaskBarColored(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            int statusBarHeight = Utilities.getStatusBarHeight(activity);
            View statusBarView = new View(activity);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            statusBarView.setLayoutParams(lp);
            statusBarView.getLayoutParams().height = statusBarHeight;
            ViewGroup decorViewGroup = (ViewGroup) window.getDecorView();
            decorViewGroup.addView(statusBarView);
            statusBarView.setBackgroundColor(activity.getResources().getColor(R.color.mjahul_top_bg_color));

            RelativeLayout dv_main_root_container = findViewById(R.id.dv_main_root_container);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dv_main_root_container.getLayoutParams();
            params.setMargins(0, statusBarHeight, 0, 0);
            dv_main_root_container.setLayoutParams(params);
        }
    }



    /**
     * Looks the label up again on each call and writes the string resource with the cached balance
     * in brackets; for a balance of 250 the text is str_coins followed by " (250)". It must run on
     * the UI thread.
     */
    public void set_my_coins_balance(){
        lbl_my_coins_val = findViewById(R.id.lbl_my_coins_val);

        lbl_my_coins_val.setText(
                getString(R.string.str_coins)
                + " ("
                + String.valueOf(helper_functions.get_my_coins_balance(this))
                + ")"
        );
    }

    /**
     * Same pattern as set_my_coins_balance, using the cached diamond balance and str_diamonds.
     */
    public void set_my_diamonds_balance(){
        lbl_my_diamonds_val = findViewById(R.id.lbl_my_diamonds_val);

        lbl_my_diamonds_val.setText(
                getString(R.string.str_diamonds)
                + " ("
                +String.valueOf(helper_functions.get_my_diamonds_balance(this))
                + ")"
        );

    }


    /**
     * Below Marshmallow, permissions are granted at install time, so it returns true. Otherwise it
     * needs CAMERA, READ and WRITE_EXTERNAL_STORAGE together. If any is missing, it requests all
     * three with code 1 and returns false, and the caller must stop and wait for
     * onRequestPermissionsResult.
     */
    public boolean has_camera_permission_granted(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int ext_storage_permission = checkSelfPermission( Manifest.permission.READ_EXTERNAL_STORAGE);
            int camera_permission = checkSelfPermission( Manifest.permission.CAMERA);
            int wss_permission = checkSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if(camera_permission == PackageManager.PERMISSION_GRANTED && ext_storage_permission == PackageManager.PERMISSION_GRANTED &&
                    wss_permission == PackageManager.PERMISSION_GRANTED){
                return true;
            }

            this.requestPermissions(new String[]{

                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE

            }, 1);

            return false;
        }
        return true;
    }

    /**
     * The same three-permission test as has_camera_permission_granted, but it never requests
     * anything. The permission callback uses it to confirm all three are held.
     */
    public boolean just_has_camera_permission_granted(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int ext_storage_permission = checkSelfPermission( Manifest.permission.READ_EXTERNAL_STORAGE);
            int camera_permission = checkSelfPermission( Manifest.permission.CAMERA);
            int wss_permission = checkSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if(camera_permission == PackageManager.PERMISSION_GRANTED && ext_storage_permission == PackageManager.PERMISSION_GRANTED &&
                    wss_permission == PackageManager.PERMISSION_GRANTED){
                return true;
            }

            return false;
        }
        return true;
    }



    /**
     * Requests only READ_EXTERNAL_STORAGE, with code 2, when it is missing. On Marshmallow and
     * later it returns false after the request, and the gallery opens from the callback instead.
     */
    public boolean has_read_external_storage_permission_granted(){

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int ext_storage_permission = checkSelfPermission( Manifest.permission.READ_EXTERNAL_STORAGE);

            if(ext_storage_permission == PackageManager.PERMISSION_GRANTED ){
                return true;
            }

            this.requestPermissions(new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE

            }, 2);

        }else{
            return true;
        }

        return false;
    }

    /**
     * Check-only counterpart used by callback case 2.
     */
    public boolean just_has_read_external_storage_permission_granted(){

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int ext_storage_permission = checkSelfPermission( Manifest.permission.READ_EXTERNAL_STORAGE);

            if(ext_storage_permission == PackageManager.PERMISSION_GRANTED ){
                return true;
            }
            else{
               return  false;
            }

        }

        return true;
    }


    /**
     * Camera permission is requested with code 3 when missing; callback case 3 then calls this
     * method again. Once permission is held, the scanner starts with request code 110, which
     * onActivityResult matches.
     */
    public void start_the_qr_scanner(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                requestPermissions(
                    new String[] { Manifest.permission.CAMERA },
                    3
                );

            }
            else {
                Intent android_scanner_act = new Intent(this, br_qb_scanner.class);
                startActivityForResult(android_scanner_act, 110);
            }
        } else {
            Intent android_scanner_act = new Intent(this, br_qb_scanner.class);
            startActivityForResult(android_scanner_act, 110);
        }
    }

    /**
     * Posts the dialog to the UI thread, so it may be called from a background thread.
     */
    public void scan_result_msg(){

        Log.d("shi","scan_result_msg()");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                new MaterialDialog.Builder(my_profile_view.this)
                        .theme(Theme.LIGHT)
                        .title("Not found")
                        .content("Sorry,nothing can be found.")
                        .positiveText("OK")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {

                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            }
                        })
                        .show();
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Check which request code is being answered
        switch(requestCode){

            case 1: // App ask required permissions

                // Only grantResults[0], the CAMERA entry, is tested, so all three permissions are
                // re-checked. For example, if camera is granted but write storage is denied,
                // just_has_camera_permission_granted returns false, the second toast shows and the
                // camera is not opened.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(my_profile_view.this, "Thank you, Enjoy Sample App.", Toast.LENGTH_LONG).show();
                    if(just_has_camera_permission_granted() == false ){
                        Toast.makeText(my_profile_view.this, "Please allow the needed permission before.", Toast.LENGTH_LONG).show();
                        break;
                    }
                    open_camera_to_snap();
                } else {
                    Toast.makeText(my_profile_view.this, "Please allow the camera permission to use this features.", Toast.LENGTH_LONG).show();
                }
                break;
            case 2:{ // App ask required permission for read external storage only.

                // Code 2 asked for a single permission, so grantResults[0] is the whole answer;
                // the re-check only confirms it.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(my_profile_view.this, "Thank you, Enjoy Sample App.", Toast.LENGTH_LONG).show();
                    if(just_has_read_external_storage_permission_granted() == false ){
                        Toast.makeText(my_profile_view.this, "Please allow the needed permission before.", Toast.LENGTH_LONG).show();
                        break;
                    }
                    open_gallery_to_select();
                } else {
                    Toast.makeText(my_profile_view.this, "Please allow the storage permission to use this features.", Toast.LENGTH_LONG).show();
                }
                break;

            }
            case 3: { // camera permission
                // On a grant it retries start_the_qr_scanner, which now passes its check and
                // launches the scanner.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(my_profile_view.this, "Camera permission granted, Retry Now.", Toast.LENGTH_LONG).show();
                    start_the_qr_scanner();
                } else {
                    Toast.makeText(my_profile_view.this, "Camera permission denied", Toast.LENGTH_LONG).show();
                }
            }
            break;

            default: {
                // Codes not issued by this class go to the superclass handler.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            break;

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; a cancelled capture, pick, crop or scan does
        // nothing.
        if (resultCode == my_profile_view.this.RESULT_OK) {

            if(requestCode == 110){
                // The scanned text comes back in the "scanned_code" extra and is only logged here.
                Log.v( "scanner" , data.getExtras().getString("scanned_code"));
            }

            if(requestCode == REQUEST_IMAGE_CAPTURE){
                try {
                    // Reads the full photo from the MediaStore row created in open_camera_to_snap,
                    // rotates and saves it to a file, and sends that file to the cropper.
                    Bitmap photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
                    picUri = Uri.fromFile(savebitmap(photo));
                    performCrop();
                }catch (Exception e){e.printStackTrace();}
            }
            else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

                // The cropper returns the Uri of the cropped image, which is read back as a
                // Bitmap.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == my_profile_view.this.RESULT_OK) {
                    Uri resultUri = result.getUri();
                    try {
                        thePic = MediaStore.Images.Media.getBitmap(my_profile_view.this.getContentResolver(), resultUri);

                        // The PNG quality value is ignored by Android because PNG is lossless.
                        // Base64.DEFAULT inserts line breaks into the string. The stored string is
                        // then reloaded through the byte getter, so the view shows exactly what
                        // was saved.
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        thePic.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byte[] b = baos.toByteArray();
                        String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);

                        helper_functions.set_my_profile_pic(getApplicationContext(),encodedImage);
                        RequestOptions options = new RequestOptions();
                        options.centerCrop().error(R.mipmap.profile_icon).priority(Priority.HIGH);
                        Glide.with(this).asBitmap().load(
                                helper_functions.get_my_profile_pic_array_byte(getApplicationContext())
                        ).apply(options).into(img_profile_icon);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                }
            }
            else if(requestCode== REQUEST_IMAGE_GALLERY){
                // Guards against a missing result intent before reading the picked Uri.
                if(data != null){
                    picUri = data.getData();
                    performCrop();
                }
            }
        }


    }

    /**
     * Builds a Uri for a fixed file name in the external cache directory, or returns null when
     * that directory is unavailable.
     */
    private Uri getCaptureImageOutputUri() {
        Uri outputFileUri = null;
        File getImage = getExternalCacheDir();
        if (getImage != null) {
            outputFileUri = Uri.fromFile(new File(getImage.getPath(), "pickImageResult.jpeg"));
        }
        return outputFileUri;
    }



    /**
     * Returns a new bitmap rather than changing src. Filtering is on, and a 90-degree turn swaps
     * width and height.
     */
    public static Bitmap rotateImage(Bitmap src, float degree) {
        // create new matrix object
        Matrix matrix = new Matrix();
        // setup rotation degree
        matrix.postRotate(degree);
        // return new bitmap rotated using matrix
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }


    /**
     * Always turns the bitmap 90 degrees clockwise, then writes it as a quality-100 JPEG to one
     * fixed file at the external storage root. Each capture replaces the previous file, since
     * FileOutputStream truncates it, and createNewFile just returns false when the file already
     * exists. For example, a 4000x3000 photo is saved as 3000x4000.
     */
    public static File savebitmap(Bitmap bmp) throws IOException {
        bmp = rotateImage(bmp,90);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        File ff = new File(Environment.getExternalStorageDirectory()+File.separator+"pickImageResult.jpeg");
        ff.createNewFile();
        FileOutputStream fo = new FileOutputStream(ff);
        fo.write(bytes.toByteArray());
        fo.close();
        return ff;

    }

    /**
     * The cropped image comes back in onActivityResult under
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void performCrop() {
        CropImage.activity(picUri)
                .start(this);
    }



    /**
     * Holds the last cropped bitmap and is written only in the crop branch of onActivityResult.
     */
    Bitmap thePic = null;
}
