/*
 * Feeds a grid of countries into a RecyclerView: each cell shows one Country's name and flag
 * drawable, and a tap opens room_instances_browser filtered to that country. The ViewHolder turns
 * both taps and long taps into one ItemClickListener callback that carries a long-tap flag.
 * onBindViewHolder installs a fresh listener on every bind, capturing the Country at that
 * position, so a recycled cell opens the country it currently shows. The adapter keeps a reference
 * to the caller's list, reading it by index when binding and by size in getItemCount.
 */
package com.bradetro.vibolive_1.ui.featured;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.ui.countrypicker.Country;

import java.util.List;

public class c_r_Adapter extends RecyclerView.Adapter<c_r_Adapter.ViewHolder> {
    /**
     * Finds the flag and name views once per inflated cell and forwards both kinds of tap to
     * whichever listener the last bind set.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener,View.OnLongClickListener{
        private ItemClickListener clickListener;
        public TextView c_r_note;
        public ImageView c_r_flag;
        public ViewHolder(View itemView) {
            super(itemView);
            c_r_flag = itemView.findViewById(R.id.c_r_flag);
            c_r_note = itemView.findViewById(R.id.c_r_note);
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
            return true;
        }
    }

    Context context;
    Activity activity;
    List<Country> countries_list;

    public c_r_Adapter(Context _context, Activity _activity, List<Country> _countries_list) {
        this.activity=_activity;
        this.context=_context;
        this.countries_list=_countries_list;
    }

    @Override
    public c_r_Adapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the cell itself, while passing the
        // parent still lets the layout's own size parameters apply.
        View photoView = inflater.inflate(R.layout.coun_reg_grid_item, viewGroup, false);//the layout of one grid cell
        ViewHolder viewHolder = new ViewHolder(photoView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        Country this_c_r=countries_list.get(position);

        viewHolder.c_r_note.setText(this_c_r.getName());
        viewHolder.c_r_flag.setImageResource(this_c_r.getFlag()); // show the image

        // Replaced on every bind, so this_c_r in the callback is the Country now at this position
        // and not one from an earlier use of the same recycled cell.
        viewHolder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                if (!isLongClick) {
                    Intent goto_room_instances_browser =
                            new Intent(context, room_instances_browser.class);
                    // Starting an activity from a non-Activity Context without NEW_TASK throws, so
                    // this flag lets any Context be passed to the adapter.
                    goto_room_instances_browser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    goto_room_instances_browser.putExtra("b_filter","by_country");//by_category, by_country
                    // For countries the country code serves as both the filter parameter and the
                    // header image source, while the name is the header text.
                    goto_room_instances_browser.putExtra("b_filter_param1",this_c_r.getCode());

                    //param1 helps to set the image of the broadcasting category or the flag of the country, so the image
                    //can come from multiple sources. in this case we provide the b_param1_img_source
                    //by_category=this_category.cpic
                    //by_country=this_c_r.getCode()

                    goto_room_instances_browser.putExtra("b_param1_img_source",this_c_r.getCode());//the source of the param1 image that will
                    //be displayed in the header
                    goto_room_instances_browser.putExtra("b_filter_param1_display",this_c_r.getName());//optional text shown in the header
                    //instead of the original param1

                    context.startActivity(goto_room_instances_browser);
                }

            }
        });
    }
    @Override
    public int getItemCount() {
        return countries_list.size();
    }


}
