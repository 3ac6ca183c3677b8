// Stand-in for the social networks' sign-in services (Facebook, Twitter, Google+; the project has
// none of their libraries). It asks for the account name in a plain dialog and reports that
// account (an id derived from network and name, the name, no picture) to the listener; Cancel
// reports nothing.
package social;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

public final class Social_Sign_In {

    public interface Sign_In_Listener {
        void on_signed_in(String app_name, long user_id, String user_name, String profile_image);
    }

    public static void sign_in(Activity activity, final String app_name, final Sign_In_Listener listener) {
        final EditText txt_account = new EditText(activity);
        txt_account.setHint("Account name");
        new AlertDialog.Builder(activity)
                .setTitle("Sign in with " + app_name)
                .setView(txt_account)
                .setPositiveButton("Sign in", (dialog, which) -> {
                    String name = txt_account.getText().toString().trim();
                    if (name.isEmpty()) return;
                    long user_id = ((app_name + "/" + name).hashCode() & 0x7fffffffL) + 1;
                    listener.on_signed_in(app_name, user_id, name, "");
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
