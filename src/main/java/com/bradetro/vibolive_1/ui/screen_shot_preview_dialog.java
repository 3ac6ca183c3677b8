package com.bradetro.vibolive_1.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Full-screen dialog-style activity that previews a captured screenshot and can share it. The save
 * button only closes it.
 */
public class screen_shot_preview_dialog extends Activity {
	public String ss_pic_path = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.screen_shot_preview_dialog);
		
		// check for the captured image path ...
		if (getIntent().hasExtra("ss_pic_path")) ss_pic_path = getIntent().getStringExtra("ss_pic_path");
		// initialize the image view
		ImageView captured_pic = findViewById(R.id.img_pic_preview);
		// if its a valid path then there has been an image to be present ...
		File imgFile = new File(ss_pic_path);
		// Without the extra the path stays empty, no file is found, and the preview stays blank.
		if (imgFile.exists()){
			Bitmap imgBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			captured_pic.setImageBitmap(imgBitmap);
		}
		// init the sharing button
		Button shr_btn = findViewById(R.id.btn_ss_share);
		shr_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// get the needed image bitmap and share it ...
				Bitmap mbitmap = BitmapFactory.decodeFile(ss_pic_path);
				// The current user id is the cache file name, so each share overwrites that user's
				// previous file.
				shareBitmap(mbitmap, helper_functions.get_current_uid(screen_shot_preview_dialog.this));
			}
		});
		// init the saving button
		Button save_btn = findViewById(R.id.btn_ss_save);
		save_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	/**
	 * simple method responsible for sharing image with URI support ...
	 */
	private void shareBitmap(Bitmap bitmap, String fileNameToSave) {
		try
		{
			File file = new File(this.getCacheDir(), fileNameToSave + ".png");
			FileOutputStream fOut = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
			file.setReadable(true, false);
			
			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// A content URI from the app's FileProvider: the receiving app reads the private cache
			// file under the read grant.
			intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file));
			intent.setType("image/png");
			startActivity(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
