/*
 * Adds one incoming message to the call screen and must run on the UI thread. A c_isb of 0 adds a
 * row to the comment list, with a round sender thumbnail that opens the sender's profile, and then
 * scrolls to the end. Any other value adds a bullet message that animates across its area and is
 * removed when the animation ends.
 */
package com.bradetro.vibolive_1.ui;

import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.models.dc_end_point;
import com.bradetro.vibolive_1.ui_extensions.CircularImageView;

class live_call_main_show_comment implements Runnable {
    final live_call_main outer;
    final int c_isb;
    final String c_sender;
    final String c_text;
    final String origin;
    final String c_uuid;

    live_call_main_show_comment(live_call_main outer, int c_isb, String c_sender, String c_text, String origin, String c_uuid) {
        this.outer = outer;
        this.c_isb = c_isb;
        this.c_sender = c_sender;
        this.c_text = c_text;
        this.origin = origin;
        this.c_uuid = c_uuid;
    }

    public void run() {
        if (this.c_isb == 0) {
            View commentView = LayoutInflater.from(this.outer).inflate(R.layout.comment_layout, null, false);
            TextView commentLabel = commentView.findViewById(R.id.txt_comment_label);
            commentLabel.setText(this.c_sender + ": " + this.c_text);
            // origin must not be null; "s" in any letter case colours the text with the theme
            // colour, and anything else makes it white.
            if (this.origin.equalsIgnoreCase("s")) {
                commentLabel.setTextColor(ContextCompat.getColor(this.outer, R.color.mjahul_top_bg_color));
            } else {
                commentLabel.setTextColor(ContextCompat.getColor(this.outer, android.R.color.white));
            }

            SimpleDraweeView senderThumb = commentView.findViewById(R.id.img_sender_thumb);
            // The thumbnail URL is the CDN base, then "/ml_cdn/", the sender uuid and
            // "/thumb.png".
            senderThumb.setImageURI(Uri.parse(dc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + this.c_uuid + "/thumb.png"));
            int borderColor = this.outer.getResources().getColor(R.color.mjahul_top_bg_color);
            // The thumbnail is drawn as a circle with a 1-pixel border in the theme colour; the
            // default profile picture shows while it loads and if it fails.
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(5.0F);
            roundingParams.setBorder(borderColor, 1.0F);
            roundingParams.setRoundAsCircle(true);
            senderThumb.getHierarchy().setRoundingParams(roundingParams);
            senderThumb.getHierarchy().setFailureImage(R.mipmap.default_profile_pic);
            senderThumb.getHierarchy().setPlaceholderImage(R.mipmap.default_profile_pic);
            senderThumb.setOnClickListener(new live_call_main_show_comment_open_profile(this));
            this.outer.dv_comments_host.addView(commentView);
            // The scroll is posted rather than done now, so it runs after the new row is laid out
            // and the end of the list includes that row.
            this.outer.dv_comment_scroller.post(new live_call_main_show_comment_scroll_down(this));
        } else {
            View bulletView = LayoutInflater.from(this.outer).inflate(R.layout.bullet_message_layout, null, false);
            TextView senderName = bulletView.findViewById(R.id.txt_bullet_message_sender_name);
            senderName.setText(this.c_sender);
            TextView content = bulletView.findViewById(R.id.txt_bullet_message_content);
            content.setText(this.c_text);
            CircularImageView profilePic = bulletView.findViewById(R.id.img_bullet_message_sender_profile_pic);
            // The bullet uses the sender's sav.png, not the thumbnail.
            profilePic.download_image_from(dc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + this.c_uuid + "/sav.png");
            this.outer.dv_bullet_messages_area.addView(bulletView);
            Animation animation = AnimationUtils.loadAnimation(this.outer, R.anim.bullet_message);
            // The listener is given the bullet view so it can take the view out of its parent once
            // the animation ends; without it, bullets would pile up in the area.
            animation.setAnimationListener(new live_call_main_show_comment_remove_bullet(this, bulletView));
            bulletView.startAnimation(animation);
        }

    }
}
