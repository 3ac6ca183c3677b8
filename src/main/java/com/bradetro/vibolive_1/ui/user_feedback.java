package com.bradetro.vibolive_1.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Feedback form: an optional emotion choice plus a required subject and message, posted to the
 * server on a worker thread.
 */
public class user_feedback extends Activity {
	
	ImageView img_happy, img_sad, img_mad, img_confused;
	TextView txt_feedback_subject, txt_feedback_description;
	Button btn_feed_back_submit;
	/**
	 * Tag of the last tapped emotion image. It stays "" when none is tapped and is sent as is.
	 */
	String imagetag = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_feedback);
		// init the image views and the textviews
		img_happy = findViewById(R.id.img_happy);
		img_sad = findViewById(R.id.img_sad);
		img_mad = findViewById(R.id.img_mad);
		img_confused = findViewById(R.id.img_confused);
		txt_feedback_subject = findViewById(R.id.txt_feedback_subject);
		txt_feedback_description = findViewById(R.id.txt_feedback_description);
		// init the button
		btn_feed_back_submit = findViewById(R.id.btn_feed_back_submit);
		// starting the OnClickListener methods to mange the click event on each emtions image view ...
		// first the happy emotion
		img_happy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each emotion image needs a tag in the layout; a null tag makes toString throw
				// here. Only the tapped image shows filled, the other three show empty.
				imagetag = img_happy.getTag().toString();
				// change the happy image
				img_happy.setImageResource(R.mipmap.emoti_happy);
				// change all other emotions images to be empty
				img_sad.setImageResource(R.mipmap.emoti_sad_empty);
				img_mad.setImageResource(R.mipmap.emoti_mad_empty);
				img_confused.setImageResource(R.mipmap.emoti_confused_empty);
			}
		});
		// sad emotion
		img_sad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				imagetag = img_sad.getTag().toString();
				// change the sad image
				img_sad.setImageResource(R.mipmap.emoti_sad);
				// change all other emotions images to be empty
				img_happy.setImageResource(R.mipmap.emoti_happy_empty);
				img_mad.setImageResource(R.mipmap.emoti_mad_empty);
				img_confused.setImageResource(R.mipmap.emoti_confused_empty);
			}
		});
		// mad emotion
		img_mad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				imagetag = img_mad.getTag().toString();
				// change the mad image
				img_mad.setImageResource(R.mipmap.emoti_mad);
				// change all other emotions images to be empty
				img_happy.setImageResource(R.mipmap.emoti_happy_empty);
				img_sad.setImageResource(R.mipmap.emoti_sad_empty);
				img_confused.setImageResource(R.mipmap.emoti_confused_empty);
			}
		});
		// confused emotion
		img_confused.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				imagetag = img_confused.getTag().toString();
				// change the confused image
				img_confused.setImageResource(R.mipmap.emoti_confused);
				// change all other emotions images to be empty
				img_happy.setImageResource(R.mipmap.emoti_happy_empty);
				img_sad.setImageResource(R.mipmap.emoti_sad_empty);
				img_mad.setImageResource(R.mipmap.emoti_mad_empty);
			}
		});
		// setting the OnClickListener for the button
		btn_feed_back_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both checks always run, so a form with an empty subject and an empty message
				// shows two error dialogs.
				boolean canIcommit = true;
				// checking for the subject
				if (txt_feedback_subject.getText().toString().equalsIgnoreCase("")) {
					canIcommit = false;
					new MaterialDialog.Builder(user_feedback.this)
							.theme(Theme.LIGHT)
							.title("Error")
							.content("Please enter a subject")
							.positiveText(getApplicationContext().getString(R.string.str_ok))
							.show();
				}
				// checking for the message description 
				if (txt_feedback_description.getText().toString().equalsIgnoreCase("")) {
					canIcommit = false;
					new MaterialDialog.Builder(user_feedback.this)
							.theme(Theme.LIGHT)
							.title("Error")
							.content("Please fill your message")
							.positiveText(getApplicationContext().getString(R.string.str_ok))
							.show();
				}
				if (canIcommit) {
					// Hiding the button blocks a second submit while the request runs. It comes
					// back only on failure.
					btn_feed_back_submit.setVisibility(View.GONE);
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The network call has to run off the UI thread, since Android forbids
							// network access on the main thread. The field texts are read here on
							// the worker thread.
							final String s_res = submit_feedback_to_the_server(txt_feedback_subject.getText().toString(), txt_feedback_description.getText().toString(), imagetag);
							// Dialogs and visibility changes must run on the UI thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Only a reply equal to "done", ignoring case, counts as
									// success. "error", an empty reply or any other text shows the
									// failure dialog.
									if (s_res.equalsIgnoreCase("done")) {
										new MaterialDialog.Builder(user_feedback.this)
												.theme(Theme.LIGHT)
												.title("Done")
												.content("Thank you for sending your feedback")
												.positiveText(getApplicationContext().getString(R.string.str_ok))
												.onPositive(new MaterialDialog.SingleButtonCallback() {
													@Override
													public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
														// The screen closes only after the user confirms the
														// thank-you dialog.
														finish();
													}
												})
												.show();
									} else {
										btn_feed_back_submit.setVisibility(View.VISIBLE);
										new MaterialDialog.Builder(user_feedback.this)
												.theme(Theme.LIGHT)
												.title("Error")
												.content("Failed to submit your feedback, try again.")
												.positiveText(getApplicationContext().getString(R.string.str_ok))
												.show();
									}
								}
							});
						}
					}).start();
				}
			}
		});
		// back button
		ImageView back = findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	/**
	 * method responsible for submitting the feedback to the server
	 */
	public String submit_feedback_to_the_server(String subject, String description, String imagetag) {
		// initialize the result
		String output;
		// Returns the server's reply body, "" when the body is empty, or "error" when any step
		// throws.
		try {
			// initialize the HttpURLConnection instance for the needed URL
			HttpURLConnection urlConnection = (HttpURLConnection) new URL(bc_end_point.end_p_comm_server+"/mlhandler/users/p_u_feed_bk").openConnection();
			// set the request method need to be sent ...
			urlConnection.setRequestMethod("POST");
			// preparing the request parameters ...
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(15);
			nameValuePairs.add(new BasicNameValuePair("usrid", helper_functions.get_current_uid(getApplicationContext())));					// current user id
			nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));												// device id
			// Only the device name is percent-encoded here; the other values are passed as given.
			nameValuePairs.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));						// device name
			nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));												// app version
			nameValuePairs.add(new BasicNameValuePair("Appname", getApplicationContext().getPackageName()));			// app package name
			nameValuePairs.add(new BasicNameValuePair("platform", "Android"));													// android OS
			nameValuePairs.add(new BasicNameValuePair("fbsbjct", subject));	// user's feedback subject
			nameValuePairs.add(new BasicNameValuePair("fbdecp", description));	// user's feedback description
			nameValuePairs.add(new BasicNameValuePair("fbfling", imagetag));										// user's feeling
			nameValuePairs.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));
			// set the request body to be sent to its OutputStream Buffer ...
			OutputStream os = urlConnection.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			// The pairs are written as one form string, encoded as UTF-8.
			writer.write(helper_functions.getQuery(nameValuePairs));
			writer.flush();
			writer.close();
			// The body is fully written and closed before the reply is read.
			os.close();
			// get the server's response and save it into InputStream bufferReader object
			InputStream in = new BufferedInputStream(urlConnection.getInputStream());
			// get the response Input Stream and convert it to string
			output = helper_functions.convertInputStreamToString(in);
			// last processing ...
			if (output != null && !output.equalsIgnoreCase("")) {
				return output;
			} else {
				output = "";
			}
		} catch (Exception ex) {
			// This includes HTTP error statuses, because getInputStream throws IOException for 4xx
			// and 5xx replies.
			output = "error";
		}
		return output;
	}
}
