/*
 * Shows a user's profile screen. The id passed in the intent under "uuid" selects the cover image,
 * which Glide downloads as a bitmap and sets as the background of the cover layout once it
 * arrives. The load skips both the memory and disk caches, so each opening of the screen fetches
 * the image again. The three profile text views get the Lato font from assets, and the back button
 * closes the activity.
 */
package com.bradetro.vibolive_1.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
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
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.models.bc_end_point;

public class user_profile_Activity extends Activity {
	
	/** initialize the profile's UUID*/
	public String uuid = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile_activity);
		
		/** check for the uuid passed in the intent*/
		uuid = getIntent().getStringExtra("uuid");
		
		final RelativeLayout dv_user_cover = findViewById(R.id.dv_user_cover);
		
		// The path joins the CDN base with the id; for example, the id "abc" gives
		// <base>/ml_cdn/abc/tl.png.
		String imgUrl = bc_end_point.end_p_pix_cdn_server+"/ml_cdn/"+uuid+"/tl.png";
		final RequestOptions options = new RequestOptions()
		.centerCrop()
		.fitCenter()
		.skipMemoryCache(true)
		.diskCacheStrategy(DiskCacheStrategy.NONE)
		.error(R.mipmap.profile_icon)
		.priority(Priority.HIGH);
		// submit() starts the load without a target view, so the cover is set only through the
		// listener below; without it, the downloaded bitmap would go unused.
		Glide.with(getApplicationContext())
		.asBitmap()
		.load(imgUrl)
		.apply(options)
		.listener(new RequestListener<Bitmap>() {
			@Override
			public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
				// Returning false leaves failure handling to Glide, and the cover keeps its layout
				// background.
				return false;
			}
			@Override
			public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
				// use the loaded image as the cover background
				final BitmapDrawable des_page_profile_image_drawable = new BitmapDrawable(resource);
				// View.setBackground exists only from API 16, so on older devices the cover stays
				// unchanged.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					dv_user_cover.setBackground(des_page_profile_image_drawable);
				}
				return false;
			}
		}).submit();
		
		ImageView btn_back = findViewById(R.id.btn_back);
		ImageView btn_menu = findViewById(R.id.btn_menu);
		TextView txt_profile_name = findViewById(R.id.txt_profile_name);
		TextView txt_profile_name2 = findViewById(R.id.txt_profile_name2);
		TextView txt_profile_topfans = findViewById(R.id.txt_profile_topfans);
		// One typeface object is created from the asset and shared by all three text views.
		Typeface mtf = Typeface.createFromAsset(getAssets(), "fonts/Lato_Regular_0.ttf");
		txt_profile_name.setTypeface(mtf);
		txt_profile_name2.setTypeface(mtf);
		txt_profile_topfans.setTypeface(mtf);
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btn_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
			}
		});
	}
}
