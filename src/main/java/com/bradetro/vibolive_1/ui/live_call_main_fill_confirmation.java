/*
 * Fills and shows the direct-call confirmation panel for the other room's user: profile picture,
 * name, country and age, and a prompt that names that user. All data comes from
 * outer.othe_DC_room, which must be set before this runs, and it must run on the UI thread because
 * it changes views.
 */
package com.bradetro.vibolive_1.ui;

import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bradetro.vibolive_1.Helpers.cache_helper;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.models.dc_end_point;

class live_call_main_fill_confirmation implements Runnable {
    final live_call_main outer;

    live_call_main_fill_confirmation(live_call_main outer) {
        this.outer = outer;
    }

    public void run() {
        String picUrl = dc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + this.outer.othe_DC_room.uuid + "/tl.png";
        // When the cached picture has expired, Glide skips its memory and disk caches so the
        // picture is fetched again, and the expiry is then reset; otherwise a cached copy may be
        // used.
        if (cache_helper.check_if_uiimage_expired(this.outer.getApplicationContext(), picUrl)) {
            RequestOptions freshOptions = (new RequestOptions()).centerCrop().error(R.mipmap.default_profile_pic).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).priority(Priority.HIGH);
            Glide.with(this.outer.getApplicationContext()).load(picUrl).apply(freshOptions).into(this.outer.btn_audience_profile_pic);
            cache_helper.set_expiry_date_for_uiimage(this.outer.getApplicationContext(), picUrl);
        } else {
            RequestOptions cachedOptions = (new RequestOptions()).centerCrop().error(R.mipmap.default_profile_pic).priority(Priority.HIGH);
            Glide.with(this.outer.getApplicationContext()).load(picUrl).apply(cachedOptions).into(this.outer.btn_audience_profile_pic);
        }

        this.outer.lbl_user_name.setText(this.outer.othe_DC_room.user_name);
        // Country and age are joined with a comma, e.g. "FR" and 25 give "FR, 25".
        this.outer.lbl_user_country_age.setText(this.outer.othe_DC_room.r_inst_country + ", " + this.outer.othe_DC_room.user_age);
        String template = this.outer.getString(R.string.str_direct_call_confirmation_text);
        // Every "xxx" in the template becomes the user name, e.g. "Call xxx?" with name "Sam"
        // gives "Call Sam?".
        String confirmationText = template.replace("xxx", this.outer.othe_DC_room.user_name);
        this.outer.lbl_confirmation_dialog_text.setText(confirmationText);
        this.outer.dv_request_confirmation.setVisibility(View.VISIBLE);
        this.outer.dv_skip_to_next.setVisibility(View.GONE);
    }
}
