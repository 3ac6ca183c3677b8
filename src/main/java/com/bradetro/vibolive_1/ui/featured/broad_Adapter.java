/*
 * Adapts a list of category records to grid cells, each showing the category name, a cover image
 * as the cell background and a round icon. onBindViewHolder derives both image URLs from the
 * category's cpic by swapping a path segment. It loads the cover with Glide into a Bitmap and
 * paints it on the UI thread, and passes the icon URL to a Fresco SimpleDraweeView. Clicks reach
 * the ViewHolder, which forwards them through the ItemClickListener set during binding; a short
 * click opens room_instances_browser filtered by that category.
 */
package com.bradetro.vibolive_1.ui.featured;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bradetro.vibolive_1.Helpers.cache_helper;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.models.category;

import java.util.ArrayList;

/**
 * Keeps the list by reference; binding and getItemCount read it directly, so changes to the list
 * need a notify call before they show.
 */
public class broad_Adapter extends RecyclerView.Adapter<broad_Adapter.ViewHolder>{
    Context context;
    ArrayList<category> categories;

    public broad_Adapter(Context context, ArrayList<category> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public broad_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.brod_grid_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    /**
     * Acts as its own click and long-click listener on the whole item view and forwards both kinds
     * of press to the ItemClickListener set during binding.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener {

        /**
         * default background of item
         */
        public LinearLayout ln_b_c_background;

        /**
         * instance of an icon
         */
        public SimpleDraweeView broad_cat_icon;

        /**
         * instance of an notice for category icon
         */
        public TextView b_c_note;

        /**
         * click listener of item
         */
        private ItemClickListener clickListener;

        public ViewHolder(View v) {
            super(v);
            this.ln_b_c_background =  v.findViewById(R.id.ln_b_c_background);
            this.broad_cat_icon = v.findViewById(R.id.broad_cat_icon);
            this.b_c_note = v.findViewById(R.id.b_c_note);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        /**
         * set click listener
         * @param itemClickListener listener notified on click and long click
         */
        public void setClickListener(ItemClickListener itemClickListener) {
            // Replaced on every bind, so a recycled holder reports to the listener of the category
            // it currently shows.
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {
            // clickListener is set in each onBindViewHolder before the cell appears; getPosition
            // gives the adapter position at click time.
            clickListener.onClick(v, getPosition(), false);
        }

        @Override
        public boolean onLongClick(View v) {
            clickListener.onClick(v, getPosition(),true);
            // Returning true consumes the long press, so no plain click follows it.
            return true;
        }
    }

    @Override
    public void onBindViewHolder(final broad_Adapter.ViewHolder holder, final int position) {
        final category cat = categories.get(position);



        // cn serves both as the shown label and as the filter value sent on click.
        holder.b_c_note.setText(cat.cn);


        /***
         * use the small cover image as background
         */
        String cat_img  = cat.cpic;
        // For example a cpic ending in cat_icn_trans/a.png becomes cat_cvrs/sml/a.png for the
        // background cover.
        cat_img = cat_img.replace("cat_icn_trans", "cat_cvrs/sml");
        // The cover's late callback paints the cell only while it still shows this item.
        holder.ln_b_c_background.setTag(cat);

        // When check_if_uiimage_expired returns true, the cover is fetched with memory and disk
        // caches bypassed and its expiry is then refreshed; otherwise Glide's normal caching
        // applies.
        if(cache_helper.check_if_uiimage_expired(holder.ln_b_c_background.getContext(), cat_img))
        {

            /**
             * Glide Options
             */
            RequestOptions requestOptions = new RequestOptions()
                    .fitCenter()
                    .error(R.mipmap.profile_icon)
                    .skipMemoryCache(true).
                            diskCacheStrategy(DiskCacheStrategy.NONE).
                            priority(Priority.HIGH);


            /*
              Now we are building Glide
             */

            Glide.with(holder.ln_b_c_background.getContext())
                    .asBitmap().load(cat_img)
                    .apply(requestOptions)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                            Drawable drawableBkg =
                                    new BitmapDrawable(resource);

                            /**
                             * get/set drawable object up
                             * sdk >= 16
                             */
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                // The tag is compared by reference, so the background is set only
                                // if the holder still carries this exact category object; below
                                // SDK 16 nothing is painted.
                                holder.ln_b_c_background.post(() -> { if (holder.ln_b_c_background.getTag() == cat) holder.ln_b_c_background.setBackground(drawableBkg); }); // Glide calls back on its worker thread
                            }


                            // Returning false lets Glide finish normally; submit() has no view
                            // target, so this listener is the only place the bitmap reaches the
                            // layout.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // Nothing is painted on failure; the error drawable in the options has
                            // no view to be shown in.
                            return false;
                        }
                    })
                    .submit();

            /** Refresh expiry date */
            cache_helper.set_expiry_date_for_uiimage(holder.ln_b_c_background.getContext(), cat_img);
        } else {


            /**
             * Glide Options
             */
            RequestOptions requestOptions = new RequestOptions()
                    .fitCenter()
                    .error(R.mipmap.profile_icon)
                    .priority(Priority.HIGH);


            /*
              Now we are building Glide
             */

            Glide.with(holder.ln_b_c_background.getContext())
                    .asBitmap().load(cat_img)
                    .apply(requestOptions)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                            Drawable drawableBkg =
                                    new BitmapDrawable(resource);

                            /**
                             * get/set drawable object up
                             * sdk >= 16
                             */
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                // Same identity check as in the uncached branch.
                                holder.ln_b_c_background.post(() -> { if (holder.ln_b_c_background.getTag() == cat) holder.ln_b_c_background.setBackground(drawableBkg); }); // Glide calls back on its worker thread
                            }


                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .submit();



        }

        // The icon URL is built from cpic, not from the cover URL: cat_icn_trans/a.png becomes
        // cat_icn_circles/a.png.
        String c_tag = cat.cpic.replace("cat_icn_trans", "cat_icn_circles");

        Uri g_imageUri = Uri.parse(c_tag);

        // "vb" section icons are animated gifs
        if(cat.cat_section.equalsIgnoreCase("vb"))
        {
            // For example cat_icn_circles/a.png becomes cat_icn_circles/a.gif.
            String gif_uri = c_tag.replace("png", "gif");
            g_imageUri = Uri.parse(gif_uri);

        }



        // Fresco loads the icon on its own; no expiry check is made for it.
        holder.broad_cat_icon.setImageURI(g_imageUri);


        /**
         * set click listener here
         */
        holder.setClickListener(new ItemClickListener() {



            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                if(!isLongClick)
                {


                    /***
                     * instantiating a new Intent
                     */
                    Intent intent = new Intent(context, room_instances_browser.class);


                    // context may not be an Activity, and starting an activity from a non-Activity
                    // context requires FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("b_filter", "by_category");
                    intent.putExtra("b_filter_param1", cat.cn);
                    // The unmodified cpic, not the derived cover or icon URL, is passed as the
                    // image source.
                    intent.putExtra("b_param1_img_source", cat.cpic);
                    intent.putExtra("b_filter_param1_display", cat.cn);


                    /**
                     * starting the given Activity
                     */
                    context.startActivity(intent);

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Read from the list on each call, so it matches the list's current contents.
        return categories.size();
    }
}
