/*
 * Shows the schedule-entry dialog as a full-screen window with no title bar. Touches outside the
 * dialog and the back key are both ignored, so only the cancel button closes it. It reads the
 * SESSION_DAY extra sent by my_schedule and binds the save and cancel buttons and the "from" and
 * "to" rows. Save commits an editor on this activity's own preferences file.
 */
package com.bradetro.vibolive_1.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetro.vibolive_1.R;

public class my_schedule_popup extends Activity {

    TextView txtfrom, txtto;
    String dayoftheweek;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because the framework rejects
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_my_schedule_popup);

        // getPreferences returns a file private to this activity, separate from the package-named
        // file that my_schedule uses.
        final SharedPreferences mPrefs = getPreferences(MODE_PRIVATE);

        Bundle extras = getIntent().getExtras();
        if(extras!=null)
        {
            extras.getString("SESSION_DAY");
        }

        Button btnSched_cancel = findViewById(R.id.btn_sched_cancel);
        Button btnsached_save = findViewById(R.id.btn_sched_save);

        btnsached_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPrefs.edit().commit();
            }
        });
        btnSched_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout ln_add_from_event = findViewById(R.id.ln_add_from_event);
        LinearLayout ln_add_to_event = findViewById(R.id.ln_add_to_event);
        // txtfrom and txtto are kept in fields so that code outside onCreate can reach the from
        // and to labels.
        txtfrom = findViewById(R.id.txt_from);
        ln_add_from_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        txtto = findViewById(R.id.txt_to);
        ln_add_to_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * An empty override keeps the back key from closing the popup, so the cancel button is the way
     * out.
     */
    @Override
    public void onBackPressed() {

    }
}
