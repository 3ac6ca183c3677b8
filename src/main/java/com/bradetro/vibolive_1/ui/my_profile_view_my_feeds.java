package com.bradetro.vibolive_1.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetro.vibolive_1.R;

/**
 * My feeds screen: a header, an empty-state note (no feed source exists yet) and a back button.
 */
public class my_profile_view_my_feeds extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_profile_view_my_feeds);

        TextView txt_feeds_header = findViewById(R.id.txt_feeds_header);
        txt_feeds_header.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Lato_Regular_0.ttf"));

        ImageView btn_feeds_back = findViewById(R.id.btn_feeds_back);
        btn_feeds_back.setOnClickListener(v -> finish());
    }
}
