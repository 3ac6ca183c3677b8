/*
 * A full-screen popup that blocks the user until they pay to enter a room instance (r_inst_id) or
 * leave it. It shows the locally stored diamond balance at once, refreshes it from the server on a
 * background thread, and puts the required amount into the popup text. Continue refreshes the
 * balance again. If the balance is enough, it asks the server to unlock the room, subtracts the
 * cost locally when the expected reply comes back and closes. Otherwise it shows a warning that
 * leads to the recharge confirmation popup. Quit closes the audience screen through
 * AudienceActivity.curInstance and then this popup.
 */
package com.bradetro.vibolive_1.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;

public class activity_free_to_paid_room_switcher extends Activity {

    private String r_inst_id;
    /**
     * Both values are read as strings from the extras. needed_balance must be a decimal integer,
     * since Continue parses it with Integer.valueOf.
     */
    private String needed_balance;

    TextView lbl_my_diamonds_balance;
    TextView lbl_popup_content ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside does not close the popup. Together with the empty onBackPressed, this
        // leaves only the buttons as ways out.
        this.setFinishOnTouchOutside(false);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_free_to_paid_room_switcher);

        r_inst_id = this.getIntent().getExtras().getString("r_inst_id");
        needed_balance = this.getIntent().getExtras().getString("needed_balance");

        lbl_my_diamonds_balance = findViewById(R.id.lbl_my_diamonds_balance);
        lbl_popup_content = findViewById(R.id.lbl_popup_content);

        lbl_my_diamonds_balance.setText(String.valueOf(helper_functions.get_my_diamonds_balance(getApplicationContext())));
        final Activity current_act = this;
        // The server refresh runs off the main thread, and the label is updated back on the UI
        // thread through runOnUiThread.
        new Thread(() -> {
            helper_functions.get_my_diamonds_balance_from_server(getApplicationContext());
            current_act.runOnUiThread(() -> {
                lbl_my_diamonds_balance.setText(String.valueOf(helper_functions.get_my_diamonds_balance(getApplicationContext())));
            });
        }).start();

        // The layout text holds the placeholder "xxx". For example, with needed_balance "50", "Pay
        // xxx diamonds" becomes "Pay 50 diamonds".
        String _content = lbl_popup_content.getText().toString().replace("xxx",needed_balance);
        lbl_popup_content.setText(_content);

        RelativeLayout btn_quit = findViewById(R.id.btn_quit);
        btn_quit.setOnClickListener( v-> {
            // Clicking the audience screen's stop image closes the live session before this popup
            // finishes.
            AudienceActivity.curInstance.img_stop_audience_and_close.callOnClick();
            current_act.finish();
        });

        RelativeLayout btn_transfer = findViewById(R.id.btn_continue);
        btn_transfer.setOnClickListener( v-> {
            lbl_my_diamonds_balance.setText(String.valueOf(helper_functions.get_my_diamonds_balance(getApplicationContext())));
            new Thread(() -> {

                helper_functions.get_my_diamonds_balance_from_server(getApplicationContext());
                current_act.runOnUiThread(() -> {
                    lbl_my_diamonds_balance.setText(String.valueOf(helper_functions.get_my_diamonds_balance(getApplicationContext())));
                });

                // This reads the stored balance right after the server refresh, not the label,
                // whose update is only queued. Example: stored 120 and needed "50" means the
                // unlock is requested.
                if(helper_functions.get_my_diamonds_balance(getApplicationContext()) >= Integer.valueOf(needed_balance)) {
                    // The unlock counts only if the reply equals "unlk_dn" followed by the
                    // instance id, ignoring case; for id "r9" that is "unlk_dnr9". Any other reply
                    // shows the same not-enough-diamonds warning.
                    if(helper_functions.unlock_a_paid_room_instance(getApplicationContext(), r_inst_id).equalsIgnoreCase("unlk_dn"+r_inst_id)){
                        // The new balance is worked out locally with no further fetch; with 120
                        // and 50 it stores 70.
                        int _my_balance = helper_functions.get_my_diamonds_balance(getApplicationContext()) - Integer.valueOf(needed_balance);
                        helper_functions.set_my_diamonds_balance(getApplicationContext(), _my_balance);
                        current_act.finish();
                    } else {
                        current_act.runOnUiThread(() -> {
                            new MaterialDialog.Builder(current_act)
                                    .theme(Theme.LIGHT)
                                    .title("Warning!")
                                    .content("You don't have enough diamonds!")
                                    .positiveText("OK")
                                    .onPositive((dialog, which) -> {
                                        open_diamonds_recharger();
                                    })
                                    .show();
                        });
                    }
                } else {
                    current_act.runOnUiThread(() -> {
                        new MaterialDialog.Builder(current_act)
                                .theme(Theme.LIGHT)
                                .title("Warning!")
                                .content("You don't have enough diamonds!")
                                .positiveText("OK")
                                .onPositive((dialog, which) -> {
                                    open_diamonds_recharger();
                                })
                                .show();
                    });
                }
            }).start();
        });

        RelativeLayout dv_balance_area = findViewById(R.id.dv_balance_area);
        // Tapping the balance opens the recharge screen on top of this popup without closing it.
        dv_balance_area.setOnClickListener( v-> {
            startActivity(new Intent(current_act,activity_recharge_coins_diamonds.class));
        });
    }

    @Override
    public void onBackPressed()
    {
        // Back is swallowed, so the popup cannot be dismissed that way.
        return;
    }

    public void open_diamonds_recharger()
    {
        Intent intent = new Intent(activity_free_to_paid_room_switcher.this,popup_recharge_coins_diamonds_confirmation.class);
        // Starts the recharge confirmation with an empty ref_source and a message from
        // str_missing_balance_to_send_msg, with "xxx" replaced by the required amount.
        intent.putExtra("ref_source","");
        intent.putExtra("popup_details",getString(R.string.str_missing_balance_to_send_msg).replace("xxx",needed_balance));
        startActivity(intent);
    }

}
