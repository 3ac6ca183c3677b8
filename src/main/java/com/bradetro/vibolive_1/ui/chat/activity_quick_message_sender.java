/*
 * Composes and sends a short paid message to one user, and also serves for replying to a received
 * message. onCreate reads the target Live_User and an optional reply-to id from the intent, shows
 * both avatars and names, and asks the server for the current message price on a worker thread.
 * The send button rejects empty text and compares the locally stored diamond balance with
 * msg_price. It then either opens the recharge popup or submits the message on another worker
 * thread. A reply of "ins" deducts the price from the stored balance, and "no_bal" shows a warning
 * whose OK button opens the recharge popup.
 */
package com.bradetro.vibolive_1.ui.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bradetro.vibolive_1.Helpers.cache_helper;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.models.Live_User;
import com.bradetro.vibolive_1.models.bc_end_point;
import com.bradetro.vibolive_1.ui.popup_recharge_coins_diamonds_confirmation;
import com.bradetro.vibolive_1.ui_extensions.CircularImageView;

public class activity_quick_message_sender extends Activity {
    CircularImageView img_sender_profile_icon, img_receiver_profile_icon;
    TextView lbl_sender_name, lbl_receiver_name, txt_msg_text, lbl_message_price_details;
    RelativeLayout btn_reject, btn_send;
    ProgressDialog progress;
    int CharacterLimit = 255;
    /**
     * Price of one message in diamonds. It is 1 until the server's price arrives, so a send tapped
     * before then is checked against 1.
     */
    int msg_price=1;
    /**
     * Must be present, because onCreate reads it for the receiver avatar and name; the launching
     * intent therefore has to carry a "msg_to_user" extra.
     */
    Live_User msg_to_user;
    /**
     * "0" when the screen opens for a new message; otherwise the id of the message being answered,
     * which is sent to the server along with the text.
     */
    String b_reply_to_msg_id="0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        //region //full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //endregion
        setContentView(R.layout.activity_quick_message_sender);
        Bundle _b_extra = getIntent().getExtras();
        if (_b_extra != null) {
            // Gets back the Live_User that the caller put in as a Serializable extra, for example
            // from the displayer's reply button.
            this.msg_to_user = (Live_User)_b_extra.getSerializable("msg_to_user");
            if(_b_extra.containsKey("b_receivd_msg_id")){
                b_reply_to_msg_id = _b_extra.getString("b_receivd_msg_id");
            }
        }
        progress = new ProgressDialog(this);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        img_sender_profile_icon = findViewById(R.id.img_sender_profile_icon);
        lbl_sender_name = findViewById(R.id.lbl_sender_name);
        img_receiver_profile_icon = findViewById(R.id.img_receiver_profile_icon);
        lbl_receiver_name = findViewById(R.id.lbl_receiver_name);
        txt_msg_text = findViewById(R.id.txt_msg_text);
        btn_send = findViewById(R.id.btn_send);
        btn_reject = findViewById(R.id.btn_reject);
        lbl_message_price_details = findViewById(R.id.lbl_message_price_details);
        btn_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The sender side shows the current user's own avatar, built from their uid in the same
        // ml_cdn/<uid>/tl.png form used for the receiver below.
        String img_thumb_url=bc_end_point.end_p_pix_cdn_server + "/ml_cdn/"+helper_functions.get_current_uid(this)+"/tl.png";
        // An expired cache entry only causes a new expiry date to be stored after the load starts;
        // the Glide call is the same in both branches.
        boolean is_expired=cache_helper.check_if_uiimage_expired(getApplicationContext(),img_thumb_url);
        if (is_expired == true) {
            Glide
                    .with(getApplicationContext())
                    .load(img_thumb_url)
                    .apply(RequestOptions.centerCropTransform())
                    .into(img_sender_profile_icon);
            cache_helper.set_expiry_date_for_uiimage(getApplicationContext(),img_thumb_url);
        } else {
            Glide.with(getApplicationContext()).load(img_thumb_url).
                    apply(RequestOptions.centerCropTransform())
                    .into(img_sender_profile_icon);
        }
        lbl_sender_name.setText(helper_functions.get_my_nickname(this));

        img_thumb_url=bc_end_point.end_p_pix_cdn_server + "/ml_cdn/"+msg_to_user.autocoding+"/tl.png";
        is_expired=cache_helper.check_if_uiimage_expired(getApplicationContext(),img_thumb_url);

        if (is_expired == true) {
            Glide
                    .with(getApplicationContext())
                    .load(img_thumb_url)
                    .apply(RequestOptions.centerCropTransform())
                    .into(img_receiver_profile_icon);
            cache_helper.set_expiry_date_for_uiimage(getApplicationContext(),img_thumb_url);
        } else {
            Glide.with(getApplicationContext()).load(img_thumb_url).
                    apply(RequestOptions.centerCropTransform())
                    .into(img_receiver_profile_icon);
        }
        lbl_receiver_name.setText(msg_to_user.user_full_name);


