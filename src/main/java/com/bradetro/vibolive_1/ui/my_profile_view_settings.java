/*
 * Settings menu: a header in the Lato font, a back button that closes the screen, and a column of
 * rows. Five of the seven rows start another screen. Privacy policy, help and FAQ, and about us
 * open the web loader with a local HTML file name and a localized title, while connected accounts
 * and blocked list open their own activities.
 */
package com.bradetro.vibolive_1.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetro.vibolive_1.R;

public class my_profile_view_settings extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_profile_view_settings);

        final TextView txt_settings = this.findViewById(R.id.txt_sett_header);
        txt_settings.setTypeface(Typeface.createFromAsset(this.getAssets(),"fonts/Lato_Regular_0.ttf"));

        final my_profile_view_settings me = this;
        final ImageView btn_back_ = this.findViewById(R.id.btn_sett_back);
        btn_back_.setOnClickListener((view)->{
                finish();
        });

        LinearLayout dv_notifications = this.findViewById(R.id.dv_notifications);

        LinearLayout dv_privacy = this.findViewById(R.id.dv_privacy);

        LinearLayout dv_connected_accounts = this.findViewById(R.id.dv_connected_accounts);

        LinearLayout dv_blocked_list = this.findViewById(R.id.dv_blocked_list);

        LinearLayout dv_help_and_faq = this.findViewById(R.id.dv_help_and_faq);

        LinearLayout dv_about_us = this.findViewById(R.id.dv_about_us);

        LinearLayout dv_log_out = this.findViewById(R.id.dv_log_out);


        dv_notifications.setOnClickListener((view)->{


        });

        dv_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The extras tell the web loader which HTML file to load (fname_to_load) and what
                // title to show (_p_title); source and b_source are sent empty.
                Intent i = new Intent(my_profile_view_settings.this,vibo_live_web_loader.class);
                // Starts the loader as a new task. The help and about rows set the same flag.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("source", "");
                i.putExtra("b_source", "");
                // The file names used by these rows are fixed English variants (_en), whatever the
                // device locale.
                i.putExtra("fname_to_load", "privacy_policy_en.html");
                i.putExtra("_p_title", getString(R.string.str_privacy_policy));
                startActivity(i);

            }
        });

        dv_connected_accounts.setOnClickListener((view)->{

            // Opens the connected-accounts screen with no extras.
            Intent intent = new Intent(me,activity_connected_accounts.class);
            me.startActivity(intent);

        });

        dv_blocked_list.setOnClickListener((view)->{

            // Opens the blocked-users list with no extras.
            Intent intent = new Intent(me,my_profile_view_blocked_list.class);
            me.startActivity(intent);

        });

        dv_help_and_faq.setOnClickListener((view)->{

            Intent i = new Intent(me,vibo_live_web_loader.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("source", "");
            i.putExtra("b_source", "");
            i.putExtra("fname_to_load", "help_faq_en.html");
            i.putExtra("_p_title", me.getString(R.string.str_help_and_faq));
            me.startActivity(i);

        });

        dv_about_us.setOnClickListener((view)->{

            Intent i = new Intent(me,vibo_live_web_loader.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("source", "");
            i.putExtra("b_source", "");
            i.putExtra("fname_to_load", "about_us_en.html");
            i.putExtra("_p_title", me.getString(R.string.str_about_us));
            me.startActivity(i);

        });

        dv_log_out.setOnClickListener((view)->{

        });
        
    }
}
