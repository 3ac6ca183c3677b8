/*
 * Shows a popup of social-network tiles; each tile opens the app's vibo_browser activity with a
 * fixed page address in the "web_url" extra. The popup fills the screen, has no title bar and is
 * not dismissed by touches outside it, so the close icon is what finishes it. Tapping a tile
 * starts the browser without finishing the popup. Going back from the browser therefore shows the
 * popup again.
 */
package com.bradetro.vibolive_1.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bradetro.vibolive_1.R;

public class popup_activity_social_redirector extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to come before setContentView; requesting a window feature after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Ignoring outside touches means a stray tap next to a tile cannot close the popup by
        // accident.
        setFinishOnTouchOutside(false);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.popup_activity_social_redirector);

        // The close icon is the only control here that finishes this activity.
        ImageView img_close = findViewById(R.id.img_close);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Every tile handler follows the same pattern and differs only in its view id and address.
        // To add a network, copy one block and keep the "web_url" key, because each handler passes
        // its address to the browser under that key.
        RelativeLayout dv_goto_facebook = findViewById(R.id.dv_goto_facebook);
        dv_goto_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(popup_activity_social_redirector.this, vibo_browser.class);
                intent.putExtra("web_url", "https://www.facebook.com/examplepage/");
                // The popup is not finished here, so it stays on the back stack beneath the
                // browser.
                startActivity(intent);
            }
        });

        RelativeLayout dv_goto_twitter = findViewById(R.id.dv_goto_twitter);
        dv_goto_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(popup_activity_social_redirector.this, vibo_browser.class);
                intent.putExtra("web_url", "https://twitter.com/exampleaccount");
                startActivity(intent);
            }
        });

        RelativeLayout dv_goto_instagram = findViewById(R.id.dv_goto_instagram);
        dv_goto_instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(popup_activity_social_redirector.this, vibo_browser.class);
                intent.putExtra("web_url", "https://www.instagram.com/exampleaccount/");
                startActivity(intent);
            }
        });

        RelativeLayout dv_goto_googleplus = findViewById(R.id.dv_goto_googleplus);
        dv_goto_googleplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(popup_activity_social_redirector.this, vibo_browser.class);
                intent.putExtra("web_url", "https://plus.google.com/u/0/000000000000000000000");
                startActivity(intent);
            }
        });

        RelativeLayout dv_goto_vk = findViewById(R.id.dv_goto_vk);
        dv_goto_vk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(popup_activity_social_redirector.this, vibo_browser.class);
                intent.putExtra("web_url", "https://vk.com/exampleaccount");
                startActivity(intent);
            }
        });

        RelativeLayout dv_goto_yt = findViewById(R.id.dv_goto_yt);
        dv_goto_yt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(popup_activity_social_redirector.this, vibo_browser.class);
                intent.putExtra("web_url", "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID");
                startActivity(intent);
            }
        });
    }
}
