package com.bradetro.vibolive_1.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import beans.rankbeans;

import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.adapters.rankListViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Leaderboard screen with a coins tab and a gifts tab. Its rows are built from the parallel arrays
 * below, one row per index.
 */
public class ranking extends Activity {
	/**
	 * The arrays are read in parallel by the same index, up to rk_contact_name.length. Each array
	 * needs at least that many entries, or building a row throws ArrayIndexOutOfBoundsException.
	 */
	String[] rk_id = {"1", "2", "3", "4"};
	Integer[] rk_contact_face_img = {R.mipmap.profile_icon, R.mipmap.profile_icon, R.mipmap.profile_icon, R.mipmap.profile_icon};
	String[] rk_contact_name = {"Mira Tolvane", "Nadia Orsk", "Lena Varow", "Tessa Quill"};
	Integer[] rk_coins_img = {R.mipmap.coins_small, R.mipmap.coins_small, R.mipmap.coins_small, R.mipmap.coins_small};
	Integer[] rk_diamonds_img = {R.mipmap.dimond_mag_icon, R.mipmap.dimond_mag_icon, R.mipmap.dimond_mag_icon, R.mipmap.dimond_mag_icon};
	
	/**
	 * Levels stay strings and go into the row unparsed. The coins tab uses rk_co_level and the
	 * gifts tab uses rk_di_level.
	 */
	String[] rk_co_level = {"233458", "785124", "125478", "245874"};
	String[] rk_di_level = {"458521", "365421", "200487", "320150"};
	Integer[] rk_icon_img = {R.mipmap.following, R.mipmap.following, R.mipmap.following, R.mipmap.following};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking);
		
		// instantiate the header text and set the font style to it
		TextView rank_header = findViewById(R.id.txt_rank_header);
		rank_header.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Lato_Regular_0.ttf"));
		
		final LinearLayout coins_btn = findViewById(R.id.btn_rank_coins);
		final LinearLayout gifts_btn = findViewById(R.id.btn_rank_gifts);
		
		final ImageView ch_c_d1 = findViewById(R.id.rank_img_cd1);
		final ImageView ch_c_d2 = findViewById(R.id.rank_img_cd2);
		final ImageView ch_c_d3 = findViewById(R.id.rank_img_cd3);
		final ImageView tab_coins = findViewById(R.id.ranks_coins_tab);
		final ImageView tab_gift = findViewById(R.id.rank_gift_tab);
		
		final TextView rankcoinstxt1 = findViewById(R.id.txt_rank_top1_coins);
		final TextView rankcoinstxt2 = findViewById(R.id.txt_rank_top2_coins);
		final TextView rankcoinstxt3 = findViewById(R.id.txt_rank_top3_coins);
		
		// Coins tab: sets the three top-rank icons and the tab image to the coin art, writes fixed
		// top-three totals, and rebuilds the list from the coin columns.
		coins_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ch_c_d1.setBackgroundResource(R.mipmap.coins_small);
				ch_c_d2.setBackgroundResource(R.mipmap.coins_small);
				ch_c_d3.setBackgroundResource(R.mipmap.coins_small);
				
				tab_coins.setBackgroundResource(R.mipmap.coins_small);
				tab_gift.setBackgroundResource(R.mipmap.gift_white);
				
				rankcoinstxt1.setText("538900");
				rankcoinstxt2.setText("347667");
				rankcoinstxt3.setText("889076");
				
				/**
				 * fill out the ranking coins content
				 * which is just for testing and UI only ...
				 */
				// initialize the ranking list view
				ListView rk_list_view = findViewById(R.id.rank_listview);
				// initialize the ranking row items
				List<rankbeans.RowItem> rowItems = new ArrayList<rankbeans.RowItem>();
				// start the loop to fill out the rowItems array list ...
				for (int i = 0; i < rk_contact_name.length; i++) {
					// The coin icon and coin level fill these two slots. The gifts handler puts
					// the diamond icon and diamond level in the same slots.
					rankbeans.RowItem item = new rankbeans.RowItem(rk_id[i], rk_contact_face_img[i], rk_contact_name[i], rk_coins_img[i], rk_co_level[i], rk_icon_img[i]);
					rowItems.add(item);
				}
				rankListViewAdapter listViewAdapter = new rankListViewAdapter(
						ranking.this,
						R.layout.activity_rank_listview,
						rowItems
				);
				// Each click sets a brand-new adapter, so every row is rebuilt rather than
				// updated.
				rk_list_view.setAdapter(listViewAdapter);
			}
		});
		
		// Gifts tab: same steps as the coins tab, but with the diamond icon and the diamond
		// levels.
		gifts_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ch_c_d1.setBackgroundResource(R.mipmap.dimond_mag_icon);
				ch_c_d2.setBackgroundResource(R.mipmap.dimond_mag_icon);
				ch_c_d3.setBackgroundResource(R.mipmap.dimond_mag_icon);
				
				tab_coins.setBackgroundResource(R.mipmap.coin_icon);
				tab_gift.setBackgroundResource(R.mipmap.gift_white);
				
				rankcoinstxt1.setText("100045");
				rankcoinstxt2.setText("745584");
				rankcoinstxt3.setText("251004");
				
				/**
				 * fill out the ranking gifts content
				 * which is just for testing and UI only ...
				 */
				// initialize the ranking list view
				ListView rk_list_view = findViewById(R.id.rank_listview);
				// initialize the ranking row items
				List<rankbeans.RowItem> rowItems = new ArrayList<rankbeans.RowItem>();
				// start the loop to fill out the rowItems array list ...
				for (int i = 0; i < rk_contact_name.length; i++) {
					rankbeans.RowItem item = new rankbeans.RowItem(rk_id[i], rk_contact_face_img[i], rk_contact_name[i], rk_diamonds_img[i], rk_di_level[i], rk_icon_img[i]);
					rowItems.add(item);
				}
				rankListViewAdapter listViewAdapter = new rankListViewAdapter(
						ranking.this,
						R.layout.activity_rank_listview,
						rowItems
				);
				rk_list_view.setAdapter(listViewAdapter);
			}
		});
		
		ImageView back_btn = findViewById(R.id.btn_rank_back);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		/**
		 * fill out the ranking coins content
		 * which is just for testing and UI only ...
		 */
		// initialize the ranking list view
		ListView rk_list_view = findViewById(R.id.rank_listview);
		// initialize the ranking row items
		List<rankbeans.RowItem> rowItems = new ArrayList<rankbeans.RowItem>();
		// start the loop to fill out the rowItems array list ...
		for (int i = 0; i < rk_contact_name.length; i++) {
			// The first list matches the coins tab. The top-rank icons and top-three texts keep
			// their layout values until a tab is clicked.
			rankbeans.RowItem item = new rankbeans.RowItem(rk_id[i], rk_contact_face_img[i], rk_contact_name[i], rk_coins_img[i], rk_co_level[i], rk_icon_img[i]);
			rowItems.add(item);
		}
		rankListViewAdapter listViewAdapter = new rankListViewAdapter(
				ranking.this,
				R.layout.activity_rank_listview,
				rowItems
		);
		rk_list_view.setAdapter(listViewAdapter);
		
		
		
	}
	
	
	
	
}
