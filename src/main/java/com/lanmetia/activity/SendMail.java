/*
 * Collects a contact message (name, email, optional phone, subject, body) for a station whose name
 * and email arrive as intent extras, validates it, and delivers it one of two ways. Tapping send
 * runs checkData first. If the config's remote-mailer flag is set and a connection check passes,
 * sendMailRemote posts the fields to a server and reads a status and message from its JSON reply.
 * Otherwise sendMailLocal hands a prepared email to an installed mail client. Both success paths
 * hide the form scroller and show the sent layout. Orientation is locked from onStart to onStop,
 * and configuration changes rebuild the layout while carrying over typed text and panel
 * visibility.
 */
package com.lanmetia.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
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
import com.lanmetia.utilities.TitleCleaner;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMail extends AppCompatActivity {

    /**
     * Static, so shared by every instance of this screen; both are overwritten from the launching
     * intent each time initializeView runs.
     */
    private static String contact_email;
    private static String station_name;
    private        EditText         name;
    private        EditText         subject;
    private        EditText         email;
    private        EditText         phone;
    private        EditText         message;
    private        Button           send;
    /**
     * One dialog is reused across sends: showProgressDialog creates it on first use, and the AJAX
     * callback dismisses it.
     */
    public         ProgressDialog   pDialog;
    private        _Config          conf;
    private        AQuery           aq;
    /**
     * Status string from the latest server reply, where "1" means success; a reply without a JSON
     * body leaves it at whatever it was last set to.
     */
    public String         results;

    private TextView toolbarTitle;

    private GetThis gt;


    private LinearLayout sentLayout;
    private TextView returnMessage;

    private ScrollView sv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so that the inflated views pick it up.
        this.gt = new GetThis(getApplicationContext());
        this.setTheme(gt.getTheme());
        this.setContentView(R.layout.radio_sendmail);

        initializeView();
    }


    /**
     * Called from onCreate and again from onConfigurationChanged after the layout is re-inflated,
     * so it rebinds every view field, re-reads the intent extras and reattaches the send listener
     * each time.
     */
    private void initializeView() {

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        // Clears the default action bar title so only the custom toolbarTitle text is shown.
        getSupportActionBar().setTitle(null);


        overridePendingTransition(R.anim.slide_finish_in,R.anim.fade);
        Intent b = getIntent();
        contact_email = b.getStringExtra("contact_email");
        station_name = b.getStringExtra("station_name");
        conf = new _Config();

        aq = new AQuery(getApplicationContext());
        name = findViewById(R.id.sendmailName);
        subject = findViewById(R.id.sendmailSubject);
        email = findViewById(R.id.sendmailEmail);
        phone = findViewById(R.id.sendmailPhone);
        message = findViewById(R.id.sendmailMessage);
        send = findViewById(R.id.sendmailSend);
        new ButtonDesigner(this).applyButtonGradients(send);

        returnMessage = findViewById(R.id.returnMessage);
        sentLayout = findViewById(R.id.suggestionSentLayout);
        sv = findViewById(R.id.sendmailScroller);

        toolbarTitle = findViewById(R.id.toolbarTitle);
        // The screen label is joined with " TO " and the cleaned, upper-cased station name; a
        // station cleaned to "Radio One" ends the title with " TO RADIO ONE".
        toolbarTitle.setText(getString(R.string.activity_sendmail) + " TO " + new TitleCleaner().cleanNow(station_name).toUpperCase());
        // Selecting the TextView is what lets a marquee-style label scroll a title too long to
        // fit.
        toolbarTitle.setSelected(true);

        new ButtonDesigner(this).applyButtonGradients(send);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimateObject ao = new AnimateObject();
                // The button animation runs before validation, so the tap gives feedback even when
                // checkData rejects the form.
                ao.animateShowHideView(send);
                if (checkData()) {
                    // The remote path needs both the config flag and a passing connection check;
                    // when offline it only shows a toast and sends nothing, while the local path
                    // leaves delivery to the mail client.
                    if(conf.getREMOTE_MAILER()){
                        Connection c = new Connection();
                        if(c.checkNow(SendMail.this)){
                            sendMailRemote();
                        }else{
                            Toast.makeText(SendMail.this,"Problem with the server. Please try again later!", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        sendMailLocal();
                    }
                }
            }
        });
    }

    /**
     * Re-inflating the layout creates empty fields, so every input's text and both panel
     * visibilities are captured first and restored after initializeView.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


        String sName = name.getText().toString();
        String sEmail = email.getText().toString();
        String sPhone = phone.getText().toString();
        String sSubject = subject.getText().toString();
        String sMessage = message.getText().toString();

        // Keeping these visibilities means that after a successful send the sent panel stays in
        // place instead of the form reappearing on rotation.
        int sv_visibility = sv.getVisibility();
        int sl_visibility = sentLayout.getVisibility();

        setContentView(R.layout.radio_sendmail);
        initializeView();

        name.setText(sName);
        phone.setText(sPhone);
        subject.setText(sSubject);
        message.setText(sMessage);

        email.setText(sEmail);

        sv.setVisibility(sv_visibility);
        sentLayout.setVisibility(sl_visibility);


        Log.d("OnConfig", "yes");
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unlock in onStop, so the orientation stays fixed only while the screen
        // is visible.
        Orientation orientation = new Orientation();
        orientation.lockOrientation(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Orientation orientation = new Orientation();
        orientation.unlockOrientation(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            gotoHome();
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through gotoHome so the custom exit animation plays; the menu key is consumed
        // and does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            gotoHome();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }


    private void gotoHome(){
        finish();
        // Must follow finish() so this transition replaces the default exit animation.
        overridePendingTransition(R.anim.fade,R.anim.slide_out);
    }

    /**
     * Fields are checked in a fixed order, and the first failure focuses that field, shows one
     * toast and returns false. Emptiness means exactly "", so text made only of spaces passes. The
     * phone number is optional and is only validated when something was typed.
     */
    public boolean checkData(){
        if("".equals(name.getText().toString())){
            name.requestFocus();
            Toast.makeText(this, "Name Required", Toast.LENGTH_SHORT).show();
            return false;
        }else if("".equals(email.getText().toString())){
            email.requestFocus();
            Toast.makeText(this, "Email Required", Toast.LENGTH_SHORT).show();
            return false;
        }else if(!isEmailValid(email.getText().toString())){
            email.requestFocus();
            Toast.makeText(this, "Email Invalid", Toast.LENGTH_SHORT).show();
            return false;
        }else if("".equals(subject.getText().toString())){
            subject.requestFocus();
            Toast.makeText(this, "Subject Required", Toast.LENGTH_SHORT).show();
            return false;
        }else if(!"".equals(phone.getText().toString()) && !isValidPhoneNumber(phone.getText().toString())){
            phone.requestFocus();
            Toast.makeText(this, "Invalid Phone Number", Toast.LENGTH_SHORT).show();
            return false;
        }else if("".equals(message.getText().toString())){
            message.requestFocus();
            Toast.makeText(this, "Message Required", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(expression);
        java.util.regex.Matcher matcher = pattern.matcher(email);
        if (matcher.matches()) {
            isValid = true;

        }
        return isValid;
    }

    /**
     * Empty input returns false; anything else must fully match the platform's general phone
     * pattern.
     */
    private static boolean isValidPhoneNumber(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            if(!Patterns.PHONE.matcher(phoneNumber).matches()) {
                return false;
            }else {
                return true;
            }
        }
        return false;
    }

    /**
     * The server base URL is stored Base64-encoded in a setting and decoded here. The action name
     * and the current millisecond time are appended, so every request URL differs. If any step
     * throws a NullPointerException, it is printed and no request is made.
     */
    public void sendMailRemote(){
        showProgressDialog("Sending Email");
        try{
            String decodeMeSvr =  gt.getThisString("suggestion_hash","").toString();
            byte[] data = Base64.decode(decodeMeSvr, Base64.DEFAULT);
            String text = new String(data);
            String url = text+"user_sendmail&cacheFrom="+System.currentTimeMillis();
            // The HTML message is the user's text plus a footer naming the app and the path the
            // user took; the plain text is also sent separately as "shortmessage".
            String msg = message.getText().toString()+"<br/><br/><hr/>This message was sent using " +
                    "<a href=\"https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() + "\"><b>"+gt.getThisString("name", getString(R.string.app_name))+"</b></a> App for Android." +
                    "<br/><b>App Version:</b> 4.33.98" +
                    "<br/><b>Origin:</b>"+getString(R.string.app_name)+">"+station_name+"->Contact Station->Send Email";

            Map<String,String> params = new HashMap <String, String>();

            params.put("name", name.getText().toString());
            params.put("email", email.getText().toString());
            params.put("subject", subject.getText().toString());
            params.put("phone", phone.getText().toString());
            params.put("message", msg);
            params.put("shortmessage", message.getText().toString());
            params.put("to", contact_email);
            params.put("station_name", station_name);
            params.put("toname", gt.getThisString("name", getString(R.string.app_name)));
            params.put("returnmessage", "You're Message Has Been Sent");

            //debug logging
            Log.i("name", name.getText().toString());
            Log.i("email", email.getText().toString());
            Log.i("subject", subject.getText().toString());
            Log.i("phone", phone.getText().toString());
            Log.i("message", msg);
            Log.i("to", contact_email);
            Log.i("toname", gt.getThisString("name", getString(R.string.app_name)));
            Log.i("URL", url);

            // Passing a params map makes AQuery send these fields as a form body with the request,
            // and the reply is parsed as a JSONObject for the callback.
            aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    Log.i("AJAX RESULTS CODE",""+status.getCode());


                    // Fallback text, used when the reply has no JSON body.
                    String msg = "Unknown problem. Please try again later";
                    try {
                        Log.i("JSON", "" + json);

                        // The progress dialog is dismissed before parsing, so it closes on every
                        // path, including a JSON failure.
                        if(pDialog != null){
                            try{
                                pDialog.dismiss();
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                        if(json != null) {
                             // The expected shape is {"response":{"status":...,"message":...}}; a
                             // missing key throws JSONException and shows the generic "Failed"
                             // dialog instead.
                             results = json.getJSONObject("response").getString("status");
                             msg = json.getJSONObject("response").getString("message");
                            Log.i("JSON RESULTS", results);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showDialog("Failed","Unknown problem. Please try again later");
                        return;
                    }

                    // The status is compared as a string: "1" swaps to the sent panel and shows
                    // the server message, while anything else, such as "0", shows it in an error
                    // dialog.
                    if("1".equals(results)){

                        sv.setVisibility(View.GONE);
                        sentLayout.setVisibility(View.VISIBLE);
                        // Backslashes are stripped from the server text, so "It\'s sent" is shown
                        // as "It's sent".
                        returnMessage.setText(msg.replace("\\",""));
                        new com.lanmetia.utilities.Toast(SendMail.this).showToast(msg.replace("\\",""));
                    }else{
                        showDialog("Error",msg.replace("\\",""));
                    }
                    Log.i("URL",""+url);
                }
            });

        }catch(NullPointerException e){
            e.printStackTrace();
        }

    }

    public void sendMailLocal(){
        // The message/rfc822 type steers the chooser toward email apps. The recipient is formatted
        // as "Station <address>", and the subject gets a "[Station] " prefix, so "Hello" for
        // "Radio One" becomes "[Radio One] Hello".
        Intent i = new Intent(Intent.ACTION_SEND);
        String body = "<b>Messages:</b><br/>"+message.getText().toString()+"<br/><br/><hr/>" +
                "This message was sent using " +
                "<a href=\"https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() + "\"><b>"+gt.getThisString("name", getString(R.string.app_name))+"</b></a> App for Android." +
                "<br/><b>App Version:</b> 4.33.98" +
                "<br/><b>Origin:</b>"+station_name+"->Contact Station->Send Email";



        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL  , new String[]{ station_name.toString() + " <" + contact_email.toString() +">"});
        i.putExtra(Intent.EXTRA_SUBJECT, "[" + station_name.toString() + "] " + subject.getText().toString());
        // Html.fromHtml turns the HTML body into styled text so the bold and link markup survives
        // in the mail client.
        i.putExtra(Intent.EXTRA_TEXT   , Html.fromHtml(""+body));
        try {
            // Request code 1234 is what onActivityResult matches to show the sent panel; with no
            // mail app installed, a toast is shown instead.
            startActivityForResult(i, 1234);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(SendMail.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, so returning from the mail client with any result code
        // swaps the form for the sent panel.
        if(requestCode == 1234){
            sv.setVisibility(View.GONE);
            sentLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Builds a one-button alert from the shared dialog layout: the left and right buttons are
     * hidden, and the centre button closes it. Back can also cancel it.
     */
    public void showDialog(String title, String message){
        final AppCompatDialog dialog = new AppCompatDialog(this);
        dialog.setContentView(R.layout.dialog_box);

        TextView titleDialog = dialog.findViewById(R.id.titleDialog);
        TextView messageDialog = dialog.findViewById(R.id.messageDialog);
        titleDialog.setText(title);
        messageDialog.setText(message);

        Button left_button = dialog.findViewById(R.id.btn_left);
        Button center_button = dialog.findViewById(R.id.btn_center);
        Button right_button = dialog.findViewById(R.id.btn_right);




        new ButtonDesigner(this).applyButtonGradients(center_button);
        left_button.setVisibility(View.GONE);
        center_button.setVisibility(View.VISIBLE);
        right_button.setVisibility(View.GONE);
        center_button.setText(this.getResources().getString(R.string.dialog_button_close));
        try {
            dialog.setCancelable(true);
            dialog.show();
            center_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }catch(Exception e){
            e.printStackTrace();
            dialog.dismiss();
        }
    }


    /**
     * Reuses the single pDialog and appends "..." to the message. show() sits in finally, so the
     * dialog appears even if configuring it throws. Back can cancel it, but a touch outside
     * cannot.
     */
    public void showProgressDialog(String message){
        try{

            if(this.pDialog == null)this.pDialog = new ProgressDialog(this);
            pDialog.setMessage(message + "...");
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setCancelable(true);
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            pDialog.show();
        }
    }


}
