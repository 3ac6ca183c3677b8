/*
 * Shows a splash screen, sets up push notifications, waits about a second on a background thread,
 * then starts MainActivity and finishes. The command and param_value extras are forwarded only
 * when both are present and param_value is non-empty.
 */
package com.bradetro.vibolive_1.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.ViboLive;

import push.Push_Service;
import receivers.Push_Receiver;

public class SplashActivity extends Activity {

    /**
     * Registers a Push_Receiver with Push_Service, then records through the helper that
     * notifications were set up.
     */
    private void initNotification() {
        Push_Service.init(getApplicationContext(), new Push_Receiver());
        helper_functions.set_is_initialized_notifications(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.splash);

        initNotification();

        ViboLive mv;

        mv = (ViboLive) getApplication();

        Thread spl_trd = new Thread() {

            @Override
            public void run() {

                try {
                    // Delays for 1000 ms before moving on.
                    sleep(1000);

                } catch (InterruptedException e) {

                    e.printStackTrace();


                }
                finally
                {

                    // Being in finally, this runs even when the sleep is interrupted, so
                    // MainActivity always starts.
                    Intent i = new Intent(SplashActivity.this, MainActivity.class);

                    String command ;

                    String str_param_value ;

                    if (getIntent().getStringExtra("command") != null){

                        command = getIntent().getStringExtra("command");

                        if (getIntent().getStringExtra("param_value") != null){

                            str_param_value = getIntent().getStringExtra("param_value");

                            // Example: command "open" with param_value "" forwards neither extra,
                            // and MainActivity starts plain.
                            if (!str_param_value.equalsIgnoreCase("")){

                                i.putExtra("command", command);

                                i.putExtra("param_value", str_param_value);

                            }

                        }

                    }

                    startActivity(i);

                    finish();

                }

            }


        };
        spl_trd.start();



    }
}
