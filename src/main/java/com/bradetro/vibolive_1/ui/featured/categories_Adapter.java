/*
 * Fills a grid cell for each broadcasting category with its name, a circular icon shown by a
 * Fresco SimpleDraweeView, and a cover bitmap loaded by Glide and painted as the cell's
 * background. Both image URLs are derived from the category's cpic by swapping its cat_icn_trans
 * path segment, so cpic is the one source for a category's images. Before loading the cover it
 * asks cache_helper whether to bypass Glide's caches. The cover callback paints only a cell whose
 * tag still holds the same category. A tap opens room_instances_browser filtered by the category
 * name.
 */
package com.bradetro.vibolive_1.ui.featured;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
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

public class categories_Adapter extends RecyclerView.Adapter<categories_Adapter.ViewHolder> {
    /**
     * Finds the three cell views once per inflated cell and routes taps and long taps into one
     * listener with a long-tap flag; the listener is replaced on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener,View.OnLongClickListener{
        private ItemClickListener clickListener;
        public TextView b_c_note;
        public SimpleDraweeView broad_cat_icon;
        public RelativeLayout ln_b_c_background;

        public ViewHolder(View itemView) {
            super(itemView);
            ln_b_c_background = itemView.findViewById(R.id.ln_b_c_background);
            broad_cat_icon = itemView.findViewById(R.id.broad_cat_icon);
            b_c_note = itemView.findViewById(R.id.b_c_note);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }
        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }
        @Override
        public void onClick(View view) {
            clickListener.onClick(view, getPosition(), false);
        }
        @Override
        public boolean onLongClick(View view) {
            clickListener.onClick(view, getPosition(), true);
            // Returning true consumes the long press so no ordinary click follows; the bound
            // listener ignores long taps.
            return true;
        }
    }

    Context context;
    ArrayList<category> categories;

    public categories_Adapter(Context _context, ArrayList<category> _broadcasting_categories) {
        this.context=_context;
        this.categories=_broadcasting_categories;
    }

    @Override
    public categories_Adapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View photoView = inflater.inflate(R.layout.broadcasting_catego_grid_item, viewGroup, false);//the layout of one grid cell
        ViewHolder viewHolder = new ViewHolder(photoView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        final category this_category=categories.get(position);

        viewHolder.b_c_note.setText(this_category.cn);


        //the background of the cell, set through setBackground on Jellybean and later
        String updated_uiimage_url="";

        // Example: a cpic ending in cat_icn_trans/music.png gives a cover URL ending in
        // cat_cvrs/sml/music.png; a cpic without that segment is used unchanged, so the cover
        // request would load the icon image itself.
        updated_uiimage_url=this_category.cpic.replace("cat_icn_trans","cat_cvrs/sml");//the category cover image
        // The cover's late callback paints the cell only while it still shows this item.
        viewHolder.ln_b_c_background.setTag(this_category);

        // When cache_helper's check returns true the cover is fetched with both Glide caches off,
        // forcing a fresh download, and a new expiry is stored; otherwise Glide's default caching
        // may serve an earlier copy.
        if (cache_helper.check_if_uiimage_expired(viewHolder.ln_b_c_background.getContext(),updated_uiimage_url)) {
            RequestOptions options = new RequestOptions()
                    .fitCenter()
                    .error(R.mipmap.profile_icon)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .priority(Priority.HIGH);
            // submit() loads into a FutureTarget with no view attached, so the only way the bitmap
            // reaches the screen is onResourceReady below; the request is not tied to the cell, so
            // a recycled cell can still receive it, which the tag check guards against.
            Glide.with(viewHolder.ln_b_c_background.getContext())
                    .asBitmap()
                    .load(updated_uiimage_url)
                    .apply(options)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            ////image download failed
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            BitmapDrawable drawableBkg = new BitmapDrawable(bitmap);
                            // setBackground exists only from Jelly Bean on, so on older devices
                            // the cover is never painted.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                                viewHolder.ln_b_c_background.post(() -> { if (viewHolder.ln_b_c_background.getTag() == this_category) viewHolder.ln_b_c_background.setBackground(drawableBkg); }); // Glide calls back on its worker thread
                            }
                            // Returning false lets Glide also deliver the bitmap to the submitted
                            // target as usual.
                            return false;
                        }
                    }).submit();
            // The expiry is stored as soon as the request is issued, before the download succeeds
            // or fails.
            cache_helper.set_expiry_date_for_uiimage(viewHolder.ln_b_c_background.getContext(),updated_uiimage_url);
        }else{
            // Same cover load as above but with Glide's default memory and disk caching, so a
            // cover fetched earlier can be reused.
            RequestOptions options = new RequestOptions()
                    .fitCenter()
                    .error(R.mipmap.profile_icon)
                    .priority(Priority.HIGH);
            Glide.with(viewHolder.ln_b_c_background.getContext())
                    .asBitmap()
                    .load(updated_uiimage_url)
                    .apply(options)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            ////image download failed
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            BitmapDrawable drawableBkg = new BitmapDrawable(bitmap);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                                viewHolder.ln_b_c_background.post(() -> { if (viewHolder.ln_b_c_background.getTag() == this_category) viewHolder.ln_b_c_background.setBackground(drawableBkg); }); // Glide calls back on its worker thread
                            }
                            return false;
                        }
                    }).submit();
        }

        // Example: a cpic ending in cat_icn_trans/music.png becomes one ending in
        // cat_icn_circles/music.png, the circular variant; Fresco loads and caches it on its own.
        Uri uri = Uri.parse(this_category.cpic.replace("cat_icn_trans","cat_icn_circles"));
        viewHolder.broad_cat_icon.setImageURI(uri); // show the image


        // Rebuilt on every bind so this_category is the category this cell shows now.
        viewHolder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                if (!isLongClick) {
                    Intent goto_room_instances_browser =
                            new Intent(context, room_instances_browser.class);
                    goto_room_instances_browser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    goto_room_instances_browser.putExtra("b_filter","by_category");//by_category, by_country
                    // The category name serves as both the filter parameter and the header text,
                    // while the header image source is the raw cpic; the country grid passes its
                    // code for both the parameter and the image instead.
                    goto_room_instances_browser.putExtra("b_filter_param1",this_category.cn);

                    //param1 helps to set the image of the broadcasting category or the flag of the country, so the image
                    //can come from multiple sources. in this case we provide the b_param1_img_source
                    //by_category=this_category.cpic
                    //by_country=this_c_r.getCode()

                    goto_room_instances_browser.putExtra("b_param1_img_source",this_category.cpic);//the source of the param1 image that will
                    //be displayed in the header
                    goto_room_instances_browser.putExtra("b_filter_param1_display",this_category.cn);//optional text shown in the header
                    //instead of the original param1

                    context.startActivity(goto_room_instances_browser);
                }

            }
        });
    }
    @Override
    public int getItemCount() {
        return categories.size();
    }


}
