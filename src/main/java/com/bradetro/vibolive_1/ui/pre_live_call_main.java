/*
 * Screen that prepares a direct call: the user may pick a gender filter, countries and three
 * switches, and the start button then checks the network, the camera and microphone permissions
 * and the diamond balance before asking a Socket.IO server to create a room. The spinner and
 * switch listeners only copy the user's choices into fields. start_my_random_call_room reads those
 * fields into a Live_Room, registers one-shot socket listeners and then connects. On a
 * dc_room_created reply holding a room id, the socket is handed to live_call_main and this screen
 * closes. On failure the socket is dropped and an error dialog is shown.
 */
package com.bradetro.vibolive_1.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.tapadoo.alerter.Alerter;
import com.bradetro.vibolive_1.CommonUtilities;
import com.bradetro.vibolive_1.GlobalVars;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.adapters.spinnerAdapter;
import com.bradetro.vibolive_1.models.Gender;
import com.bradetro.vibolive_1.models.Live_Room;
import com.bradetro.vibolive_1.models.dc_end_point;
import com.bradetro.vibolive_1.ui.countrypicker.Country;
import com.bradetro.vibolive_1.ui.countrypicker.CountryPicker_Activity;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifTextView;

import receivers.CClocation;
import receivers.NetworkManager;

public class pre_live_call_main extends FragmentActivity
{
    /**
     * Shared by every instance. The instance initializer below replaces it each time this activity
     * is created, so it holds the socket of the newest screen.
     */
    public   static   Socket mSocket ;
    {
        try {
            // forceNew asks for a fresh connection instead of a cached manager, and the
            // websocket-only transport skips polling. IO.socket does not connect yet; connect() is
            // called at the end of start_my_random_call_room. A malformed server URL surfaces as a
            // RuntimeException while the activity is being constructed.
            IO.Options options = new IO.Options();
            options.forceNew = true;
            options.transports = new String[]{"websocket"};
            mSocket = IO.socket(dc_end_point.end_p_node_serverUrl, options);
        } catch (URISyntaxException e) {throw new RuntimeException(e); }
    }



    /**
     * Set in onCreate to the most recently created screen. It is public and static, so other
     * classes can reach it.
     */
    public static pre_live_call_main cur_instance ;

    public pre_live_call_main() { }
    @Override    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Both window settings must come before setContentView, because a feature request after
        // the content is set fails.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.pre_live_call_main);
        pre_live_call_main.cur_instance=this;

        TextView txt_disclaimer=findViewById(R.id.txt_disclaimer);
        txt_disclaimer.setText(Html.fromHtml(pre_live_call_main.this.getString(R.string.str_bc_dc_disclaimer)));

        cmb_gender_drop_down = findViewById(R.id.cmb_gender_drop_down) ;
        // Entry 0 of the gender list is a placeholder, which the selection listener turns into "no
        // filter".
        spinnerAdapter spinner_gender_filter_adapter = new spinnerAdapter(pre_live_call_main.this,
                R.layout.spinner_value_layout, get_genders_list());
        cmb_gender_drop_down.setAdapter(spinner_gender_filter_adapter);

        pre_direct_call_select_country = findViewById(R.id.pre_direct_call_select_country) ;

