/*
 * Shows one received chat message in a full-screen window with no title bar, and lets the user
 * reply to it. onCreate reads the message id from the launching intent, shows a spinner and starts
 * a worker thread that calls get_msg_from_peer. That method posts the id, together with the
 * user's, device's and app's identifiers, to the chat server and parses the JSON array it gets
 * back into live_chat objects. Back on the UI thread, the first returned message fills in the
 * text, the sender avatar and the sender name. The reply button passes that message's sender and
 * the same message id to activity_quick_message_sender, then closes this window.
 */
package com.bradetro.vibolive_1.ui.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bradetro.vibolive_1.GlobalVars;
import com.bradetro.vibolive_1.Helpers.cache_helper;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.models.Live_User;
import com.bradetro.vibolive_1.models.bc_end_point;
import com.bradetro.vibolive_1.ui_extensions.CircularImageView;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class activity_quick_message_displayer extends Activity {
    /**
     * Holds whatever get_msg_from_peer returned. It starts empty, so the reply button does nothing
     * until a fetch has produced at least one message. Only index 0 is ever shown or replied to.
     */
    List<live_chat> chat_resp = new ArrayList<live_chat>();
    /**
     * Taken from the "b_receivd_msg_id" extra and left empty when that extra is absent. The value
     * is both sent to the server and forwarded to the reply screen.
     */
    String b_receivd_msg_id="";
    TextView lbl_msg_details, lbl_sender_name;
    CircularImageView img_sender_profile_icon;
    RelativeLayout btn_reply, btn_close;
    ProgressDialog progress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the window do not close it, so the user leaves through the close button,
        // the reply button or back.
        setFinishOnTouchOutside(false);
        //region //full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //endregion
        setContentView(R.layout.activity_quick_message_displayer);
        progress = new ProgressDialog(this);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        lbl_msg_details = findViewById(R.id.lbl_msg_details);
        btn_reply = findViewById(R.id.btn_reply);
        btn_close = findViewById(R.id.btn_close);
        img_sender_profile_icon = findViewById(R.id.img_sender_profile_icon);
        lbl_sender_name = findViewById(R.id.lbl_sender_name);

        final activity_quick_message_displayer activity = this;

        btn_close.setOnClickListener((view) -> activity.finish());
        Bundle _b_extra = getIntent().getExtras();
        if (_b_extra != null) {
            if(_b_extra.containsKey("b_receivd_msg_id")){
                b_receivd_msg_id = _b_extra.getString("b_receivd_msg_id");
            }
        }
        // The spinner stays up until get_msg_from_peer dismisses it, which that method does on
        // each of its paths.
        progress.setMessage("Retreiving...");
        progress.show();
        Thread T = new Thread(() -> {
            try {
                // Runs on the worker thread because the method does blocking network I/O.
                // chat_resp is replaced by the new list, which is empty when the request fails
                // before any message is parsed.
                chat_resp = get_msg_from_peer(activity, b_receivd_msg_id, progress);
                activity.runOnUiThread(() -> {
                    // An empty result leaves the views as the layout set them, with no notice to
                    // the user.
                    if (chat_resp.size() > 0) {

                        // From API 24 the mode flag is passed, and FROM_HTML_MODE_LEGACY gives the
                        // same parsing as the one-argument call used on older releases.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            lbl_msg_details.setText(Html.fromHtml(chat_resp.get(0).c_msg_text, Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            lbl_msg_details.setText(Html.fromHtml(chat_resp.get(0).c_msg_text));
                        }

                        // The avatar URL is built from the sender's uid; for example, a
                        // c_from_uuid of "abc" gives the pix CDN server followed by
                        // /ml_cdn/abc/tl.png.
                        String img_thumb_url=bc_end_point.end_p_pix_cdn_server + "/ml_cdn/"+chat_resp.get(0).c_from_uuid+"/tl.png";
                        // Both branches load the same URL in the same way. The only difference is
                        // that an expired entry gets a fresh expiry date stored after the load has
                        // started.
                        boolean is_expired=cache_helper.check_if_uiimage_expired(getApplicationContext(),img_thumb_url);

                        if (is_expired == true) {
                            Glide
                                    .with(getApplicationContext())
                                    .load(img_thumb_url)
                                    .apply(RequestOptions.centerCropTransform())
                                    .into(img_sender_profile_icon);

                            cache_helper.set_expiry_date_for_uiimage(getApplicationContext(),img_thumb_url);
                        } else {
                            Glide.with(getApplicationContext()).load(img_thumb_url)
                                    .apply(RequestOptions.centerCropTransform())
                                    .into(img_sender_profile_icon);
                        }
                        lbl_sender_name.setText(chat_resp.get(0).c_msg_sen_name);
                    }
                });
            }catch (Exception ex){ex.printStackTrace();}});T.start();
        // Registered right after the fetch thread starts, so a tap can arrive before the server
        // has replied.
        btn_reply.setOnClickListener((view)->{
            // Until a message has been fetched there is nobody to reply to.
            if (chat_resp.isEmpty()) {
                return;
            }
            // The reply target is rebuilt from the fetched message. Its sender uid becomes
            // autocoding, which the sender screen uses for the receiver avatar URL, and the sender
            // name becomes the receiver name shown there.
            Live_User selected_user=new Live_User();
            selected_user.autocoding=chat_resp.get(0).c_from_uuid;
            selected_user.user_full_name=chat_resp.get(0).c_msg_sen_name;
            final Intent intent = new Intent(activity, activity_quick_message_sender.class);
            intent.putExtra("msg_to_user",selected_user);
            // Passing the id on makes the new message a reply to this one.
            intent.putExtra("b_receivd_msg_id",b_receivd_msg_id);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);activity.startActivity(intent);
            // This window finishes, so the sender screen replaces it instead of sitting on top of
            // it.
            activity.finish();
        });
    }

    /**
     * Fetches the message or messages for msg_uid with a blocking HTTP POST, so it must be called
     * off the UI thread. If the stored current uid is empty, no request is made and an empty list
     * is returned. An exception is printed and the messages parsed before it stay in the list. The
     * spinner is dismissed on every path, and the returned list is never null.
     */
    public static List<live_chat> get_msg_from_peer(Context _context, String msg_uid, ProgressDialog progress){
        String cur_uid = helper_functions.get_current_uid(_context);
        List<live_chat> msgs= new ArrayList<live_chat>();
        if (!cur_uid.equalsIgnoreCase("")) {
            try {


                String magix_api_url = bc_end_point.end_p_comm_server + "/mlhandler/chts/git_msg_frm_peer";
                HttpURLConnection conn = (HttpURLConnection) (new URL(magix_api_url)).openConnection();
                conn.setRequestMethod("POST");
                {
                    // Form fields identifying the user, the device, the app build and the
                    // endpoint, plus the id of the wanted message.
                    List<NameValuePair> postParams = new ArrayList<NameValuePair>(15);
                    {
                        postParams.add(new BasicNameValuePair("usrid", cur_uid));
                        postParams.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                        postParams.add(new BasicNameValuePair("AppName", _context.getPackageName()));
                        postParams.add(new BasicNameValuePair("platform", "Android"));
                        postParams.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                        // The device name is URL-encoded here, before it goes to getQuery with the
                        // other values.
                        postParams.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                        postParams.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));
                        postParams.add(new BasicNameValuePair("msg_uid",msg_uid));
                    }
                    OutputStream os = conn.getOutputStream();
                    // The body is written and the stream closed before getInputStream is called
                    // below, because the request has to be complete before the reply is read.
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));{writer.write(helper_functions.getQuery(postParams));}writer.flush();writer.close();os.close();
                }

                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                String data = helper_functions.convertInputStreamToString(bis);
                // A null or empty body is treated as no messages rather than as an error.
                if (data == null || data.equalsIgnoreCase("")) {
                } else {
                    // The reply must be a JSON array; a body that is not one throws here and goes
                    // to the catch, leaving the list empty.
                    JSONArray json_resp = new JSONArray(data);
                    for (int i = 0; i <= json_resp.length() - 1; i++) {
                        JSONObject jsonObj = json_resp.optJSONObject(i);
                        live_chat msg = new live_chat();
                        // Every field is read with optString, so a missing key gives an empty
                        // string instead of an exception.
                        msg.autocoding = jsonObj.optString("autocoding");
                        msg.c_uuid = jsonObj.optString("c_uuid");
                        msg.c_from_uuid = jsonObj.optString("c_from_uuid");
                        msg.c_msg_text = jsonObj.optString("c_msg_text");
                        msg.c_msg_stamp = jsonObj.optString("c_msg_stamp");
                        msg.c_msg_from_country = jsonObj.optString("c_msg_from_country");
                        msg.c_msg_from_ip = jsonObj.optString("c_msg_from_ip");
                        msg.c_msg_isb = jsonObj.optString("c_msg_isb");
                        msg.c_msg_to_uuid = jsonObj.optString("c_msg_to_uuid");
                        msg.c_msg_repl_tou = jsonObj.optString("c_msg_repl_tou");
                        msg.c_msg_sen_name = jsonObj.optString("c_msg_sen_name");
                        msg.c_msg_type=jsonObj.optString("c_msg_type");
                        msgs.add(msg);
                    }
                }
                progress.dismiss();
            } catch (Exception ex)
            {
                ex.printStackTrace();
                progress.dismiss();
            }
        }
        progress.dismiss();
        return msgs;
    }
}
