/*
 * Runs a two-step phone-number sign-in against Firebase. In step one the dial code comes from the
 * SIM country, or from `set_the_selected_countries` after a country is picked. The code is joined
 * with the typed number and sent to `PhoneAuthProvider`. The callbacks in `mCallbacks` store the
 * verification id and resend token, then swap the screen to step two. Step two builds a credential
 * from that id and the typed code. Both this manual path and Firebase's automatic path end in
 * `signInWithPhoneAuthCredential`, so the id must arrive through `onCodeSent` before the verify
 * button is used.
 */
package com.bradetro.vibolive_1.ui.phone_authenticator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.ui.countrypicker.Country;
import com.bradetro.vibolive_1.ui.countrypicker.CountryPicker_Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class activity_phone_authenticator extends Activity {

    ImageView btn_back;

    RelativeLayout step1;
    EditText txt_phone_number ;
    Button btn_send_confirmation_code;

    RelativeLayout step2;
    EditText OTPeditText;
    Button btn_verify_received_otp;
    TextView textViewVerified;

    /**
     * Public static reference to the screen, reassigned in every `onCreate`, so it always points
     * at the most recently created instance.
     */
    public static activity_phone_authenticator cur_instance;
    ImageView img_country_flag;

    TextView txt_confirmationcode, txt_phone_iso;

    private static final String TAG = "PhoneLogin";

    private FirebaseAuth mAuth;

    // Whether we are in the process of verifying a number
    private boolean mVerificationInProgress = false;

    Button btn_resend_otp;

    /**
     * Set only in `onCodeSent` and read by the verify button; it stays null until a code has been
     * sent.
     */
    private String mVerificationId;
    private PhoneAuthProvider.ForceResendingToken mResendToken;

    /**
     * Holds at most one country: `getPhone` clears it and adds a single entry, and
     * `set_the_selected_countries` reads only index 0.
     */
    public List<Country> selected_countries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_authenticator);
        cur_instance = this;

        step1 = findViewById(R.id.dv_step1);
        step2 = findViewById(R.id.dv_step2);

        txt_phone_number = findViewById(R.id.txt_phone_number);
        btn_send_confirmation_code = findViewById(R.id.btn_send_confirmation_code);

        img_country_flag = findViewById(R.id.img_country_flag);


        OTPeditText = findViewById(R.id.txt_otp_text);
        btn_verify_received_otp = findViewById(R.id.btn_verify_received_otp);

        txt_confirmationcode = findViewById(R.id.txt_confirmationcode);
        textViewVerified = findViewById(R.id.textViewVerified);

        btn_back = findViewById(R.id.btn_back);

        txt_phone_iso = findViewById(R.id.txt_phone_iso_code);

        btn_resend_otp = findViewById(R.id.btn_resend_otp);

        mAuth = FirebaseAuth.getInstance();

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity_phone_authenticator.this.finish();
            }
        });


        img_country_flag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the country picker as an ordinary activity with no result callback,
                // passing string extras that name this screen as the source and ask for single
                // selection.
                Intent intent = new Intent(activity_phone_authenticator.this, CountryPicker_Activity.class);
                intent.putExtra("ref_source", "activity_phone_authenticator");
                intent.putExtra("is_multiple", "no");
                activity_phone_authenticator.this.startActivity(intent);

            }
        });

        // get country code based on the SIM card
        String cur_country_iso = "";
        Context con = getApplicationContext();
        TelephonyManager tm  = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM's ISO country code does two jobs: it looks up the `Country` for the dial code,
        // and, lowercased, it names the flag drawable.
        cur_country_iso = tm.getSimCountryIso();
        String  dials = getPhone(cur_country_iso);

        // Resolves a drawable whose name is the lowercased ISO code, for example "gb" to
        // `R.drawable.gb`; `getIdentifier` returns 0 when no drawable has that name.
        int id = getResources().getIdentifier(cur_country_iso.toLowerCase(), "drawable", getPackageName());
        img_country_flag.setImageResource(id);

        txt_phone_iso.setText(dials);


        txt_phone_number.requestFocus();


        // Initialize phone auth callbacks
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            // Firebase calls this when it can verify the number without a typed code, so the
            // credential goes straight to sign-in and step two is skipped.
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                mVerificationInProgress = false;
                Toast.makeText(activity_phone_authenticator.this,"Verification Complete", Toast.LENGTH_SHORT).show();
                signInWithPhoneAuthCredential(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // Every failure shows a toast and step one stays visible; an invalid-credentials
                // error adds a second toast, and a quota error gets no extra handling.
                Toast.makeText(activity_phone_authenticator.this,"Verification Failed", Toast.LENGTH_SHORT).show();

                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    Toast.makeText(activity_phone_authenticator.this,"Invalid Phone Number", Toast.LENGTH_SHORT).show();
                    // Invalid request
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    // The SMS quota for the project has been exceeded
                }

            }

            @Override
            public void onCodeSent(String verificationId,
                                   PhoneAuthProvider.ForceResendingToken token) {

                Toast.makeText(activity_phone_authenticator.this,"Verification code has been sent to your number", Toast.LENGTH_SHORT).show();

                // These values come from Firebase; the id is needed later to pair with the typed
                // code in `getCredential`.
                mVerificationId = verificationId;
                mResendToken = token;

                // Only a sent code moves the screen to step two, which keeps the verify button
                // hidden until `mVerificationId` exists.
                step1.setVisibility(View.GONE);
                step2.setVisibility(View.VISIBLE);
                OTPeditText.setText("");

                OTPeditText.requestFocus();
            }
        };


        btn_send_confirmation_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the dial-code view up again into a local that shadows the field of the
                // same name. Only the number field is checked for emptiness, so the dial code may
                // still be "" when no country was found.
                final TextView txt_phone_iso = findViewById(R.id.txt_phone_iso_code);

                if(txt_phone_number.getText().toString().equals("")){
                    new MaterialDialog.Builder(activity_phone_authenticator.this)
                            .theme(Theme.LIGHT)
                            .title("Missing")
                            .content("Please enter your phone number." )
                            .positiveText(getApplicationContext().getString(R.string.str_ok))
                            .show();

                } else{
                    // The typed digits are appended to the dial code, giving the international
                    // form. For example, "+44" and "7700900123" become "+447700900123".
                    String phoneNumber = txt_phone_iso.getText().toString() + txt_phone_number.getText().toString();
                    // Sends with a 60-second timeout. Passing the activity ties the callbacks to
                    // its lifecycle, and every outcome arrives through `mCallbacks` instead of a
                    // return value.
                    PhoneAuthProvider.getInstance().verifyPhoneNumber(
                            phoneNumber,
                            60l,
                            TimeUnit.SECONDS,
                            activity_phone_authenticator.this,
                            mCallbacks);
                }
            }
        });


        btn_verify_received_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(OTPeditText.getText().toString().equals("")){
                    new MaterialDialog.Builder(activity_phone_authenticator.this)
                            .theme(Theme.LIGHT)
                            .title("Missing")
                            .content("Enter the received OTP" )
                            .positiveText(getApplicationContext().getString(R.string.str_ok))
                            .show();
                } else{
                    // Pairs the id saved in `onCodeSent` with the typed code; whether the code is
                    // correct is only known when sign-in completes.
                    PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, OTPeditText.getText().toString());
                    signInWithPhoneAuthCredential(credential);
                }
            }
        });

        btn_resend_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes no Firebase call: it returns to step one with an empty number field.
                // Pressing send again then starts a fresh `verifyPhoneNumber` request without the
                // stored resend token.
                step1.setVisibility(View.VISIBLE);
                step2.setVisibility(View.GONE);
                txt_phone_number.setText("");
                txt_phone_number.requestFocus();

                btn_resend_otp.setVisibility(View.GONE);
            }
        });

    }


    /**
     * This has a side effect: selected_countries is cleared and left holding only the country
     * found for this ISO code. With no known country (no SIM) it stays empty and the dial code is
     * "" until the user picks a country.
     */
    public String getPhone(String countryCode){
        String dials = "";
        Country country = Country.getCountryByISO(countryCode);
        //set dials
        selected_countries.clear();
        // The list has already been cleared at this point, so an unknown code leaves it empty and
        // returns "".
        if (country == null) return dials;
        selected_countries.add(country);
        dials = country.getDialCode();
        return dials;
    }

    public void set_the_selected_countries(){
        // Requires `selected_countries` to hold at least one country, because `get(0)` on an empty
        // list throws `IndexOutOfBoundsException`. It replaces the SIM-derived flag and dial code
        // shown in `onCreate`.
        Country country = selected_countries.get(0);
        img_country_flag.setImageResource(country.getFlag());
        txt_phone_iso.setText(country.getDialCode());
    }

    // Phone Authenticator Methods
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    /**
     * Shared by the automatic path (`onVerificationCompleted`) and the manual verify button.
     * Registering the listener with the activity means it is removed when the activity stops.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // Success only shows a toast; the screen stays open and nothing else is
                        // updated here.
                        if (task.isSuccessful()) {


                            Toast.makeText(activity_phone_authenticator.this,"Verification Done", Toast.LENGTH_SHORT).show();

                        } else {

                            // Only invalid-credential failures, such as a wrong code, are
                            // reported; any other sign-in error produces no message.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {

                                Toast.makeText(activity_phone_authenticator.this,"Invalid Verification", Toast.LENGTH_SHORT).show();
                                // The verification code entered was invalid

                            }
                        }
                    }
                });
    }
}
