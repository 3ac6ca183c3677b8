/*
 * Shows a weekly schedule screen with a Sunday add button and an on/off switch whose state is kept
 * as a string in the app's package-named shared preferences. Tapping the Sunday button opens
 * my_schedule_popup with "SUN" in the SESSION_DAY extra. On creation the switch is checked only
 * when the stored "Mj_MySchecule_Enable" value equals "true" ignoring case. Each click then flips
 * the stored value between "true" and "false".
 */
package com.bradetro.vibolive_1.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import com.bradetro.vibolive_1.R;

public class my_schedule extends Activity {
    Button addsun;
    Switch sButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_schedule);
        addsun = findViewById(R.id.btn_add_sun_event);

        addsun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(my_schedule.this, my_schedule_popup.class);
                intent.putExtra("SESSION_DAY","SUN");
                startActivity(intent);
            }
        });

        sButton = findViewById(R.id.switch_btn);

        sButton = findViewById(R.id.switch_btn);
        // The preferences file is named after the package, and the click handler below writes to
        // the same file, so both read one "Mj_MySchecule_Enable" key; a missing key reads as ""
        // and leaves the switch unchecked.
        final SharedPreferences savedSession = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        String Mj_MySchecule_Enable = savedSession.getString("Mj_MySchecule_Enable", "");
        if (Mj_MySchecule_Enable.equalsIgnoreCase("true")) {
            sButton.setChecked(true);
        } else {
            sButton.setChecked(false);
        }

        sButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle is driven by the stored string, not by the switch's checked state: a
                // stored "true" is replaced with "false", and anything else, including no value,
                // is replaced with "true".
                if (savedSession.getString("Mj_MySchecule_Enable", "").equals("true")) {
                    SharedPreferences mPrefs = getApplicationContext().getSharedPreferences(getPackageName(), MODE_PRIVATE);
                    SharedPreferences.Editor mEditor = mPrefs.edit();
                    mEditor.putString("Mj_MySchecule_Enable", "false");
                    // apply() writes to disk in the background but updates the in-memory value at
                    // once, so the next click already reads the new string.
                    mEditor.apply();

                } else {
                    SharedPreferences mPrefs = getApplicationContext().getSharedPreferences(getPackageName(), MODE_PRIVATE);
                    SharedPreferences.Editor mEditor = mPrefs.edit();
                    mEditor.putString("Mj_MySchecule_Enable", "true");
                    mEditor.apply();
                }
            }
        });
    }

    /**
     * The back key is this screen's only way out (it has no back button).
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Holds one schedule entry as three plain strings, a day and a from and to value, each with a
     * getter and setter and no checks on format.
     */
    public class Sheduleadd {
        private String day;
        private String from;
        private String to;

        public String getday() {
            return day;
        }

        public void setday(String day) {
            this.day = day;
        }
        public String getfrom() {
            return from;
        }

        public void setfrom(String from) {
            this.from = from;
        }

        public String getto() {
            return to;
        }

        public void setto(String to) {
            this.to = to;
        }

    }
}
