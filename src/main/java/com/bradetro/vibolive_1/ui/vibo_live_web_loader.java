package com.bradetro.vibolive_1.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradetro.vibolive_1.GlobalVars;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.models.bc_end_point;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class vibo_live_web_loader extends Activity {
    WebView wb_web_content;   //webkit implementation
String source="";
    /**
     * Decides the agreement mode of btn_video_help; "home_screen_go_live" and
     * "home_screen_random_call" are the only values acted on.
     */
    String b_source="";
Button btn_video_help;

String fname_to_load = "";
    String _p_title = "";

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.vibo_live_web_loader);


        //region //retreive source
        if (getIntent().hasExtra("source")) {
            source = getIntent().getStringExtra("source");
        }
        //endregion

        //region //retreive second source
        if (getIntent().hasExtra("b_source")) {
            b_source = getIntent().getStringExtra("b_source");
        }
        //endregion

        //region //retreive fname_to_load
        if (getIntent().hasExtra("fname_to_load")) {
            fname_to_load = getIntent().getStringExtra("fname_to_load");
        }
        //endregion

        //region //retreive _p_title
        if (getIntent().hasExtra("_p_title")) {
            _p_title = getIntent().getStringExtra("_p_title");
            ((TextView) findViewById(R.id.lbl_title)).setText(_p_title);
        }
        //endregion

btn_video_help=findViewById(R.id.btn_video_help);
btn_video_help.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {

// The tag is set further down as the Integer 10 or 11 and is compared here through toString.
// Without a tag, a tap falls through to opening the video help screen.
if(btn_video_help.getTag()!=null){
    if (btn_video_help.getTag().toString().equalsIgnoreCase("10"))
    {
        // The agreement is stored locally first, then reported to the server in the background,
        // and then the go-live click is posted to the main screen. MainActivity.curInstance must
        // not be null at this point.
        helper_functions.set_live_broadcasting_agreement(vibo_live_web_loader.this);
        // a network call: off the UI thread
        new Thread(() -> helper_functions.submit_user_agreement(getApplicationContext(),"live_broadcasting")).start();
        MainActivity.curInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.curInstance.dv_main_go_live.callOnClick();
            }
        });

        // This screen finishes 200 ms later, not at once, after the click has been posted to the
        // main screen; the random-call branch below waits 300 ms.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            finish();
            }
        }, 200);
        return;
    }
    if (btn_video_help.getTag().toString().equalsIgnoreCase("11"))
    {
        helper_functions.set_random_call_agreement(vibo_live_web_loader.this);
        // a network call: off the UI thread
        new Thread(() -> helper_functions.submit_user_agreement(getApplicationContext(),"random_call")).start();
        MainActivity.curInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.curInstance.dv_mnu_direct_call.callOnClick();
            }
        });
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 300);
        return;
    }
}



    // Reached when the button has no tag, or when its tag is neither 10 nor 11.
    final Intent videoIntent = new Intent(vibo_live_web_loader.this, my_profile_view_help.class);
videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    vibo_live_web_loader.this.startActivity(videoIntent);
}
});

// For the FAQ page the button keeps its layout text and no tag, so a tap opens the video help.
if (fname_to_load.equalsIgnoreCase("help_faq_en.html"))
{
btn_video_help.setVisibility(View.VISIBLE);
}

// Sets visibility, label and tag together, making the button the go-live agreement with tag 10.
if (b_source.equalsIgnoreCase("home_screen_go_live"))
{
btn_video_help.setVisibility(View.VISIBLE);

    btn_video_help.setText(getString(R.string.i_agree));
    btn_video_help.setTag(10);
}


if (b_source.equalsIgnoreCase("home_screen_random_call"))
{
    btn_video_help.setVisibility(View.VISIBLE);
    btn_video_help.setText(getString(R.string.i_agree));
    btn_video_help.setTag(11);
}
    // Must be found before load_the_html runs, because that method uses the view directly.
    wb_web_content = findViewById(R.id.webView1);
        load_the_html();

        RelativeLayout rel_back=findViewById(R.id.dv_back);
        rel_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            }
        );
    }


    //region //load html
    public void load_the_html() {

//#####################################Clear Cache And History#########################################

        wb_web_content.clearCache(true);
        // Together with the cache clear just above, this means every load starts fresh, with no
        // earlier pages in the WebView's back history.
        wb_web_content.clearHistory();


//##########################End Of Clear Cache And History#############################################



        wb_web_content.getSettings().setJavaScriptEnabled(true);
        wb_web_content.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

if (fname_to_load.startsWith("http")) {
//build url params

    String _url_ = fname_to_load;
    _url_ += "?devuid=" + GlobalVars.dev_uid;

    try {
        _url_ += "&machname=" + URLEncoder.encode(GlobalVars.device_name, "utf-8");
    } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
        // If UTF-8 encoding fails, the raw device name is used with percent signs, spaces and plus
        // signs turned into underscores; for example, "My Phone+1" becomes "My_Phone_1".
        String _fallback_device_name = GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_");
        _url_ += "&machname=" + _fallback_device_name;
    }

    _url_ += "&vers=" + GlobalVars.app_version;

    String this_app_package_name = wb_web_content.getContext().getPackageName();

    _url_ += "&AppName=" + this_app_package_name;
    _url_ += "&platform=Android";

    String cur_uid=helper_functions.get_current_uid(wb_web_content.getContext());
        _url_ += "&usrid=" + cur_uid;

    String _cur_endp = bc_end_point.end_p_autocoding;
    _url_ += "&endp=" + _cur_endp;

    String _cur_lang = helper_functions.get_lang(wb_web_content.getContext());
    _url_ += "&lng=" + _cur_lang;


    wb_web_content.loadUrl(_url_);
} else {
    // Names that do not start with "http" are loaded from the app's assets/www folder, for example
    // "help_faq_en.html".
    wb_web_content.loadUrl("file:///android_asset/www/" + fname_to_load);
}
    }
    //endregion
}
