/*
 * Collects a nickname, gender and date of birth in a full-screen popup before a broadcast or live
 * call, above a legal notice whose terms and privacy phrases open web pages. onCreate does all the
 * wiring: it turns the two phrases into links, fills the gender spinner from get_genders_list, and
 * opens a date picker whose callback writes myCalendar and then has updateLabel format it into
 * txt_dob. Submit checks the three fields in order and stops at the first empty one with a dialog.
 * Otherwise it records agreement and the values through helper_functions, uploads them on a
 * background thread, finishes, and opens the next screen chosen by the b_source extra.
 */
package com.bradetro.vibolive_1.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class popup_pre_broadcasting_userinfo extends Activity {
    TextView txt_nickname;
    Spinner cmb_gender;
    TextView txt_dob;
    /**
     * Copied from the "b_source" extra in onCreate. On submit, "bc" or "dc" picks the next
     * activity, and any other value only closes this screen.
     */
    String b_source = "";
    /**
     * Starts at the current date, so the first picker opens on today. onDateSet overwrites its
     * year, month and day, so reopening the picker shows the last chosen date.
     */
    Calendar myCalendar = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside does not dismiss the popup, so it only ends through cancel or submit.
        setFinishOnTouchOutside(false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.popup_pre_broadcasting_userinfo);

        TextView txt_legal = findViewById(R.id.txt_legal);
        String s_legal = getString(R.string.str_legal);
        String s1_terms_of_service = getString(R.string.str_terms_of_service);
        String s2_privacy_policy = getString(R.string.str_privacy_policy);
        SpannableString spanTxt = new SpannableString(s_legal);
        String mystring = spanTxt.toString();

        // Each phrase is located inside the full legal text so that only that substring becomes a
        // link. For example, a phrase of length 16 found at index 13 gives a span from 13 to 29,
        // with the end exclusive.
        int start1  = mystring.indexOf(s1_terms_of_service);
        int end = start1 + s1_terms_of_service.length();

        SpannableString mSpannableString = new SpannableString(spanTxt);
        mSpannableString.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent i = new Intent(popup_pre_broadcasting_userinfo.this, vibo_live_web_loader.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("source", "");
                        i.putExtra("b_source", "");
                        // fname_to_load names the HTML page the web loader shows and _p_title
                        // gives its title, while source and b_source are passed empty.
                        i.putExtra("fname_to_load", "terms_of_service_en.html");
                        i.putExtra("_p_title",getString(R.string.str_terms_of_service));
                        startActivity(i);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(true);
                        ds.setColor(getResources().getColor(R.color.mjahul_top_bg_color));
                    }
                }
                , start1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int start2  = mystring.indexOf(s2_privacy_policy);
        end = start2 + s2_privacy_policy.length();
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent i = new Intent(popup_pre_broadcasting_userinfo.this, vibo_live_web_loader.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("source", "");
                i.putExtra("b_source", "");
                i.putExtra("fname_to_load", "privacy_policy_en.html");
                i.putExtra("_p_title",getString(R.string.str_privacy_policy));
                startActivity(i);

            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(getResources().getColor(R.color.mjahul_top_bg_color));
            }
        };

        // If the privacy phrase is not in the legal text, start2 is -1, so setSpan throws and the
        // catch skips the remaining setup. txt_legal then keeps its layout text with no links.
        try {
            mSpannableString.setSpan(clickableSpan2,
                    start2, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txt_legal.setText(mSpannableString);
            // ClickableSpan only gets taps when LinkMovementMethod is set. The transparent
            // highlight hides the press colour on a tapped link.
            txt_legal.setMovementMethod(LinkMovementMethod.getInstance());
            txt_legal.setHighlightColor(Color.TRANSPARENT);
            txt_legal.setEnabled(true);
        }catch (Exception e) {}

        b_source = getIntent().getStringExtra("b_source");

        txt_nickname = findViewById(R.id.txt_nickname);

        cmb_gender = findViewById(R.id.cmb_gender);
        txt_dob = findViewById(R.id.txt_dob);

        //REGION FOR GENDER
        spinnerAdapter adapt = new spinnerAdapter(this,R.layout.spinner_value_layout,get_genders_list());
        // Rows follow get_genders_list order, and position 0 is selected at first, which is why
        // submit checks the selected item's name.
        cmb_gender.setAdapter(adapt);
        // /REGION FOR GENDER

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear is zero-based, like Calendar.MONTH, so it is stored unchanged. March
                // arrives as 2.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };
        txt_dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on myCalendar's current values.
                new DatePickerDialog(popup_pre_broadcasting_userinfo.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });


        RelativeLayout btn_cancel = findViewById(R.id.btn_cancel);
        RelativeLayout btn_submit = findViewById(R.id.btn_submit);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the popup without storing anything, so user_agreed is left as it
                // was.
                finish();
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only plain spaces are stripped before the empty check, so a nickname of "   " is
                // rejected.
                if(txt_nickname.getText().toString().replace(" ","").equalsIgnoreCase("")){
                    // The OK callback is empty: the dialog just closes and the form stays open for
                    // correction.
                    new MaterialDialog.Builder(popup_pre_broadcasting_userinfo.this)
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

                Gender mgndr = (Gender)cmb_gender.getSelectedItem();
                // A selected item whose name matches str_select_gender, ignoring case, counts as
                // no gender chosen.
                if(mgndr.getName().equalsIgnoreCase(getString(R.string.str_select_gender))){
                    new MaterialDialog.Builder(popup_pre_broadcasting_userinfo.this)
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

                // txt_dob gets text only from updateLabel, so an empty field means no date was
                // picked.
                if(txt_dob.getText().toString().replace(" ","").equalsIgnoreCase("")){
                    new MaterialDialog.Builder(popup_pre_broadcasting_userinfo.this)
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


                // The preferences file is named after the package. commit writes synchronously, so
                // the agreement flag is stored before the screen closes.
                SharedPreferences sharedPrefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor mySharedPreferences = sharedPrefs.edit();
                mySharedPreferences.putString("user_agreed", "1");
                mySharedPreferences.commit();

                // The nickname is stored as typed, with its spaces, the gender as the item's
                // display name, and the date of birth as the MM/dd/yyyy text.
                helper_functions.set_my_nickname(getApplicationContext(),txt_nickname.getText().toString());
                helper_functions.set_my_gender(getApplicationContext(),((Gender)cmb_gender.getSelectedItem()).getName());
                helper_functions.set_my_dob(getApplicationContext(),txt_dob.getText().toString());

                // Submit the user information in the background
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Runs off the UI thread. A failure is only printed, because the popup
                            // has already closed by then.
                            helper_functions.submit_my_user_info(getApplicationContext());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                };
                new Thread(r).start();

                // finish is called first, but this activity can still start the next one within
                // the same click handler.
                finish();
                // The case is ignored, so "BC" also opens BroadcasterActivity. The empty Bundle
                // adds no extras.
                if(b_source.equalsIgnoreCase("bc")) {
                    Intent i = new Intent(popup_pre_broadcasting_userinfo.this, BroadcasterActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle b = new Bundle();
                    i.putExtras(b);
                    startActivity(i);
                }

                if(b_source.equalsIgnoreCase("dc")) {
                    Intent i = new Intent(popup_pre_broadcasting_userinfo.this, pre_live_call_main.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle b = new Bundle();
                    i.putExtras(b);
                    startActivity(i);
                }
            }
        });
    }

    /**
     * Builds one Gender per entry of itms_gender and picks an icon by position (0, 1 or 2). Any
     * entry from index 3 on gets icon id 0.
     */
    public ArrayList<Gender> get_genders_list(){
        String[] itmes_gender = getResources().getStringArray(R.array.itms_gender);
        ArrayList<Gender> t_genders_list = new ArrayList<Gender>();
        for(int i=0;i<=itmes_gender.length-1;i++){
            Gender mgndr = new Gender();
            int img_res = 0;
            if(i==0) {
                img_res =R.mipmap.fmale_sign;
            }
            if(i==1) {
                img_res =R.mipmap.male_sign;
            }
            if(i==2) {
                img_res =R.mipmap.female_sign;
            }
            mgndr.setData(itmes_gender[i],img_res);
            t_genders_list.add(mgndr);
        }

        return t_genders_list;
    }

    private void updateLabel() {
        // Locale.US keeps ASCII digits. Picking 5 March 1990 yields "03/05/1990".
        String myFormat = "MM/dd/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        txt_dob.setText(sdf.format(myCalendar.getTime()));
    }
}
