/*
 * Asks the user to accept or reject a live-guest request whose details arrive as string extras. It
 * shows the requester's thumbnail and a description: the broadcaster text by default, or the
 * audience text with "xxx" replaced by the requester's name when req_type is "audience". Accept
 * emits "live_guest_req_cnf_accepted" with all eleven values and reject emits
 * "live_guest_req_cnf_rejected" with four of them. An audience request is sent on
 * BroadcasterActivity's socket and any other type on AudienceActivity's, and either button then
 * finishes the popup.
 */
package com.bradetro.vibolive_1.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bradetro.vibolive_1.Helpers.cache_helper;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.models.bc_end_point;
import com.bradetro.vibolive_1.ui_extensions.CircularImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class popup_live_guest_invitation_confirmer extends Activity {

    /**
     * These empty defaults stay in place only when the intent carries no extras bundle; otherwise
     * each is overwritten from the bundle, and getString yields null for a key that is missing.
     */
    String req_autocoding = "";
    String fuuid = "";
    String furmk = "";
    String fudiambal = "";
    String tinstid = "";
    String tinstrmk = "";
    String inst_req_diam = "";
    String lg_req_index = "";
    String req_type = "";
    String tinstowneruuid = "";
    String fu_name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The popup fills the screen with no title bar and ignores outside touches, so it closes
        // only after the user picks reject or accept.
        setContentView(R.layout.popup_live_guest_invitation_confirmer);

        RelativeLayout btn_reject = findViewById(R.id.btn_reject);
        RelativeLayout btn_accept = findViewById(R.id.btn_accept);

        if (this.getIntent() != null) {
            Bundle b = this.getIntent().getExtras();
            if (b != null) {
                req_autocoding = b.getString("req_autocoding");
                fuuid = b.getString("fuuid");
                furmk = b.getString("furmk");
                fudiambal = b.getString("fudiambal");
                tinstid = b.getString("tinstid");
                tinstrmk = b.getString("tinstrmk");
                inst_req_diam = b.getString("inst_req_diam");
                lg_req_index = b.getString("lg_req_index");
                req_type = b.getString("req_type"); // audience or broadcaster
                tinstowneruuid = b.getString("tinstowneruuid");
                fu_name = b.getString("fu_name");

                String lg_req_details_text = "";
                // The broadcaster wording is the default; it is replaced further down only for
                // audience requests.
                lg_req_details_text=this.getString(R.string.str_live_guest_request_details_text_broadcaster);
                CircularImageView imgtxtv_user_profile = this.findViewById(R.id.img_profile_icon);
                // The thumbnail address is built from the CDN base, "/ml_cdn/", the requester's
                // fuuid and "/thumb.png", and that full address also serves as the key for
                // cache_helper's expiry record.
                String img_url = bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + fuuid + "/thumb.png";
                String fname = img_url;
                // When cache_helper reports the image as expired, Glide is told to skip its memory
                // and disk caches so a fresh copy is fetched, and a new expiry date is recorded.
                // Otherwise normal caching applies. In both cases profile_icon is shown if loading
                // fails.
                if (cache_helper.check_if_uiimage_expired(this.getApplicationContext(), fname)) {
                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions = requestOptions.fitCenter();
                    requestOptions = requestOptions.error(R.mipmap.profile_icon);
                    requestOptions = requestOptions.skipMemoryCache(true);
                    requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
                    requestOptions = requestOptions.priority(Priority.HIGH);
                    Glide.with(this.getApplicationContext()).load(fname).apply(requestOptions).into(imgtxtv_user_profile);

                    cache_helper.set_expiry_date_for_uiimage(this.getApplicationContext(), fname);
                } else {
                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions = requestOptions.fitCenter();
                    requestOptions = requestOptions.error(R.mipmap.profile_icon);
                    requestOptions = requestOptions.priority(Priority.HIGH);
                    Glide.with(this.getApplicationContext()).load(fname).apply(requestOptions).into(imgtxtv_user_profile);
                }

                // Only the audience wording gets the requester's name; "xxx" in that string is
                // replaced with fu_name.
                if (req_type.equalsIgnoreCase("audience"))
                    lg_req_details_text=this.getString(R.string.str_live_guest_request_details_text_audience).replace("xxx", fu_name);

                ((TextView) this.findViewById(R.id.lbl_invitation_details)).setText(lg_req_details_text);
            }
        }

        btn_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("req_autocoding", req_autocoding);
                    obj.put("furmk", furmk);
                    obj.put("tinstid", tinstid);
                    obj.put("tinstrmk", tinstrmk);
                    // The socket is chosen by request type, so the static socket of the activity
                    // it belongs to must exist when the button is pressed.
                    if(req_type.equalsIgnoreCase("audience")) BroadcasterActivity.mSocket.emit("live_guest_req_cnf_rejected", obj);
                    else  AudienceActivity.mSocket.emit("live_guest_req_cnf_rejected", obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // finish() sits outside the try, so the popup closes even if building the JSON
                // fails and nothing is emitted.
                finish();
            }
        });

        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accept returns every value that arrived in the extras under the same key names,
                // including req_type and the requester's name, while reject returns only four of
                // them.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("req_autocoding",  req_autocoding);
                    obj.put("fuuid",  fuuid);
                    obj.put("furmk", furmk);
                    obj.put("fudiambal",  fudiambal);
                    obj.put("tinstid", tinstid);
                    obj.put("tinstrmk", tinstrmk);
                    obj.put("inst_req_diam", inst_req_diam);
                    obj.put("lg_req_index", lg_req_index);
                    obj.put("req_type", req_type);
                    obj.put("tinstowneruuid", tinstowneruuid);
                    obj.put("fu_name", fu_name);

                    if(req_type.equalsIgnoreCase("audience")) BroadcasterActivity.mSocket.emit("live_guest_req_cnf_accepted", obj);
                    else  AudienceActivity.mSocket.emit("live_guest_req_cnf_accepted", obj);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
    }
}
