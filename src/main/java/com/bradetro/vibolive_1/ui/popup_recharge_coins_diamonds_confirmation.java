/*
 * Shows the user's diamond balance and optional detail text in a full-screen popup, then either
 * just closes or closes and opens activity_recharge_coins_diamonds. All setup happens in onCreate,
 * and no state is kept between calls. The detail text comes from the "popup_details" extra. The
 * recharge button passes ref_source "audience_act" to the next screen.
 */
package com.bradetro.vibolive_1.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;

public class popup_recharge_coins_diamonds_confirmation extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside does not close the popup, so only the two buttons end it.
        setFinishOnTouchOutside(false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.popup_recharge_coins_diamonds_confirmation);

        RelativeLayout btn_recharge_cancel = findViewById(R.id.btn_recharge_cancel);
        RelativeLayout btn_recharge = findViewById(R.id.btn_recharge);

        TextView txt_main_recharge = findViewById(R.id.txt_main_recharge);
        TextView txt_recharge_cancel = findViewById(R.id.txt_recharge_cancel);
        TextView txt_recharge_recharge = findViewById(R.id.txt_recharge_recharge);

        // The font is loaded from assets on every creation and applied to all three button and
        // title labels.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Lato_Regular_0.ttf");
        txt_main_recharge.setTypeface(tf);
        txt_recharge_cancel.setTypeface(tf);
        txt_recharge_recharge.setTypeface(tf);

        TextView lbl_my_diamonds_balance = findViewById(R.id.lbl_my_diamonds_balance);
        int dv_val = helper_functions.get_my_diamonds_balance(popup_recharge_coins_diamonds_confirmation.this);
        // Each "xxx" in the template is replaced by the balance, so a balance of 250 yields the
        // template with 250 in that spot.
        lbl_my_diamonds_balance.setText(getString(R.string.str_my_diamonds_balance).replace("xxx",String.valueOf(dv_val)));

        // With no extras the details label keeps its layout text. If the key is missing, getString
        // returns null and the label shows empty.
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                String popup_details = extras.getString("popup_details");
                TextView lbl_recharge_popup_details = findViewById(R.id.lbl_recharge_popup_details);
                lbl_recharge_popup_details.setText(popup_details);
            }
        }

        btn_recharge_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the recharge screen is started, so going back from that
                // screen skips this popup.
                finish();
                Intent mintent = new Intent(getApplicationContext(), activity_recharge_coins_diamonds.class);
                mintent.putExtra("ref_source", "audience_act");
                startActivity(mintent);
            }
        });
    }
}
