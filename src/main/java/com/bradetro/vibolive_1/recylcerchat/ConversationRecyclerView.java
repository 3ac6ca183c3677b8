/*
 * Turns a list of live_chat messages into chat rows. getItemViewType compares each sender id with
 * helper_functions.get_current_uid to pick an own (ME) or received (YOU) row, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder sends the holder to the matching configure
 * method. Each configure method resets the image size, then shows text, a Glide-loaded photo or
 * gift, or a location icon according to c_msg_type. Image and location rows get click listeners
 * that use the stored activity to open an image viewer or a geo: map intent.
 */
package com.bradetro.vibolive_1.recylcerchat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.ui.ImageViewerActivity;
import com.bradetro.vibolive_1.ui.chat.live_chat;

import java.util.List;

public class ConversationRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder;
     * getItemViewType returns only YOU or ME.
     */
    private final int DATE = 0;
    private final int YOU = 1;
    private final int ME = 2;

    /**
     * Messages in display order; RecyclerView positions index straight into this list.
     */
    private List<live_chat> items;
    private Context mContext;
    /**
     * Host activity that the click listeners use to start the image viewer and the map intent.
     */
    public Activity activity;

    public ConversationRecyclerView(Context context, List<live_chat> items, Activity activity) {
        this.mContext = context;
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // One row per message, so adapter positions equal list indices.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Case-insensitive comparison, so "AB12" and "ab12" both count as ME; a null c_from_uuid
        // throws here.
        if (items.get(position).c_from_uuid.equalsIgnoreCase(helper_functions.get_current_uid(mContext))) {
            return ME;
        }
        return YOU;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Anything that is not a received message is shown as an own message
        switch (viewType) {

            default:
                viewHolder = new HolderMe(inflater.inflate(R.layout.layout_holder_me, parent, false));
                break;

            case YOU:
                viewHolder = new HolderYou(inflater.inflate(R.layout.layout_holder_you, parent, false));
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Switches on the holder's own type, so the cast matches the class that onCreateViewHolder
        // built; any type other than YOU is cast to HolderMe.
        switch (holder.getItemViewType()) {

            case YOU:
                configureHolderYou((HolderYou) holder, position);
                break;

            default:
                configureHolderMe((HolderMe) holder, position);
                break;

        }

    }

    /**
     * Binds an own-message row. The ifs are not chained with else, but each needs a different
     * c_msg_type, so at most one runs; an unknown type leaves visibility and content as the
     * recycled view had them.
     */
    private void configureHolderMe(HolderMe holderMe, int position) {
        // A location row shrinks the image view, so a recycled row first gets the layout's size back.
        int image_size = mContext.getResources().getDimensionPixelSize(R.dimen.chat_image_size);
        holderMe.getImageChat().getLayoutParams().height = image_size;
        holderMe.getImageChat().getLayoutParams().width = image_size;

        // An empty type means plain text: c_msg_text is the body and the image view is hidden.
        if (items.get(position).c_msg_type.equalsIgnoreCase("")) {
            holderMe.getChatText().setVisibility(View.VISIBLE);
            holderMe.getChatText().setText(items.get(position).c_msg_text);
            holderMe.getImageChat().setVisibility(View.GONE);
        }

        if (items.get(position).c_msg_type.equalsIgnoreCase("photo")) {
            holderMe.getChatText().setVisibility(View.GONE);
            holderMe.getImageChat().setVisibility(View.VISIBLE);
            // fitCenter fits the whole picture inside the view; if loading fails, the error
            // drawable is shown instead.
            RequestOptions options = new RequestOptions()
                    .fitCenter()
                    .error(R.mipmap.vibo_user_bg)
                    .priority(Priority.HIGH);
            Glide.with(mContext).asBitmap().load(items.get(position).c_msg_text).apply(options).into(holderMe.getImageChat());
            // The lambda reads items.get(position) at tap time, using the position captured when
            // the row was bound.
            holderMe.getImageChat().setOnClickListener(view -> ImageViewerActivity.start(activity, items.get(position).c_msg_text, holderMe.getImageChat()));
        }

        if (items.get(position).c_msg_type.equalsIgnoreCase("gift")) {
            holderMe.getChatText().setVisibility(View.GONE);
            holderMe.getImageChat().setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions()
                    .fitCenter()
                    .error(R.mipmap.profile_icon)
                    .priority(Priority.HIGH);
            // The check is case-sensitive: "rose.gif" is decoded as an animated GIF, while
            // "rose.GIF" or any other ending loads as a still bitmap.
            if(items.get(position).c_msg_text.endsWith(".gif")){
                Glide.with(mContext).asGif().load(items.get(position).c_msg_text).apply(options).into(holderMe.getImageChat());
                holderMe.getImageChat().setOnClickListener(view -> ImageViewerActivity.start(activity, items.get(position).c_msg_text, holderMe.getImageChat()));
            }else {
                Glide.with(mContext).asBitmap().load(items.get(position).c_msg_text).apply(options).into(holderMe.getImageChat());
                holderMe.getImageChat().setOnClickListener(view -> ImageViewerActivity.start(activity, items.get(position).c_msg_text, holderMe.getImageChat()));
            }

        }

        if (items.get(position).c_msg_type.equalsIgnoreCase("location")) {
            holderMe.getChatText().setVisibility(View.GONE);
            holderMe.getImageChat().setVisibility(View.VISIBLE);
            // A fixed 100 by 100 pixel icon; the size reset at the top of the method undoes this
            // when the holder is reused for another message type.
            holderMe.getImageChat().getLayoutParams().height = 100;
            holderMe.getImageChat().getLayoutParams().width = 100;
            RequestOptions options = new RequestOptions()
                    .fitCenter()
                    .error(R.mipmap.location_v)
                    .priority(Priority.HIGH);
            // Loads the bundled location icon rather than c_msg_text, which holds coordinates for
            // this type.
            Glide.with(mContext).asBitmap().load(R.mipmap.location_v).apply(options).into(holderMe.getImageChat());
            holderMe.getImageChat().setOnClickListener(view -> {
                String mapPosition = items.get(position).c_msg_text;
                // Splits c_msg_text on ':', so "12.5:-3.25" becomes geo:12.5,-3.25. Text with no
                // ':' gives a single element, and location[1] then throws.
                String[] location = mapPosition.split(":", -1);
                Uri gmmIntentUri = Uri.parse("geo:" + location[0] + "," + location[1]);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Limits the intent to that one package; if nothing installed there handles it,
                // startActivity throws ActivityNotFoundException.
                mapIntent.setPackage("com.google.android.apps.maps");
                activity.startActivity(mapIntent);
            });
        }

    }

    /**
     * Binds a received row using the same steps as configureHolderMe; a new message type has to be
     * added to both methods.
     */
    private void configureHolderYou(HolderYou holderYou, int position) {
        int image_size = mContext.getResources().getDimensionPixelSize(R.dimen.chat_image_size);
        holderYou.getImageChat().getLayoutParams().height = image_size;
        holderYou.getImageChat().getLayoutParams().width = image_size;

        if (items.get(position).c_msg_type.equalsIgnoreCase("")) {
            holderYou.getChatText().setVisibility(View.VISIBLE);
            holderYou.getChatText().setText(items.get(position).c_msg_text);
            holderYou.getImageChat().setVisibility(View.GONE);
        }

        if (items.get(position).c_msg_type.equalsIgnoreCase("photo")) {
            holderYou.getChatText().setVisibility(View.GONE);
            holderYou.getImageChat().setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions()
                    .fitCenter()
                    .error(R.mipmap.vibo_user_bg)
                    .priority(Priority.HIGH);
            Glide.with(mContext).asBitmap().load(items.get(position).c_msg_text).apply(options).into(holderYou.getImageChat());
            // HolderYou.getImageChat returns a plain ImageView, which is all that into() needs
            // here.
            holderYou.getImageChat().setOnClickListener(view -> {
                ImageViewerActivity.start(activity, items.get(position).c_msg_text, holderYou.getImageChat());
            });
        }

        if (items.get(position).c_msg_type.equalsIgnoreCase("gift")) {
            holderYou.getChatText().setVisibility(View.GONE);
            holderYou.getImageChat().setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions()
                    .fitCenter()
                    .error(R.mipmap.profile_icon)
                    .priority(Priority.HIGH);
            if(items.get(position).c_msg_text.endsWith(".gif")){
                Glide.with(mContext).asGif().load(items.get(position).c_msg_text).apply(options).into(holderYou.getImageChat());
                holderYou.getImageChat().setOnClickListener(view -> ImageViewerActivity.start(activity, items.get(position).c_msg_text, holderYou.getImageChat()));
            }else {
                Glide.with(mContext).asBitmap().load(items.get(position).c_msg_text).apply(options).into(holderYou.getImageChat());
                holderYou.getImageChat().setOnClickListener(view -> ImageViewerActivity.start(activity, items.get(position).c_msg_text, holderYou.getImageChat()));
            }

        }
        if (items.get(position).c_msg_type.equalsIgnoreCase("location")) {
            holderYou.getChatText().setVisibility(View.GONE);
            holderYou.getImageChat().setVisibility(View.VISIBLE);
            holderYou.getImageChat().getLayoutParams().height = 100;
            holderYou.getImageChat().getLayoutParams().width = 100;
            RequestOptions options = new RequestOptions()
                    .fitCenter()
                    .error(R.mipmap.location_v)
                    .priority(Priority.HIGH);
            Glide.with(mContext).asBitmap().load(R.mipmap.location_v).apply(options).into(holderYou.getImageChat());
            holderYou.getImageChat().setOnClickListener(view -> {
                String mapPosition = items.get(position).c_msg_text;
                String[] location = mapPosition.split(":", -1);
                Uri gmmIntentUri = Uri.parse("geo:" + location[0] + "," + location[1]);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                activity.startActivity(mapIntent);
            });
        }

    }

    private void configureHolderDate(HolderDate holderDate, int position) {


    }

}
