/*
 * Shows the user's coin balance with its money value, an earnings-rules web page, and a tips
 * dialog that quotes the coin-to-money rate. onCreate first shows the locally stored balance and
 * starts a background POST. The reply replaces the label text and fills the rate field on the UI
 * thread. Meanwhile a WebView loads the rules page, with the device and user sent as query
 * parameters. The tips button reads the rate field, so it shows an error text until that reply has
 * arrived.
 */
package com.bradetro.vibolive_1.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bradetro.vibolive_1.GlobalVars;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.models.bc_end_point;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class my_profile_view_coins extends Activity {
    TextView lbl_my_coins_balance;
    MaterialProgressBar materialProgressBar;
    WebView wb_web_content;
    /**
     * Rate text from the balance reply; it stays empty until that request succeeds, and the tips
     * button uses the emptiness to choose which dialog to show.
     */
    String user__coins_to_dollars_conversion_rate = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile_view_coins);

        lbl_my_coins_balance = findViewById(R.id.lbl_my_coins_balance);
        materialProgressBar = findViewById(R.id.materialProgressBar);
        wb_web_content = findViewById(R.id.wb_web_content);


        set_my_coins_balance();
        get_my_coins_balance_to_money_conversion_rules();

        TextView txt_coins_header = findViewById(R.id.txt_coins_header);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Lato_Regular_0.ttf");
        txt_coins_header.setTypeface(font);

        ImageView btn_back = findViewById(R.id.btn_back);
        ImageView btn_tips = findViewById(R.id.btn_coins_tips);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                my_profile_view_coins.this.finish();
            }
        });
        btn_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The string resource holds the token xxx, which is replaced with the rate. An
                // empty rate means the request has not finished or has failed, so the error
                // message is shown instead.
                if(!user__coins_to_dollars_conversion_rate.equalsIgnoreCase(""))
                {
                    String tips_msg = getApplicationContext().getString(R.string.str_earning_tips_details);
                    tips_msg =tips_msg.replace("xxx",user__coins_to_dollars_conversion_rate);
                    new MaterialDialog.Builder(my_profile_view_coins.this)
                            .theme(Theme.LIGHT)
                            .title(getApplicationContext().getString(R.string.str_earnings_tips))
                            .content(tips_msg)
                            .positiveText(getApplicationContext().getString(R.string.str_ok))
                            .show();

                }
                else
                {
                    new MaterialDialog.Builder(my_profile_view_coins.this)
                            .theme(Theme.LIGHT)
                            .title(getApplicationContext().getString(R.string.str_earnings_tips))
                            .content(getApplicationContext().getString(R.string.str_earning_tips_getting_error))
                            .positiveText(getApplicationContext().getString(R.string.str_ok))
                            .show();
                }
            }
        });
    }
    public void get_my_coins_balance_to_money_conversion_rules()
    {
        // Cache and history are cleared so each visit fetches the rules page again; JavaScript is
        // enabled for the loaded page.
        wb_web_content.clearCache(true);
        wb_web_content.clearHistory();
        wb_web_content.getSettings().setJavaScriptEnabled(true);
        wb_web_content.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The query string is built by hand; of its values, only the device name is URL-encoded.
        String req_params = "?devuid="+GlobalVars.dev_uid;
        try {
            req_params = req_params+"&machname="+ URLEncoder.encode(GlobalVars.device_name,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // The fallback replaces percent, space and plus characters in the device name with
            // underscores.
            req_params = req_params+"&machname="+GlobalVars.device_name.replace("%","_").replace(" ","_").replace("+","_").replace(" ","_");
        }
        req_params = req_params+"&vers="+GlobalVars.app_version;
        req_params = req_params+"&AppName="+wb_web_content.getContext().getPackageName();
        req_params = req_params+"&platform="+"Android";
        req_params = req_params+"&usrid="+helper_functions.get_current_uid(wb_web_content.getContext());
        req_params = req_params+"&endp="+bc_end_point.end_p_autocoding;
        req_params = req_params+"&lng="+helper_functions.get_lang(wb_web_content.getContext());
        // The progress bar is shown right after loadUrl and hidden when the page finishes; loading
        // is asynchronous, so the finish callback comes later.
        wb_web_content.setWebViewClient (new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                materialProgressBar.setVisibility(View.GONE);
            }
        });
        wb_web_content.loadUrl(bc_end_point.end_p_comm_server+"/mlhandler/res/g_m_c_b_rules"+req_params);
        materialProgressBar.setVisibility(View.VISIBLE);
    }
    /**
     * Shows the stored balance with a waiting note at once, then fetches the money value on a
     * background thread because that request blocks.
     */
    public void set_my_coins_balance()
    {
        String my_balance_str = String.valueOf(helper_functions.get_my_coins_balance(this));
        my_balance_str+= " coins = please wait...";
        lbl_my_coins_balance.setText(my_balance_str);
        new Thread(new Runnable() {
            public void run() {
                try {
                    get_my_coins_balance_converted_to_money();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Blocking POST for the balance converted to money; it returns without a request when no user
     * is signed in. The perd field is sent as the fixed value 24. A non-empty reply is parsed on
     * the UI thread because it updates the label and the rate. An empty reply or any failure
     * leaves the waiting text in place.
     */
    public void get_my_coins_balance_converted_to_money()
    {
        String current_uid = helper_functions.get_current_uid(this);
        if(current_uid.equalsIgnoreCase(""))
            return;
        try {
            String startaurl = bc_end_point.end_p_comm_server+"/mlhandler/users/g_u_cns_bal_cnvtd_to_mny";
            URL url = new URL(startaurl);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");


            List<NameValuePair> postparams = new ArrayList<NameValuePair>(15);
            postparams.add(new BasicNameValuePair("usrid", current_uid));
            postparams.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
            postparams.add(new BasicNameValuePair("AppName", getPackageName()));
            postparams.add(new BasicNameValuePair("platform", "Android"));
            postparams.add(new BasicNameValuePair("vers", GlobalVars.app_version));
            postparams.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name,"utf-8")));
            postparams.add(new BasicNameValuePair("end_p_uid", bc_end_point.end_p_autocoding));
            postparams.add(new BasicNameValuePair("perd", "24"));


            OutputStream os = null;
            os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(helper_functions.getQuery(postparams));
            writer.flush();
            writer.close();
            os.close();

            InputStream is = new BufferedInputStream(conn.getInputStream());
            final String final_result = helper_functions.convertInputStreamToString(is);

            if(final_result!=null && !final_result.equalsIgnoreCase(""))
            {
                final my_profile_view_coins  activity = this;
                activity.runOnUiThread(() -> {
                    // The reply holds "~"-separated fields, and at least four are needed because
                    // index 3 is read. For "12.50 USD~a~b~0.01", field 0 is "12.50 USD" and field
                    // 3 is "0.01". The -1 limit keeps trailing empty fields, so "x~~~" still
                    // yields four entries. A shorter reply (an error text) is handled as a failed
                    // request: the label and the empty rate stay.
                    String[] element_w = final_result.split("~",-1);
                    if (element_w.length < 4) return;
                    String my_balance_str = String.valueOf(helper_functions.get_my_coins_balance(activity));
                    my_balance_str+=" coins = "+element_w[0];
                    activity.lbl_my_coins_balance.setText(my_balance_str);
                    user__coins_to_dollars_conversion_rate = element_w[3];
                });

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
