/*
 * Edits the user's nickname, gender, date of birth, email and phone in a full-screen popup, filled
 * in from the helper_functions getters. On submit it checks nickname, gender and date of birth in
 * that order and stops with a dialog at the first one missing. When all three pass, it marks
 * "user_agreed" in the package-named preferences, saves each field through the helper setters, and
 * starts a background thread that calls submit_my_user_info. The caller's "b_source" extra then
 * picks the next step: "bc" opens BroadcasterActivity, "dc" opens pre_live_call_main, "edit_prof"
 * refreshes the current my_profile_view, and the popup always finishes.
 */
package com.bradetro.vibolive_1.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.adapters.spinnerAdapter;
import com.bradetro.vibolive_1.models.Gender;
import com.bradetro.vibolive_1.ui.phone_authenticator.activity_phone_authenticator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class popup_edit_userinfo extends Activity {
    /**
     * Holds the caller code from the "b_source" extra, which submit compares ignoring case with
     * "bc", "dc" and "edit_prof"; any other value just closes the popup after saving.
     */
    String b_source = "";
    Spinner cmb_gender;
    TextView txt_nickname, txt_email, txt_phone;


    TextView txt_dob;
    /**
     * Starts at the current date and time, supplies the date the picker opens on, and keeps the
     * last date picked while the popup is open.
     */
    Calendar myCalendar = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.popup_edit_userinfo);

        b_source = this.getIntent().getStringExtra("b_source");

        // GET THE UI
        txt_nickname = findViewById(R.id.txt_nickname);
        cmb_gender = findViewById(R.id.cmb_gender);
        txt_dob = findViewById(R.id.txt_dob);

        txt_email = findViewById(R.id.txt_email);
        txt_phone = findViewById(R.id.txt_phone);
        // The phone number is verified by SMS on the phone authenticator screen.
        findViewById(R.id.btn_verify_phone).setOnClickListener(v -> startActivity(new Intent(this, activity_phone_authenticator.class)));

        // The spinner rows come from get_genders_list in the order of R.array.itms_gender, so
        // spinner positions and array indexes match, and the selection code below depends on that.
        cmb_gender.setAdapter(new spinnerAdapter(this, R.layout.spinner_value_layout, get_genders_list()));
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, like Calendar.MONTH, so it is passed through
                // unchanged; picking 5 March 1990 sets month 2.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };
        txt_dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the calendar's current values: today the first time, then
                // the last date picked.
                new DatePickerDialog(popup_edit_userinfo.this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // GET THE DATA

        txt_nickname.setText(helper_functions.get_my_nickname(this));

        txt_email.setText(helper_functions.get_my_email(this));
        txt_phone.setText(helper_functions.get_my_phone(this));

        String ugndr = helper_functions.get_my_gender(this);
        String[] genders = this.getResources().getStringArray(R.array.itms_gender);
        // The stored gender is compared, ignoring case, with the first three array entries in
        // separate checks. A match moves the spinner to that position, and no match leaves it on
        // the adapter's default first row. The array must have at least three entries, or indexing
        // it throws.
        if (ugndr.equalsIgnoreCase(genders[0])) cmb_gender.setSelection(0);
        if (ugndr.equalsIgnoreCase(genders[1])) cmb_gender.setSelection(1);
        if (ugndr.equalsIgnoreCase(genders[2])) cmb_gender.setSelection(2);

        // SHOW THE DOB
        String ddb = helper_functions.get_my_dob(this);
        // An empty stored date leaves the layout's placeholder in place, and submit treats that
        // placeholder as a missing date.
        if (!ddb.equalsIgnoreCase("")) {
            txt_dob.setText(ddb);
        }
        //GET CONTROLERS
        RelativeLayout btn_cancel = findViewById(R.id.btn_cancel);
        RelativeLayout btn_submit = findViewById(R.id.btn_submit);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces are removed only for this emptiness test, so "  " counts as missing while
                // a real nickname is saved exactly as typed, spaces included.
                if (txt_nickname.getText().toString().replace(" ", "").equalsIgnoreCase("")) {
                    new MaterialDialog.Builder(popup_edit_userinfo.this)
                            .theme(Theme.LIGHT)
                            .title("Data missing")
                            .content("Enter your nickname!")
                            .positiveText("OK")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                }
                            })
                            .show();
                    return;
                }

                // The placeholder row is recognised by its display name, so the first gender entry
                // and str_select_gender must read the same, ignoring case, for this check to catch
                // an unchosen gender.
                if (((Gender) cmb_gender.getSelectedItem()).getName().equalsIgnoreCase(getString(R.string.str_select_gender))) {
                    new MaterialDialog.Builder(popup_edit_userinfo.this)
                            .theme(Theme.LIGHT)
                            .title("Data missing")
                            .content("Select your gender!")
                            .positiveText("OK")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                }
                            })
                            .show();
                    return;
                }
                // The date counts as missing when the label is empty or still shows the str_DOB
                // placeholder text.
                if (txt_dob.getText().toString().equalsIgnoreCase("") || txt_dob.getText().toString().equalsIgnoreCase(getString(R.string.str_DOB))) {
                    new MaterialDialog.Builder(popup_edit_userinfo.this)
                            .theme(Theme.LIGHT)
                            .title("Data missing")
                            .content("Enter your date of birth!")
                            .positiveText("OK")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                }
                            })
                            .show();
                    return;
                }

                // commit() writes the flag synchronously, before the helper setters and the upload
                // thread run.
                SharedPreferences savedSession = popup_edit_userinfo.this.getSharedPreferences(popup_edit_userinfo.this.getPackageName(), MODE_PRIVATE);
                SharedPreferences.Editor editor = savedSession.edit();
                editor.putString("user_agreed", "1");
                editor.commit();

                // The spinner's selected name is what gets stored, so on the next opening the
                // match against the array above selects it again.
                String o_ugndr = ((Gender) cmb_gender.getSelectedItem()).getName();

                helper_functions.set_my_nickname(popup_edit_userinfo.this.getApplicationContext(), txt_nickname.getText().toString());
                helper_functions.set_my_email(popup_edit_userinfo.this.getApplicationContext(), txt_email.getText().toString());
                helper_functions.set_my_phone(popup_edit_userinfo.this.getApplicationContext(), txt_phone.getText().toString());
                helper_functions.set_my_gender(popup_edit_userinfo.this.getApplicationContext(), o_ugndr);
                helper_functions.set_my_dob(popup_edit_userinfo.this.getApplicationContext(), txt_dob.getText().toString());

                // The upload runs on its own thread so it does not block the UI. Any exception is
                // only printed: the values saved locally stay, and the popup closes whether or not
                // the upload succeeds.
                if (true) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                helper_functions.submit_my_user_info(popup_edit_userinfo.this.getApplicationContext());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    };
                    new Thread(runnable).start();
                }

                if (b_source.equalsIgnoreCase("bc")) {
                    Intent intent = new Intent(popup_edit_userinfo.this, BroadcasterActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The bundle is empty, so the started screen receives no extras from this
                    // popup.
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    popup_edit_userinfo.this.startActivity(intent);
                }

                if (b_source.equalsIgnoreCase("dc")) {
                    Intent intent = new Intent(popup_edit_userinfo.this, pre_live_call_main.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    popup_edit_userinfo.this.startActivity(intent);
                }

                if (b_source.equalsIgnoreCase("edit_prof")) {
                    // Relies on the static cur_instance pointing to a live profile screen whenever
                    // the caller passes "edit_prof".
                    my_profile_view.cur_instance.fill_profile_info();
                }

                finish();
            }
        });
    }


    /**
     * Builds one Gender per entry of R.array.itms_gender, pairing positions 0, 1 and 2 with the
     * fmale_sign, male_sign and female_sign icons; any further entries get icon id 0.
     */
    public ArrayList<Gender> get_genders_list() {
        String[] itms_gender = this.getResources().getStringArray(R.array.itms_gender);
        ArrayList<Gender> gender_lst = new ArrayList<Gender>();
        for (int i = 0; i <= itms_gender.length - 1; i++) {
            Gender gem = new Gender();
            int img = 0;
            if (i == 0) img = R.mipmap.fmale_sign;
            if (i == 1) img = R.mipmap.male_sign;
            if (i == 2) img = R.mipmap.female_sign;
            gem.setData(itms_gender[i], img);
            gender_lst.add(gem);
        }
        return gender_lst;
    }

    /**
     * Formats the chosen date as MM/dd/yyyy with Locale.US so the digits are plain ASCII whatever
     * the device language; 5 March 1990 shows "03/05/1990", and this same text is what set_my_dob
     * stores.
     */
    private void updateLabel() {
        String myFormat = "MM/dd/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        txt_dob.setText(sdf.format(myCalendar.getTime()));
    }
}
