package com.bradetro.vibolive_1.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.models.Gift;
import com.bradetro.vibolive_1.models.bc_end_point;

import java.util.List;

/**
 * The gift grid: each cell shows a gift's picture and its price in diamonds. A tap makes that gift
 * Gift.selected_gift and marks its cell.
 */
public class gift_selection_adapter extends RecyclerView.Adapter<gift_selection_adapter.ViewHolder> {

    List<Gift> gifts;

    public gift_selection_adapter(List<Gift> gifts) {
        this.gifts = gifts;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gift_selection_cell, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Gift gift = gifts.get(position);
        holder.lbl_gift_price.setText(gift.g_raw_price);
        RequestOptions options = new RequestOptions().fitCenter().error(R.mipmap.gift_white);
        Glide.with(holder.img_gift_icon.getContext())
                .load(bc_end_point.end_p_pix_cdn_server + gift.d_link + gift.g_name)
                .apply(options)
                .into(holder.img_gift_icon);
        holder.dv_gift_cell.setBackgroundColor(gift == Gift.selected_gift
                ? holder.dv_gift_cell.getResources().getColor(R.color.mjahul_top_bg_color) : Color.TRANSPARENT);
        holder.dv_gift_cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Gift.selected_gift = gift;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View dv_gift_cell;
        public ImageView img_gift_icon;
        public TextView lbl_gift_price;

        public ViewHolder(View itemView) {
            super(itemView);
            dv_gift_cell = itemView.findViewById(R.id.dv_gift_cell);
            img_gift_icon = itemView.findViewById(R.id.img_gift_icon);
            lbl_gift_price = itemView.findViewById(R.id.lbl_gift_price);
        }
    }
}
