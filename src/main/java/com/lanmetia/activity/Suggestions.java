/*
 * Shows a suggestion form and sends it to a remote mail endpoint. onCreate applies the stored
 * theme, inflates the layout and calls initializeView, which binds the fields and installs the
 * send listener. A click runs checkData and then, if the config flag and the connection check
 * allow it, sendMailRemote posts the fields through AQuery. Its callback reads response.status and
 * response.message and then either swaps the form for the sent layout or opens an error dialog.
 * Orientation is locked from onStart to onStop, and onConfigurationChanged rebuilds the views
 * while keeping what was typed.
 */
package com.lanmetia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;

import com.lanmetia.radio.R;
import com.lanmetia.radio._Config;
import com.lanmetia.utilities.AnimateObject;
import com.lanmetia.utilities.ButtonDesigner;
import com.lanmetia.utilities.Connection;
import com.lanmetia.utilities.GetThis;
import com.lanmetia.utilities.Orientation;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Suggestions extends AppCompatActivity{

	private Button send;
	private GetThis gt;
	private EditText name, subject, email, phone, message;
	private TextView returnMessage;
	private AQuery aq;
	private LinearLayout sentLayout;
	/**
	 * Created lazily by showProgressDialog and reused for every later send; the remote callback
	 * dismisses it.
	 */
	public ProgressDialog pDialog;
	/**
	 * Holds the "status" string from the last parsed response; the callback treats "1" as success.
	 * It is only assigned when a JSON body arrives.
	 */
	public String results;
	private ScrollView sv;
	private TextView toolbarTitle;
	private _Config conf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme must be set before setContentView inflates the layout, so GetThis is built
		// first to supply it.
		gt = new GetThis(this.getApplicationContext());
		setTheme(gt.getTheme());
		setContentView(R.layout.radio_sendmail);
		initializeView();
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		// Paired with the unlock in onStop, so the screen cannot rotate while the activity is
		// visible.
		new Orientation().lockOrientation(this);
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		new Orientation().unlockOrientation(this);
	}

	/**
	 * Runs from onCreate and again from onConfigurationChanged. Each run rebinds every view field
	 * to the newly inflated layout, recreates conf and aq, and reinstalls the toolbar and click
	 * listener.
	 */
	private void initializeView() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Clearing the action bar title leaves toolbarTitle as the only title text shown.
		getSupportActionBar().setTitle(null);
		
		overridePendingTransition(R.anim.slide_finish_in, R.anim.fade);

		conf = new _Config();
		aq = new AQuery(getApplicationContext());

		name = findViewById(R.id.sendmailName);
		subject = findViewById(R.id.sendmailSubject);
		email = findViewById(R.id.sendmailEmail);
		phone = findViewById(R.id.sendmailPhone);
		message = findViewById(R.id.sendmailMessage);
		send = findViewById(R.id.sendmailSend);

		new ButtonDesigner(this).applyButtonGradients(send);

		sentLayout = findViewById(R.id.suggestionSentLayout);
		sv = findViewById(R.id.sendmailScroller);
		returnMessage = findViewById(R.id.returnMessage);
		toolbarTitle = findViewById(R.id.toolbarTitle);
		toolbarTitle.setText(getString(R.string.activity_suggestion));
		toolbarTitle.setSelected(true);
		
		new ButtonDesigner(this).applyButtonGradients(send);


		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The animation plays on every click, even when validation then fails.
				new AnimateObject().animateShowHideView(send);
				if (checkData()) {
					// Read on each click: the remote path also needs the connection check, while
					// the local path calls sendMailLocal directly.
					if(conf.getREMOTE_MAILER()){
						if(new Connection().checkNow(Suggestions.this)){
							sendMailRemote();
						}else{
							Toast.makeText(Suggestions.this, "Problem with the server. Please try again later!", Toast.LENGTH_SHORT).show();
						}
						
					}else{
						sendMailLocal();
					}
				}
			}
		});
		

		send.setText(getResources().getString(R.string.button_send_suggestion));
		message.setHint("Type your suggestions here...");

		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		
		// Text and visibilities are captured first because setContentView and initializeView
		// replace the views with empty ones.
		String strName = name.getText().toString();
		String strPhone = phone.getText().toString();
		String strEmail = email.getText().toString();
		String strSubject = subject.getText().toString();
		String strMessage = message.getText().toString();
		int intScrollLayout = sv.getVisibility();
		int intReturnLayout = sentLayout.getVisibility();

		setContentView(R.layout.radio_sendmail);
		initializeView();
		
		name.setText(strName);
		phone.setText(strPhone);
		email.setText(strEmail);
		subject.setText(strSubject);
		message.setText(strMessage);
		
		
		name.setText(strName);
		
		// Restoring both visibilities keeps an already sent form on the sent screen after the
		// layout is rebuilt.
		sv.setVisibility(intScrollLayout);
		sentLayout.setVisibility(intReturnLayout);


		Log.d("OnConfig", "yes");
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's up arrow exits the same way as the back key.
			case android.R.id.home:
				gotoHome();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) 	{
		switch (keyCode)
		{
		// Back is consumed and routed through gotoHome so the custom exit animation plays; the
		// menu key is consumed with no action.
		case KeyEvent.KEYCODE_BACK:
			gotoHome();
			return true;
		case KeyEvent.KEYCODE_MENU: 
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void gotoHome(){
		finish();
		// Called after finish() so the fade/slide-out pair replaces the default exit transition.
		overridePendingTransition(R.anim.fade, R.anim.slide_out);
	}
	

	/**
	 * Checks name, email presence, email format, subject, optional phone and message, in that
	 * order. The first failure focuses its field, shows one toast and returns false, so only one
	 * problem is reported per click.
	 */
	public boolean checkData() {

		if ("".equals(name.getText().toString())) {
			name.requestFocus();
			Toast.makeText(this, "Name Required",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if ("".equals(email.getText().toString())) {
			email.requestFocus();
			Toast.makeText(this, "Email Required",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (!isEmailValid(email.getText().toString())) {
			email.requestFocus();
			Toast.makeText(this, "Email Invalid",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if ("".equals(subject.getText().toString())) {
			subject.requestFocus();
			Toast.makeText(this, "Subject Required",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		// Phone is optional: it is validated only when something was typed.
		if(!"".equals(phone.getText().toString())){
			if (!isValidPhoneNumber(phone.getText().toString())) {
				phone.requestFocus();
				Toast.makeText(this, "Invalid Phone Number",
						Toast.LENGTH_SHORT).show();
				return false;
			}

		}
		if ("".equals(message.getText().toString())) {
			message.requestFocus();
			Toast.makeText(this, "Message Required",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		
		return true;
		
	}

	
	@Override
	protected void onResume() {
		
		super.onResume();
		
	}
	
	
	
	public boolean isEmailValid(String email){

		boolean isValid = false;

		String expression = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(email);
		if (matcher.matches()) {
			isValid = true;
		}


		return isValid;

	}
	
	
	private static boolean isValidPhoneNumber(String phoneNumber) {

		if (!TextUtils.isEmpty(phoneNumber)) {

			// Uses Android's built-in phone-number pattern; empty input returns false, though
			// checkData never passes an empty value.
			return Patterns.PHONE.matcher(phoneNumber).matches();
		}
		return false;
	}

	public void sendMailRemote(){
		// The dialog is shown before the request starts; the AJAX callback is what dismisses it.
		showProgressDialog("Sending Suggestion");




		try {
			// the stored endpoint is kept Base64-encoded
			String url = new String(Base64.decode(gt.getThisString("suggestion_hash","").toString(),Base64.DEFAULT))+"suggestions&cacheFrom="+System.currentTimeMillis();
			// The HTML body is the typed text followed by a footer that links to the app's store
			// page, built from the package name, and names the app.
			String mail_message = message.getText().toString()+"<br/><br/><hr/>This message was sent using <a href=\"https://play.google.com/store/apps/details?id="+this.getApplicationContext().getPackageName()+"\"><b>"+gt.getThisString("name",getString(R.string.app_name))+"</b></a> App for Android.<br/><b>App Version:</b> 4.33.98<br/><b>Origin:</b>"+getString(R.string.app_name)+">Suggestions";

			// AQuery sends these map entries as the request's form fields. "message" carries the
			// HTML body and "shortmessage" the plain typed text.
			Map<String, Object> params = new HashMap<>();

			params.put("name", name.getText().toString());
			params.put("email", email.getText().toString());
			params.put("subject", subject.getText().toString());
			params.put("phone", phone.getText().toString());
			params.put("message", mail_message);
			params.put("shortmessage", message.getText().toString());
			// The recipient address and name come from stored values, with fallbacks when none are
			// stored.
			params.put("to", gt.getThisString("developer_email","developer@radio.example"));
			params.put("toname", gt.getThisString("name",getString(R.string.app_name)));
			params.put("returnmessage", "You're Suggestion Has Been Sent");

			Log.i("name", name.getText().toString());
			Log.i("email", email.getText().toString());
			Log.i("subject", subject.getText().toString());
			Log.i("phone", phone.getText().toString());
			Log.i("message", mail_message);
			Log.i("shortmessage", message.getText().toString());
			Log.i("to", gt.getThisString("developer_email",""));
			Log.i("toname", gt.getThisString("name",getString(R.string.app_name)));

			// The response is expected as {"response":{"status":..,"message":..}}; any other shape
			// throws JSONException in the callback.
			aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					Log.i("AJAX RESULTS CODE", ""+ status.getCode());

					String strMessage = "";

					try {
						Log.i("JSON", "" + json);
						// The dialog is dismissed before parsing, so it also closes when the JSON
						// is missing or malformed.
						if (pDialog != null) {
							try {
								pDialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						if (json != null) {
							results = json.getJSONObject("response").getString("status");
							strMessage = json.getJSONObject("response").getString("message");
							Log.i("JSON RESULTS", results);
						} else {
							strMessage = "Unknown problem. Please try again later";
						}

					} catch (JSONException e) {
						e.printStackTrace();
						// A malformed body ends the callback here with a generic failure dialog;
						// no layout change happens.
						showDialog("Failed","Unknown problem. Please try again later");
						return;
					}
					// On success the form is hidden and the server's message is shown both in the
					// sent layout and in a toast. Backslashes are stripped, so a message like
					// It\'s sent displays as It's sent.
					if ("1".equals(results)) {
						sv.setVisibility(View.GONE);
						sentLayout.setVisibility(View.VISIBLE);
						returnMessage.setText(strMessage.replace("\\",""));
						
						new com.lanmetia.utilities.Toast(Suggestions.this).showToast(strMessage
								.replace("\\", ""));
					} else {
						showDialog("Error", strMessage.replace("\\", ""));
					}

					Log.i("URL", url + "");


				}
			});

		}catch (NullPointerException e){
			e.printStackTrace();
		}
	}
	public void sendMailLocal(){

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// A result for request code 1234 switches to the sent layout, the same as a successful
		// remote send.
		if(requestCode==1234){
			sv.setVisibility(View.GONE);
			sentLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Builds a one-button message dialog from dialog_box: the left and right buttons are hidden
	 * and the centre button closes it.
	 */
	public void showDialog(String title, String message) {
		final AppCompatDialog dialog = new AppCompatDialog(this);
		dialog.setContentView(R.layout.dialog_box);
		

		TextView strTitle = dialog.findViewById(R.id.titleDialog);
		TextView strMsg = dialog.findViewById(R.id.messageDialog);

		strTitle.setText(title);
		strMsg.setText(message);

		final Button negativeButton = (Button) dialog
				.findViewById(R.id.btn_left);
		final Button neutralButton = (Button) dialog
				.findViewById(R.id.btn_center);
		final Button positiveButton = (Button) dialog
				.findViewById(R.id.btn_right);
		new ButtonDesigner(this).applyButtonGradients(neutralButton);
		
		negativeButton.setVisibility(View.GONE);
		neutralButton.setVisibility(View.VISIBLE);
		positiveButton.setVisibility(View.GONE);
		neutralButton.setText(getResources().getString(
				R.string.dialog_button_close));
		try {

			// The dialog can also be closed with back; the close listener is attached right after
			// show().
			dialog.setCancelable(true);
			dialog.show();

			neutralButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					dialog.dismiss();

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			dialog.dismiss();
		}
	}

	/**
	 * The message gets "..." appended, so "Sending Suggestion" displays as "Sending
	 * Suggestion...". Show runs in finally, so it is attempted even if setup threw.
	 */
	public void showProgressDialog(String message) {
		try {
			
			if (pDialog == null) {
				pDialog = new ProgressDialog(this);
			}
			
			pDialog.setMessage(message+"...");
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setCancelable(true);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			

			pDialog.show();
		}

	}

	}