        img_close_entry_overlay=findViewById(R.id.img_close_entry_overlay);
        img_close_entry_overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pre_live_call_main.this.finish();
            }
        });

        lbl_my_diamonds_balance=findViewById(R.id.lbl_my_diamonds_balance);
        // Shows the locally stored balance at once. The thread below fetches the server value and
        // then writes the label again through runOnUiThread, because views may only be touched on
        // the UI thread.
        lbl_my_diamonds_balance.setText(String.valueOf(helper_functions.get_my_diamonds_balance(getApplicationContext())));
        new Thread(new Runnable(){
            public void run() {
                try {
                    helper_functions.get_my_diamonds_balance_from_server(getApplicationContext());
                    pre_live_call_main.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lbl_my_diamonds_balance.setText(String.valueOf(helper_functions.get_my_diamonds_balance(getApplicationContext())));
                        }
                    });
                } catch (Exception e) {e.printStackTrace();}
            }
        }).start();
        new Thread(new Runnable(){
            public void run() {
                // Coins are refreshed in the background only. This screen shows no coin value, and
                // a failure is just logged.
                try {helper_functions.get_my_coins_balance_from_server(pre_live_call_main.this);} catch (Exception e) {e.printStackTrace();}
            }
        }).start();
        dv_room_balance_recharge=findViewById(R.id.dv_room_balance_recharge);
        dv_room_balance_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(pre_live_call_main.this,
                        activity_recharge_coins_diamonds.class);
                pre_live_call_main.this.startActivity(intent);
            }
        });
        dv_country_drop_down=findViewById(R.id.dv_country_drop_down);
        dv_country_drop_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens in multi-select mode with this screen named as its source.
                // selected_countries and set_the_selected_countries are public, so a chosen list
                // can be stored and shown.
                Intent intent = new Intent(getApplicationContext(), CountryPicker_Activity.class);
                intent.putExtra("ref_source", "pre_live_call_main");
                intent.putExtra("is_multiple", "yes");
                pre_live_call_main.this.startActivity(intent);
            }
        });
        cmb_gender_drop_down.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> view, View row, int position, long id) {
                // Position 0 is the placeholder and is stored as "", meaning no gender filter. Any
                // other row stores the Gender name, which the cost check reads and which is passed
                // to the call screen.
                if(position !=0)  selected_gender= ((Gender)cmb_gender_drop_down.getItemAtPosition(position)).getName().toString();
                else selected_gender="";
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
        chk_audio_only_broadcasting =findViewById(R.id.chk_audio_only_broadcasting);
        chk_audio_only_broadcasting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton cb, boolean chk){
                // The switches only record their state here. It is read once, when the room is
                // built.
                is_audio_only_room_check=chk;
            }
        });
        chk_except_selected_countries =findViewById(R.id.chk_except_selected_countries);
        chk_except_selected_countries.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton cb, boolean chk){
                is_chk_except_selected_countries=chk;
            }
        });
        chk_except_my_country =findViewById(R.id.chk_except_my_country);
        chk_except_my_country.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton cb, boolean chk){
                is_chk_except_my_country=chk;
            }
        });



        img_creating_room=findViewById(R.id.img_creating_room);
        dv_start_broacasting=findViewById(R.id.dv_start_broacasting);

        // This screen makes its own NetworkManager only when MainActivity has no instance.
        // Otherwise the click handler borrows the one held by MainActivity.
        if(MainActivity.curInstance==null){
            nm=new NetworkManager(pre_live_call_main.this);
            try {GlobalVars.network_type = nm.get_Current_Network_Type();}
            catch (Exception e) {e.printStackTrace();}
        }//closing if
        final pre_live_call_main   activity=this;
        dv_start_broacasting.setOnClickListener(view -> {

            // MainActivity's manager is preferred, then this screen's. If MainActivity exists but
            // has no manager, and this screen made none, network_type keeps its previous value.
            if(MainActivity.curInstance==null)
            {
                GlobalVars.network_type = activity.nm.get_Current_Network_Type();
            }else{

                if(  MainActivity.curInstance.nm !=null){
                    GlobalVars.network_type =  MainActivity.curInstance.nm.get_Current_Network_Type();
                }else if(activity.nm !=null){
                    GlobalVars.network_type = activity.nm.get_Current_Network_Type();
                }

            }
            // "none" blocks the start: MainActivity's status icon, if present, shows no network,
            // and a 3-second alert is shown.
            if (GlobalVars.network_type.equalsIgnoreCase("none"))
            {

                if(MainActivity.curInstance !=null)  MainActivity.curInstance.img_internet_status.setImageResource(R.mipmap.net_no_net);
                Alerter.create(activity).setIcon(R.mipmap.blocked_icon)
                        .setTitle(activity.getString(R.string.str_internet_connection_status))
                        .setText(activity.getString(R.string.str_make_sure_you_have_an_active_internet_connection))
                        .setBackgroundColorRes(R.color.google_red).setDuration(3000).show();
                return ;
            }else{
                if(MainActivity.curInstance !=null) {


                    // "mobile", "3g" and "4g" share one icon. Values other than these and "wifi"
                    // leave the icon unchanged.
                    if (GlobalVars.network_type.equalsIgnoreCase("mobile")
                            || GlobalVars.network_type.equalsIgnoreCase("3g")
                            || GlobalVars.network_type.equalsIgnoreCase("4g"))
                        MainActivity.curInstance.img_internet_status.setImageResource(R.mipmap.net_4g);


                    if (GlobalVars.network_type.equalsIgnoreCase("wifi"))
                        MainActivity.curInstance.img_internet_status.setImageResource(R.mipmap.net_wifi);
                }
            }

            // Each check requests a missing permission and stops the click here;
            // onRequestPermissionsResult resumes the flow. The camera is checked first, so a first
            // run asks for the camera and then the microphone.
            if(! activity.has_camera_permission_granted()) return ;
            if(! activity.has_record_audio_permission_granted()) return ;
            activity.start_my_random_call_room();
        });
    }
    /**
     * "" means idle and "working" means a room request is pending. This guard stops repeated taps
     * or permission callbacks from creating a second room. It goes back to "" when the server
     * answers, with a room id or with a failure.
     */
    String cur_status="";
    public void start_my_random_call_room(){
        // While a request is pending the whole call does nothing, so an extra tap is dropped
        // without notice.
        if(cur_status.equalsIgnoreCase(""))
        {
            //----check balance
            if(!selected_gender.equalsIgnoreCase("") || selected_countries.size() >0)
            {
                // Each filter costs 9. Gender only costs 9, and gender with countries costs 18.
                int total_coins_dimands_cost=0;
                if(!selected_gender.equalsIgnoreCase(""))total_coins_dimands_cost+=9;
                if(selected_countries.size() >0)total_coins_dimands_cost+=9;

                // Example: a gender and two countries cost 18. A balance of 10 opens the recharge
                // popup with xxx replaced by 18 and leaves cur_status idle, so a later tap checks
                // again. With no filters the cost is 0 and this check is skipped.
                if(helper_functions.get_my_diamonds_balance(getApplicationContext())<total_coins_dimands_cost)
                {
                    String str_payment_message=getApplicationContext().getString(R.string.str_missing_balance_to_start_direct_call_with_filter);
                    str_payment_message=str_payment_message.replace("xxx", String.valueOf(total_coins_dimands_cost) );
                    Intent popup_payment_confirmation = new Intent(getApplicationContext(),
                            popup_recharge_coins_diamonds_confirmation.class);
                    popup_payment_confirmation.putExtra("ref_source", "pre_live_call_act");
                    popup_payment_confirmation.putExtra("popup_details", str_payment_message);
                    startActivity(popup_payment_confirmation);
                    return ;
                }
            }

            // Set before any socket work, so taps and permission callbacks that arrive in the
            // meantime are ignored. The loading gif stays until the server replies.
            cur_status="working";
            img_creating_room.setBackgroundResource(R.drawable.mini_guest_load);
            helper_functions.get_current_room_uid(getApplicationContext());

            CClocation.setContext_for_silent(getApplicationContext());
            // The room takes whatever CommonUtilities.last_lat and last_long hold when the next
            // lines run.
            CClocation.getLocation_silently();
            final Live_Room cur_room=new Live_Room();
            cur_room.uuid =helper_functions.get_current_uid(getApplicationContext());
            cur_room.room_title= helper_functions.get_my_room_name(getApplicationContext());
            cur_room.room_uid= helper_functions.get_current_room_uid(getApplicationContext());
            cur_room.r_inst_lat= CommonUtilities.last_lat;
            cur_room.r_inst_lng= CommonUtilities.last_long;
            cur_room.r_inst_end_points_node=dc_end_point.end_p_autocoding;
            cur_room.r_grp="diredcall";
            cur_room.r_tag =helper_functions.get_my_room_tag(getApplicationContext());
            cur_room.r_categ =helper_functions.get_my_room_cat(getApplicationContext());
            cur_room.r_acc_l_r="0";
            // The three switches are sent as the strings "1" or "0".
            cur_room.is_audio_only=is_audio_only_room_check==true?"1":"0";
            cur_room.excpt1=is_chk_except_selected_countries==true?"1":"0";
            cur_room.excpt2=is_chk_except_my_country==true?"1":"0";

            // Both listeners are registered with once before connect(), so the connect event
            // cannot be missed and each fires a single time per attempt. The room request is
            // emitted only after the connection is up.
            mSocket.once(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    mSocket.emit("create_dc_room",cur_room.toDict());
                }
            });
            mSocket.once("dc_room_created", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if (args.length > 0) {
                        String str_response = args[0].toString();
                        // The reply is split on "~" with empty fields kept, and only the first
                        // field is used: "-1" means failure, and anything else is taken as the
                        // room id.
                        String _data[] = str_response.split("~",-1);
                        if (!_data[0].equalsIgnoreCase("-1")) {
                            cur_status = "";
                            pre_live_call_main.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    img_creating_room.setBackgroundResource(0);
                                }
                            });
                            String cur_room_id = _data[0];
                            // Called on the socket's callback thread rather than the UI thread.
                            Live_Room live_room_received=Live_Room.get_room_by_id(pre_live_call_main.this.getApplicationContext(),cur_room_id,true);
                            pre_live_call_main.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The connected socket is passed on rather than closed, so the
                                    // call screen keeps the same connection.
                                    live_call_main.broad_casting_socket=mSocket;
                                    Intent intent = new Intent(pre_live_call_main.this .getApplicationContext(),
                                            live_call_main.class);
                                    // Needed because the activity is started from the application
                                    // context, not from an activity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    Bundle bundle = new Bundle();
                                    intent.putExtra("cur_room", live_room_received);
                                    intent.putExtra("str_gender_fltr", pre_live_call_main.this.selected_gender);

                                    String str_countries_fltr="";
                                    // Builds a comma list with a trailing comma; for example,
                                    // codes X and Y give "X,Y,". The list is empty when no country
                                    // is chosen.
                                    for(int t=0;t< pre_live_call_main.this.selected_countries.size();t++)
                                    {
                                        str_countries_fltr +=pre_live_call_main.this.selected_countries.get(t).getCode()+",";
                                    }
                                    intent.putExtra("str_countries_fltr", str_countries_fltr);
                                    intent.putExtra("except_selected_countries", pre_live_call_main.this.is_chk_except_selected_countries);
                                    intent.putExtra("except_my_country", pre_live_call_main.this.is_chk_except_my_country);

                                    intent.putExtras(bundle);
                                    pre_live_call_main.this.getApplicationContext().startActivity(intent);
                                    // Closing this screen leaves the call screen in front.
                                    pre_live_call_main.this.finish();
                                }
                            });
                        }else{
                            // No room: the guard is cleared and the socket closed, so the next tap
                            // connects again and asks anew.
                            mSocket.disconnect();
                            cur_status = "";
                            pre_live_call_main.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    img_creating_room.setBackgroundResource(0);
                                    new MaterialDialog.Builder(pre_live_call_main.this)
                                            .theme(Theme.LIGHT)
                                            .title("")
                                            .content(R.string.str_error_creating_room)
                                            .positiveText(pre_live_call_main.this.getString(R.string.str_ok))
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) { }
                                            }).show();
                                }
                            });
                        }
                    }
                }
            });
            mSocket.connect();
        }
    }
    Switch chk_audio_only_broadcasting,chk_except_selected_countries,chk_except_my_country;
    GifTextView img_creating_room;
    /**
     * Mirror the three switches. Their listeners update them, and they are read when the room is
     * built.
     */
    boolean is_audio_only_room_check=false,is_chk_except_selected_countries=false,is_chk_except_my_country=false;
    ImageView pre_direct_call_select_country,img_close_entry_overlay;
    TextView lbl_my_diamonds_balance;
    RelativeLayout dv_room_balance_recharge, dv_country_drop_down, dv_start_broacasting;
    Spinner cmb_gender_drop_down;
    /**
     * "" means no gender filter and adds nothing to the cost.
     */
    private String selected_gender="";
    /**
     * Below API 23 permissions are granted at install, so this returns true. Otherwise a missing
     * camera permission starts a request with code 1 and returns false, so the caller stops and
     * onRequestPermissionsResult continues later.
     */
    public boolean has_camera_permission_granted(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            int hasCameraPermission = pre_live_call_main.this.checkSelfPermission(Manifest.permission.CAMERA);
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                pre_live_call_main.this.requestPermissions(new String[] {Manifest.permission.CAMERA},
                        1);
                return  false;
            }
            return true;
        }else return  true;
    }
    /**
     * Same pattern as the camera check, using request code 4 for the microphone.
     */
    public boolean has_record_audio_permission_granted(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            int hasRecordAudioPermission =pre_live_call_main.this.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            if (hasRecordAudioPermission != PackageManager.PERMISSION_GRANTED)
            {
                pre_live_call_main.this.requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO},
                        4);
                return  false;
            }
            return true;
        }else return true;
    }
    /**
     * Codes 1 and 4 match the requests above. A grant goes back into start_my_random_call_room
     * (after a camera grant, once the microphone is granted too), which repeats the balance check
     * and the cur_status guard.
     */
    @Override    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(pre_live_call_main.this, "Thank you, Enjoy Vibo live.", Toast.LENGTH_LONG).show();
                // After a camera grant the microphone is checked. If it is still missing, this
                // requests it with code 4 and the start waits for that result.
                if (has_record_audio_permission_granted()) start_my_random_call_room();
            } else {
                Toast.makeText(pre_live_call_main.this, "Please allow the camera permission to use Vibo live features.", Toast.LENGTH_LONG).show();
            }
        }


        if (  requestCode == 2){
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(pre_live_call_main.this, "Thank you, Enjoy Vibo live.", Toast.LENGTH_LONG).show();
                start_my_random_call_room();

            } else {
                Toast.makeText(pre_live_call_main.this, "Please allow the camera permission to use this features.", Toast.LENGTH_LONG).show();
            }

        }
        if (  requestCode == 4  ){
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(pre_live_call_main.this, "Thank you, Enjoy Vibo live.", Toast.LENGTH_LONG).show();
                start_my_random_call_room();

            } else {
                Toast.makeText(pre_live_call_main.this, "Please allow the camera permission to use this features.", Toast.LENGTH_LONG).show();
            }
        }
    }
    @Override    protected void onDestroy() {   super.onDestroy(); }
    /**
     * Chosen countries in pick order. A non-empty list adds 9 to the cost and fills
     * str_countries_fltr.
     */
    public List<Country> selected_countries=new ArrayList<>();
    /**
     * Example: with three countries the label shows the first name followed by " +2 " and the
     * ellipsis text, and the first flag is shown. An empty list restores the prompt text and the
     * default icon.
     */
    public void set_the_selected_countries(){
        TextView cmb_categories_drop_down =findViewById(R.id.cmb_categories_drop_down);
        if(selected_countries.size() >0){
            cmb_categories_drop_down.setText(selected_countries.get(0).getName());
            pre_direct_call_select_country.setImageResource(selected_countries.get(0).getFlag());
        }
        else{
            cmb_categories_drop_down.setText(getString(R.string.str_select_country));
            pre_direct_call_select_country.setImageResource(R.mipmap.pre_direct_call_select_country);
        }
        if(selected_countries.size() >1){
            cmb_categories_drop_down.setText(cmb_categories_drop_down.getText()+" +"+String.valueOf(selected_countries.size()-1)+" "+getString(R.string.str_more_ellipsis));
        }
    }
    public NetworkManager nm;
    /**
     * Builds one Gender per entry of itms_gender_filter. Indexes 0 to 3 get fixed icons, and any
     * further entry gets 0 as its image id.
     */
    public ArrayList<Gender> get_genders_list(){
        String[] all_genders= getResources().getStringArray(R.array.itms_gender_filter);
        ArrayList<Gender> genders = new ArrayList<Gender>();
        for(int t=0;t<=all_genders.length-1;t++){
            Gender tmp_gender=new Gender();
            int img_res_id=0;
            if(t==0){ img_res_id= R.mipmap.pre_direct_call_select_gender; }
            if(t==1){ img_res_id= R.mipmap.fmale_sign; }
            if(t==2){ img_res_id= R.mipmap.male_sign; }
            if(t==3){ img_res_id= R.mipmap.female_sign; }
            tmp_gender.setData(all_genders[t],img_res_id);
            genders.add(tmp_gender);
        }
        return  genders;
    }

}
