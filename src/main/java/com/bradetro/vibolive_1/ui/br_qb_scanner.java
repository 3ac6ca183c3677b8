package com.bradetro.vibolive_1.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.zxing.Result;
import com.bradetro.vibolive_1.GlobalVars;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.models.bc_end_point;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Opens a camera barcode scanner and sends the first decoded text to the server for the signed-in
 * user.
 */
public class br_qb_scanner extends Activity implements ZXingScannerView.ResultHandler {

    ImageButton img_close_scanner;
    RelativeLayout relative_scan_area;

    ZXingScannerView mScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.br_qr_scanner);

        img_close_scanner = findViewById(R.id.img_close_scanner);
        img_close_scanner.setOnClickListener(view -> {
            finish();
        });

        relative_scan_area = findViewById(R.id.relative_scan_area);
        mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
        relative_scan_area.addView(mScannerView);      // Add the scanner view to the scan area
        mScannerView.setResultHandler(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera starts on every resume, as onPause stops it.
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void handleResult(Result rawResult) {
        Log.e("handler", rawResult.getText()); // Prints scan results
        Log.e("handler", rawResult.getBarcodeFormat().toString()); // Prints the scan format (qrcode, pdf417 etc.)
        // The upload needs the network, so it runs on a worker thread, which finishes the screen
        // once the result is set.
        new Thread(() -> {
            try{
                br_qb_scanner.this.send_the_scanned_code(rawResult.getText());
            }catch (Exception ex){
                ex.printStackTrace();
            }
            runOnUiThread(this::finish);
        }).start();
    }

    /**
     * Blocking call, skipped when no user is signed in. Only the reply "done" (any case) sets
     * RESULT_OK with the code in the "scanned_code" extra. Other non-empty replies show a toast
     * (on the UI thread), and an empty reply does nothing.
     */
    public void send_the_scanned_code(String in_str_the_scann_code){
        String current_uid = helper_functions.get_current_uid(br_qb_scanner.this);
        if(!current_uid.equalsIgnoreCase("")){
            try {
                URL url = new URL(bc_end_point.end_p_comm_server+"/mlhandler/mine_dz/snd_za_scnd_br");

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                List<NameValuePair> params = new ArrayList<NameValuePair>(15);
                params.add(new BasicNameValuePair("usrid", current_uid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", this.getPackageName()));
                params.add(new BasicNameValuePair("platform","Android"));
                params.add(new BasicNameValuePair("vers",GlobalVars.app_version));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name,"utf-8")));
                params.add(new BasicNameValuePair("vsvccders", in_str_the_scann_code));

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(helper_functions.getQuery(params));
                writer.flush();
                writer.close();
                os.close();

                BufferedInputStream getResponseBufferedInputStream = new BufferedInputStream(conn.getInputStream());
                String server_feedback = helper_functions.convertInputStreamToString(getResponseBufferedInputStream);

                if (server_feedback != null && !server_feedback.equalsIgnoreCase("")) {
                    if(server_feedback.equalsIgnoreCase("done")){
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("scanned_code",in_str_the_scann_code);
                        setResult(Activity.RESULT_OK,returnIntent);
                        finish();
                    }else{
                        runOnUiThread(() -> Toast.makeText(br_qb_scanner.this, "Scanned QR not found...", Toast.LENGTH_SHORT).show());
                    }
                }

            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }
}