        // The price lookup blocks, so it runs off the UI thread. The raw reply is kept in a field
        // of the anonymous Runnable so that the UI runnable can read it.
        Thread tet = new Thread(new Runnable() {
            String resp_string = "";
            @Override
            public void run() {
                try
                {
                    resp_string = helper_functions.get_msg_price(activity_quick_message_sender.this);
                    // A reply that is not a number throws here, inside the try, and keeps the default price.
                    final int new_price = Integer.valueOf(resp_string);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A reply of exactly "0" means the message is free, and the price line
                            // is hidden. Any other number becomes the price and the line is shown;
                            // for example, "3" sets msg_price to 3. Only the line's visibility
                            // changes here, not its text.
                            if (resp_string.equalsIgnoreCase("0"))
                            {
                                msg_price=0;
                                lbl_message_price_details.setVisibility(View.GONE);
                            }else
                            {
                                msg_price=new_price;
                                lbl_message_price_details.setVisibility(View.VISIBLE);
                            }

                        }
                    });
                }catch (Exception ex){ex.printStackTrace();}
            }
        });tet.start();
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a completely empty string is refused; text made only of spaces is accepted.
                if (txt_msg_text.getText().toString().equalsIgnoreCase(""))
                {
                    final MaterialDialog dialog = new MaterialDialog.Builder(activity_quick_message_sender.this)
                            .theme(Theme.LIGHT)
                            .title("Warning!")
                            .content("Cannot send an empty message!")
                            .positiveText("OK")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                }
                            }).show();
                    return;
                }

                //check diamonds balance
                int my_diamonds_balance=helper_functions.get_my_diamonds_balance(activity_quick_message_sender.this);
                // Uses the balance stored on the device and does not ask the server. For example,
                // a balance of 0 with msg_price 1 opens the recharge popup, while with msg_price 0
                // any balance passes.
                if(my_diamonds_balance < msg_price)
                {
                    open_diamonds_recharger();
                }else
                {
                    // The spinner is passed into submit_msg_to_peer below; nothing else in this
                    // class dismisses it.
                    progress.setMessage("Sending...");
                    progress.show();
                    Thread tet = new Thread(new Runnable() {
                        String resp_string="";
                        @Override
                        public void run() {
                            try
                            {
                                // Blocking call on the worker thread that sends the typed text
                                // with the receiver and the reply-to id. The string it returns
                                // decides what the UI does next.
                                resp_string = helper_functions.submit_msg_to_peer(activity_quick_message_sender.this,msg_to_user,txt_msg_text.getText().toString(), b_reply_to_msg_id,"", progress);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // "no_bal" means the server refused the message for lack
                                        // of diamonds. The text is kept, so the user can send
                                        // again after recharging from the dialog's OK button.
                                        if (resp_string.equalsIgnoreCase("no_bal")){
                                            final MaterialDialog dialog = new MaterialDialog.Builder(activity_quick_message_sender.this)
                                                    .theme(Theme.LIGHT)
                                                    .title("Warning!")
                                                    .content("You don't have enough diamonds!")
                                                    .positiveText("OK")
                                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                            open_diamonds_recharger();
                                                        }
                                                    }).show();
                                            return;
                                        }
                                        // Any reply other than "no_bal" clears the input. A reply
                                        // that is neither "no_bal" nor "ins" then shows nothing
                                        // further.
                                        txt_msg_text.setText("");
                                        if (resp_string.equalsIgnoreCase("ins"))
                                        {

                                            // After the server accepts the message, the stored
                                            // balance is lowered to match; for example, 10
                                            // diamonds at price 3 becomes 10 + (-3) = 7. A free
                                            // message leaves the balance untouched.
                                            if(msg_price > 0){
                                                int my_diamonds_balance=helper_functions.get_my_diamonds_balance(activity_quick_message_sender.this);
                                                int diamonds_to_deduct=-msg_price;
                                                my_diamonds_balance=my_diamonds_balance + diamonds_to_deduct;
                                                helper_functions.set_my_diamonds_balance(activity_quick_message_sender.this,my_diamonds_balance);
                                            }
                                            Toast.makeText(activity_quick_message_sender.this,"Message Sent.",Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }
                                });
                            }catch (Exception ex){ex.printStackTrace();}
                        }
                    });tet.start();
                }
            }
        });

    }
    /**
     * Opens the recharge popup with the text of str_missing_balance_to_send_msg, where every "xxx"
     * is replaced by the current price; for example, with msg_price 3, "xxx" becomes "3".
     */
    public void open_diamonds_recharger(){
        final Intent intent = new Intent(activity_quick_message_sender.this, popup_recharge_coins_diamonds_confirmation.class);
        intent.putExtra("ref_source", "");
        intent.putExtra("popup_details", getString(R.string.str_missing_balance_to_send_msg).replace("xxx",String.valueOf(msg_price)));
        startActivity(intent);
    }
}
