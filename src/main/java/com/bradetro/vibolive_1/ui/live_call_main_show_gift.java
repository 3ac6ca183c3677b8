/*
 * Shows one received gift in two places and must run on the UI thread: as a row in the comment
 * list and as an animated overlay in the gifts container. Both views load the sender's picture
 * from the CDN by senderId and the gift image from gift_d_link. The overlay's animation listener
 * reports the gift to its model when the animation starts and asks for repeats when it ends, and
 * the gift object keeps the overlay view. The row's thumbnail opens the sender's profile, and the
 * list then scrolls to its end.
 */
package com.bradetro.vibolive_1.ui;

import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bradetro.vibolive_1.Helpers.cache_helper;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.models.Room_Gift;
import com.bradetro.vibolive_1.models.dc_end_point;
import com.bradetro.vibolive_1.ui_extensions.CircularImageView;

class live_call_main_show_gift implements Runnable {
    final live_call_main outer;
    final Room_Gift newgift;

    live_call_main_show_gift(live_call_main outer, Room_Gift newgift) {
        this.outer = outer;
        this.newgift = newgift;
    }

    public void run() {
        View commentView = LayoutInflater.from(this.outer).inflate(R.layout.comment_layout, null, false);
        TextView commentLabel = commentView.findViewById(R.id.txt_comment_label);
        commentLabel.setTextColor(ContextCompat.getColor(this.outer, R.color.mjahul_top_bg_color));
        // The row text is the sender name, a colon, the localized "sent" string and three spaces,
        // e.g. "Sam: sent   "; the small gift image in the row is made visible next.
        SpannableStringBuilder commentText = new SpannableStringBuilder(this.newgift.sender_name + ": " + this.outer.getString(R.string.str_sent) + "   ");
        SimpleDraweeView commentGift = commentView.findViewById(R.id.img_cmt_gft);
        commentGift.setVisibility(View.VISIBLE);
        commentLabel.setText(commentText, TextView.BufferType.SPANNABLE);
        View giftView = LayoutInflater.from(this.outer).inflate(R.layout.gift_layout, null, false);
        TextView sentAGiftLabel = giftView.findViewById(R.id.txt_gift_sent_a_gift);
        TextView senderName = giftView.findViewById(R.id.txt_gift_sender_name);
        senderName.setText(this.newgift.sender_name);
        CircularImageView senderPic = giftView.findViewById(R.id.img_gift_sender_profile_pic);
        String picUrl = dc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + this.newgift.senderId + "/sav.png";
        // An expired cached picture is fetched again with Glide's memory and disk caches skipped,
        // and its expiry is then reset; if loading fails, the profile icon shows.
        if (cache_helper.check_if_uiimage_expired(this.outer, picUrl)) {
            RequestOptions freshOptions = (new RequestOptions()).centerCrop().error(R.mipmap.profile_icon).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).priority(Priority.HIGH);
            Glide.with(this.outer).load(picUrl).apply(freshOptions).into(senderPic);
            cache_helper.set_expiry_date_for_uiimage(this.outer, picUrl);
        } else {
            RequestOptions cachedOptions = (new RequestOptions()).centerCrop().error(R.mipmap.profile_icon).priority(Priority.HIGH);
            Glide.with(this.outer).load(picUrl).apply(cachedOptions).into(senderPic);
        }

        SimpleDraweeView giftReceived = giftView.findViewById(R.id.img_gift_received);
        // gift_d_link must not be null.
        String giftLink = this.newgift.gift_d_link;
        // Links ending in .gif, in any letter case, get an autoplaying animated controller on each
        // image (a controller shows on one view only); other links load as a still URI.
        if (giftLink.toLowerCase().endsWith(".gif".toLowerCase())) {
            giftReceived.setController(Fresco.newDraweeControllerBuilder().setUri(giftLink).setAutoPlayAnimations(true).build());
            commentGift.setController(Fresco.newDraweeControllerBuilder().setUri(giftLink).setAutoPlayAnimations(true).build());
        } else {
            Uri giftUri = Uri.parse(giftLink);
            giftReceived.setImageURI(giftUri);
            commentGift.setImageURI(giftUri);
        }

        this.outer.dv_gifts_container.addView(giftView);
        // The gift object keeps a reference to the overlay view it produced.
        this.newgift.generated_view = giftView;
        Animation animation = AnimationUtils.loadAnimation(this.outer, R.anim.gift_come_in_out);
        // The listener calls gift_added when the animation starts, and calls repeat_gift with the
        // count when it ends if the count is above 1.
        animation.setAnimationListener(new live_call_main_show_gift_count(this));
        giftView.startAnimation(animation);
        SimpleDraweeView senderThumb = commentView.findViewById(R.id.img_sender_thumb);
        // The row uses thumb.png while the overlay uses sav.png for the same sender.
        senderThumb.setImageURI(Uri.parse(dc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + this.newgift.senderId + "/thumb.png"));
        int borderColor = this.outer.getResources().getColor(R.color.mjahul_top_bg_color);
        // The thumbnail is drawn as a circle with a 1-pixel theme-coloured border; the default
        // profile picture shows while it loads and if it fails.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(5.0F);
        roundingParams.setBorder(borderColor, 1.0F);
        roundingParams.setRoundAsCircle(true);
        senderThumb.getHierarchy().setRoundingParams(roundingParams);
        senderThumb.getHierarchy().setFailureImage(R.mipmap.default_profile_pic);
        senderThumb.getHierarchy().setPlaceholderImage(R.mipmap.default_profile_pic);
        // Tapping the thumbnail opens the sender's profile with its actions button hidden.
        senderThumb.setOnClickListener(new live_call_main_show_gift_open_profile(this));
        this.outer.dv_comments_host.addView(commentView);
        // The scroll is posted so it runs after the new row has been laid out.
        this.outer.dv_comment_scroller.post(new live_call_main_show_gift_scroll_down(this));
    }
}
