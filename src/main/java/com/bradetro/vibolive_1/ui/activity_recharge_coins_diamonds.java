/*
 * Lists the store's diamond packs by title and runs a purchase for the tapped pack. When the
 * purchase callback reports payment, the pack's diamonds are added to the stored balance and the
 * label is refreshed. A dialog reports either outcome.
 */
package com.bradetro.vibolive_1.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;

import billing.Diamonds_Store;

/**
 * Diamonds recharge: lists the store's diamond packs; a paid purchase adds its diamonds to my
 * balance, an unpaid one leaves the balance as it is and says so.
 */
public class activity_recharge_coins_diamonds extends Activity {

    TextView lbl_my_diamonds_balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recharge_coins_diamonds);

        lbl_my_diamonds_balance = findViewById(R.id.lbl_my_diamonds_balance);
        set_my_diamonds_balance();

        final Diamonds_Store.Pack[] packs = Diamonds_Store.get_packs();
        // Titles are built in the packs' order, so a list position is also the index into packs. A
        // pack of 500 diamonds with price 4.99 shows as 500, the diamonds string, then "- 4.99".
        String[] pack_titles = new String[packs.length];
        for (int i = 0; i < packs.length; i++) {
            pack_titles[i] = packs[i].diamonds + " " + getString(R.string.str_diamonds) + " - " + packs[i].price;
        }

        ListView lst_diamonds_packs = findViewById(R.id.lst_diamonds_packs);
        lst_diamonds_packs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, pack_titles));
        lst_diamonds_packs.setOnItemClickListener((parent, view, position, id) ->
                Diamonds_Store.purchase(packs[position], (pack, paid) -> {
                    // A result that arrives after the screen has started finishing is dropped,
                    // with no balance change and no dialog.
                    if (isFinishing()) return;
                    if (paid) {
                        // The balance is read, added to and written back: a balance of 120 and a
                        // 500 pack store 620, and the label is then redrawn from the stored value.
                        helper_functions.set_my_diamonds_balance(this,
                                helper_functions.get_my_diamonds_balance(this) + pack.diamonds);
                        set_my_diamonds_balance();
                    }
                    new MaterialDialog.Builder(this)
                            .theme(Theme.LIGHT)
                            .title(paid ? "Thank you" : "Not paid")
                            .content(paid ? pack.diamonds + " diamonds were added to your balance."
                                    : "The purchase was not paid, your balance is unchanged.")
                            .positiveText(getString(R.string.str_ok))
                            .show();
                }));

        ImageView btn_recharge_back = findViewById(R.id.btn_recharge_back);
        btn_recharge_back.setOnClickListener(v -> finish());
    }

    /**
     * Replaces the "xxx" placeholder in the string resource with the stored balance. It is called
     * on create and after each paid purchase.
     */
    public void set_my_diamonds_balance() {
        lbl_my_diamonds_balance.setText(getString(R.string.str_my_diamonds_balance)
                .replace("xxx", String.valueOf(helper_functions.get_my_diamonds_balance(this))));
    }
}
