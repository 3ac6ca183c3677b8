/*
 * Builds the home screen from its layout and wires each menu row either to a tab switch or to a
 * new screen. Going live and random calls each pass an agreement check and then a nickname check.
 * Start-up work runs in a fixed order on a background thread, and only after it returns are the
 * three tab views initialised on the UI thread and the launching intent handled. Later intents
 * reach the same handle_command through onNewIntent, so widget actions and room links work whether
 * the screen is new or already open.
 */
package com.bradetro.vibolive_1.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.adapters.live_feeds_view_holder;
import com.bradetro.vibolive_1.ui.chat.Conversations_chats;
import com.bradetro.vibolive_1.ui.featured.Featured_View;
import com.bradetro.vibolive_1.vibo_widget.StaticMyWidgetProvider;

import receivers.CClocation;
import receivers.NetworkManager;

/**
 * The home screen. It hosts the featured, live-feeds and follows views from its layout, runs the
 * start-up work (endpoint sets, registration, then the categories and the device's position) and
 * opens the screens that only it reaches.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Set in onCreate to the instance being created; a later instance replaces it.
     */
    public static MainActivity curInstance;

    public NetworkManager nm;
    public ImageView img_internet_status;
    public View dv_main_go_live;
    public View dv_mnu_direct_call;

    /**
     * The three tab views come from the layout. Each is given this activity before the start-up
     * thread calls its init_gui, and show_tab keeps one of them visible at a time.
     */
    Featured_View featured_view;
    Live_Feeds_View live_feeds_view;
    My_Follows_View my_follows_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        curInstance = this;
        nm = new NetworkManager(this);

        img_internet_status = findViewById(R.id.img_internet_status);
        featured_view = findViewById(R.id.featured_view);
        live_feeds_view = findViewById(R.id.live_feeds_view);
        my_follows_view = findViewById(R.id.my_follows_view);
        featured_view.activity = this;
        live_feeds_view.activity = this;
        my_follows_view.activity = this;

        findViewById(R.id.dv_mnu_featured).setOnClickListener(v -> show_tab(featured_view));
        findViewById(R.id.dv_mnu_live_feeds).setOnClickListener(v -> show_tab(live_feeds_view));
        findViewById(R.id.dv_mnu_follows).setOnClickListener(v -> show_tab(my_follows_view));
        findViewById(R.id.dv_mnu_search).setOnClickListener(v -> startActivity(new Intent(this, main_search_view.class)));
        findViewById(R.id.dv_mnu_my_profile).setOnClickListener(v -> startActivity(new Intent(this, my_profile_view.class)));
        findViewById(R.id.dv_mnu_chats).setOnClickListener(v -> startActivity(new Intent(this, Conversations_chats.class)));
        findViewById(R.id.dv_mnu_social).setOnClickListener(v -> startActivity(new Intent(this, popup_activity_social_redirector.class)));

        dv_main_go_live = findViewById(R.id.dv_main_go_live);
        // The checks run in order. Without the broadcasting agreement, the terms screen opens.
        // With the agreement but an empty nickname, the user-info popup opens with b_source "bc".
        // Broadcasting starts only when both checks pass. The direct-call button below takes the
        // same steps with its own agreement and "dc".
        dv_main_go_live.setOnClickListener(v -> {
            if (!helper_functions.get_live_broadcasting_agreement(this)) {
                open_agreement("home_screen_go_live");
            } else if (helper_functions.get_my_nickname(this).equalsIgnoreCase("")) {
                startActivity(new Intent(this, popup_pre_broadcasting_userinfo.class).putExtra("b_source", "bc"));
            } else {
                startActivity(new Intent(this, BroadcasterActivity.class));
            }
        });
        dv_mnu_direct_call = findViewById(R.id.dv_mnu_direct_call);
        dv_mnu_direct_call.setOnClickListener(v -> {
            if (!helper_functions.get_random_call_agreement(this)) {
                open_agreement("home_screen_random_call");
            } else if (helper_functions.get_my_nickname(this).equalsIgnoreCase("")) {
                startActivity(new Intent(this, popup_pre_broadcasting_userinfo.class).putExtra("b_source", "dc"));
            } else {
                startActivity(new Intent(this, pre_live_call_main.class));
            }
        });

        // Any stored intro status other than "yes" (case ignored) opens the intro on top, and the
        // start-up work below still runs.
        if (!helper_functions.get_the_intro_status(this).equalsIgnoreCase("yes")) {
            startActivity(new Intent(this, IntroActivity.class));
        }

        // Every request is built from the endpoint sets and the user id, so these run first.
        new Thread(() -> {
            helper_functions.manage_my_bc_end_points(getApplicationContext());
            helper_functions.manage_my_dc_end_points(getApplicationContext());
            helper_functions.manage_my_uuid(getApplicationContext());
            helper_functions.get_categories_list_from_server(getApplicationContext());
            CClocation.setContext_for_silent(getApplicationContext());
            CClocation.getLocation_silently();
            // This runs on the UI thread only after every call above has returned. getIntent is
            // read only now, so it returns the latest intent stored by onNewIntent.
            runOnUiThread(() -> {
                featured_view.init_gui();
                live_feeds_view.init_gui();
                my_follows_view.init_gui();
                handle_command(getIntent());
            });
        }).start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent, including the one the start-up
        // thread makes when it finishes.
        setIntent(intent);
        handle_command(intent);
    }

    /**
     * Shows the given tab and hides the other two with GONE, so they take no space. A view that is
     * none of the three hides all of them.
     */
    void show_tab(View tab) {
        featured_view.setVisibility(tab == featured_view ? View.VISIBLE : View.GONE);
        live_feeds_view.setVisibility(tab == live_feeds_view ? View.VISIBLE : View.GONE);
        my_follows_view.setVisibility(tab == my_follows_view ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the terms of service page in the web loader. b_source records which button asked:
     * "home_screen_go_live" or "home_screen_random_call".
     */
    void open_agreement(String b_source) {
        Intent i = new Intent(this, vibo_live_web_loader.class);
        i.putExtra("b_source", b_source);
        i.putExtra("fname_to_load", "terms_of_service_en.html");
        i.putExtra("_p_title", getString(R.string.str_terms_of_service));
        startActivity(i);
    }

    /**
     * "ddspid" (list widget row) or "u_l_b" (four-slot widget) with a room id in param_value opens
     * that room; the four-slot widget's shortcuts come as its actions.
     */
    void handle_command(Intent intent) {
        // Each widget action is tested on its own rather than as an else chain, and a null action
        // matches none. Go-live and random-call reuse the buttons' click handlers, so the
        // agreement and nickname checks still apply.
        String action = intent.getAction();
        if (StaticMyWidgetProvider.ACTION_WIDGET_GOLIVE.equals(action)) dv_main_go_live.callOnClick();
        if (StaticMyWidgetProvider.ACTION_WIDGET_GORC.equals(action)) dv_mnu_direct_call.callOnClick();
        if (StaticMyWidgetProvider.ACTION_WIDGET_GOCHAT.equals(action)) startActivity(new Intent(this, Conversations_chats.class));
        if (StaticMyWidgetProvider.ACTION_WIDGET_SHOWMORE.equals(action)) show_tab(live_feeds_view);
        String command = intent.getStringExtra("command");
        String param_value = intent.getStringExtra("param_value");
        // The room link is checked after the actions and independently of them. A missing command,
        // or a null or empty param_value, opens nothing. Case is ignored, so command "U_L_B" with
        // param_value "42" opens room 42.
        if (("ddspid".equalsIgnoreCase(command) || "u_l_b".equalsIgnoreCase(command)) && param_value != null && !param_value.equalsIgnoreCase("")) {
            live_feeds_view_holder.open_room(this, param_value);
        }
    }
}
