/*
 * Shows a form for reporting a problem with a radio station and posts the report to a remote
 * mailer. The station id, name and subject and a return message come from the launching Intent.
 * Clicking submit checks the mailer flag and the connection, runs checkDetails, and then calls
 * sendMailRemotes. A progress dialog is shown while the request runs, and the callback either
 * swaps the form for a success panel or opens an error dialog. Screen orientation is locked while
 * the activity is visible and unlocked in onStop and onDestroy.
 */
package com.lanmetia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"ConstantConditions", "ResultOfMethodCallIgnored"})
public class PlayerReportActivity extends AppCompatActivity {

    private static final String TAG = PlayerReportActivity.class.getSimpleName();
    // Form fields bound in onCreate; the name, email, message and subject texts are read by
    // checkDetails and sendMailRemotes.
    public EditText reportEmail, reportMessage, reportSubject, reportName, reportStationName;
    private Button reportSubmit;
    private ProgressDialog pDialog;
    // Station data copied from the Intent extras in onCreate and sent unchanged in the report
    // parameters.
    private int stationid;
    private String stationname;
    private String stationsubject;
    private TextView toolbarReport, returnMessage;
    private LinearLayout successHolder;
    private ScrollView formHolder;
    private GetThis gt;
    private _Config conf;
    private AQuery aq;
    // Holds the status string from the most recent parsed response; the callback compares it with
    // "1" to decide between success and error.
    public String results;
    // Extra from the Intent that is passed through to the server as the "returnmessage" parameter.
    private String returnmessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The theme comes from settings and must be applied before setContentView so the layout is
        // inflated with it.
        gt = new GetThis(getApplicationContext());
        setTheme(gt.getTheme());
        setContentView(R.layout.radio_player_report_problem);
        aq = new AQuery(this);
        conf = new _Config();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        overridePendingTransition(R.anim.slide_finish_in, R.anim.fade);

        Intent intent = getIntent();
        // Falls back to 0 when the Intent carries no station_id.
        stationid = intent.getIntExtra("station_id", 0);
        stationname = intent.getStringExtra("station_name");
        stationsubject = intent.getStringExtra("station_subject");
        returnmessage = intent.getStringExtra("returnmessage");

        reportStationName = findViewById(R.id.reportStationName);
        reportName = findViewById(R.id.reportName);
        reportEmail = findViewById(R.id.reportEmail);
        reportMessage = findViewById(R.id.reportMessage);
        reportSubject = findViewById(R.id.reportSubject);
        reportSubmit = findViewById(R.id.reportButtonSubmit);
        toolbarReport = findViewById(R.id.toolbarReport);
        successHolder = findViewById(R.id.successHolder);
        formHolder = findViewById(R.id.formHolder);
        returnMessage = findViewById(R.id.returnMessage);

        // The cleaned station name is shown in a disabled field, so it can be seen but not edited.
        reportStationName.setText(new TitleCleaner().cleanNow(stationname));
        reportStationName.setFocusable(true);
        reportStationName.setEnabled(false);

        new ButtonDesigner(this).applyButtonGradients(reportSubmit);

        // A non-empty subject from the Intent fills both the toolbar label and the subject field.
        if (!stationsubject.isEmpty()) {
            toolbarReport.setText(stationsubject);
            reportSubject.setText(stationsubject);
        }
        reportSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AnimateObject().animateShowHideView(reportSubmit);

                // Nothing is sent unless the remote mailer flag is set; the connection is checked
                // before validation, so an offline device gets the server toast even if the form
                // is incomplete.
                if (conf.getREMOTE_MAILER()) {
                    if (new Connection().checkNow(PlayerReportActivity.this)) {
                        if (checkDetails()) {
                            sendMailRemotes();
                        }
                    } else {
                        Toast.makeText(PlayerReportActivity.this, "Problem with the server. Please try again later!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Orientation is also locked again in onStart, because onStop unlocks it each time the
        // activity leaves the screen.
        new Orientation().lockOrientation(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        new Orientation().lockOrientation(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        new Orientation().unlockOrientation(this);
    }

    // Checks the fields in a fixed order (name, message, subject, email) and stops at the first
    // failure, moving focus to that field and showing its toast. For example, an empty name plus a
    // bad email gives only "Name is Required".
    public Boolean checkDetails() {
        if ("".equals(reportName.getText().toString())) {
            reportName.requestFocus();
            new com.lanmetia.utilities.Toast(this).showToast("Name is Required");
            return false;
        } else if ("".equals(reportMessage.getText().toString())) {
            reportMessage.requestFocus();
            new com.lanmetia.utilities.Toast(this).showToast("Message is Required");
            return false;
        } else if ("".equals(reportSubject.getText().toString())) {
            reportSubject.requestFocus();
            new com.lanmetia.utilities.Toast(this).showToast("Subject is Required");
            return false;
        } else if (!isEmailValid(reportEmail.getText().toString())) {
            reportEmail.requestFocus();
            new com.lanmetia.utilities.Toast(this).showToast("Email must be valid");
            return false;
        }
        return true;
    }

    public boolean isEmailValid(String email) {
        String regex = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    // The home (up) button closes the screen through gotoHome, and that item is then also passed
    // on to the superclass handler.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                gotoHome();
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Shows the progress dialog first, builds the request URL and form parameters, and sends them
    // asynchronously; the progress dialog is dismissed in the callback once a reply arrives.
    public void sendMailRemotes() {
        showProgressDialog("Sending Report");
        try {

            // The mailer base URL is stored Base64-encoded in the settings.
            byte[] bytes = Base64.decode(gt.getThisString("suggestion_hash", "").toString(), 0);
            // The decoded base is followed by the action and a timestamp, giving for example
            // "<base>report_station&cacheFrom=12345"; the timestamp changes on each call, so each
            // request URL is distinct.
            final String url = (new String(bytes) + "report_station&cacheFrom=" + System.currentTimeMillis());
            Map<String, Object> params = new HashMap<>();

            params.put("sender_name", reportName.getText().toString());
            params.put("sender_email", reportEmail.getText().toString());
            params.put("sender_message", reportMessage.getText().toString());
            params.put("station_id", stationid);
            params.put("station_name", new TitleCleaner().cleanNow(stationname));
            // The subject sent is the one from the Intent, not the text currently in the subject
            // field.
            params.put("sender_subject", stationsubject);

            // The recipient address and name are read from settings, and the name falls back to
            // the app name string.
            params.put("to", gt.getThisString("developer_email", "developer@mail.example"));
            params.put("toname", gt.getThisString("name", getString(R.string.app_name)));
            params.put("returnmessage", returnmessage);

            aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String callbackurl, JSONObject json, AjaxStatus status) {
                    Log.i("AJAX RESULTS CODE", status.getCode() + "");
                    String resultmessage = "Unknown problem. Please try again later";
                    try {
                        Log.i("JSON", json + "");
                        // The progress dialog is dismissed before the reply is parsed, so it
                        // closes on success, failure and parse errors alike.
                        if (pDialog != null) {
                            try {
                                pDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // A null reply leaves results holding whatever the previous request
                        // stored.
                        if (json != null) {
                            results = json.getJSONObject("response").getString("status");
                            resultmessage = json.getJSONObject("response").getString("message");
                            Log.i("JSON RESULTS", results);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showDialog("Failed", "Unknown problem. Please try again later");
                        return;
                    }
                    // The server reports success as the string "1". A null reply keeps the
                    // unknown-problem text for the error dialog.
                    if ("1".equals(results)) {
                        successHolder.setVisibility(View.VISIBLE);
                        formHolder.setVisibility(View.GONE);
                        // Backslashes are removed from the server message, so "It\'s sent" is
                        // displayed as "It's sent".
                        returnMessage.setText(resultmessage.replace("\\", ""));
                        new com.lanmetia.utilities.Toast(PlayerReportActivity.this).showToast(resultmessage.replace("\\", ""));
                    } else {
                        showDialog("Error", resultmessage.replace("\\", ""));
                    }
                    Log.i("URL", callbackurl + "");
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        new Orientation().unlockOrientation(this);
    }

    // Back leaves through gotoHome, so it plays the same exit animation as the up button; Menu is
    // consumed and does nothing.
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                gotoHome();

                return true;

            case KeyEvent.KEYCODE_MENU:
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    // The transition is overridden right after finish() so that closing uses the fade and
    // slide-out animations.
    private void gotoHome() {
        finish();
        overridePendingTransition(R.anim.fade, R.anim.slide_out);
    }

    // Inflates the shared three-button dialog layout but shows only the center button, which is
    // styled and labelled as a close button that dismisses the dialog.
    public void showDialog(String title, String message) {
        final AppCompatDialog dialog = new AppCompatDialog(this);
        dialog.setContentView(R.layout.dialog_box);
        TextView titleDialog = dialog.findViewById(R.id.titleDialog);
        TextView messageDialog = dialog.findViewById(R.id.messageDialog);

        titleDialog.setText(title);
        messageDialog.setText(message);
        Button btn_left = dialog.findViewById(R.id.btn_left);
        Button btn_center = dialog.findViewById(R.id.btn_center);
        Button btn_right = dialog.findViewById(R.id.btn_right);

        new ButtonDesigner(this).applyButtonGradients(btn_center);
        btn_left.setVisibility(View.GONE);
        btn_center.setVisibility(View.VISIBLE);
        btn_right.setVisibility(View.GONE);
        btn_center.setText(getResources().getString(R.string.dialog_button_close));

        // If showing the dialog throws, the error is logged and the dialog is dismissed.
        try {
            dialog.setCancelable(true);
            dialog.show();
            btn_center.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            dialog.dismiss();
        }
    }

    // Does nothing when no progress dialog has been created yet.
    public void cancelProgressDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }

    // Reuses a single ProgressDialog instance across calls and appends "...", so "Sending Report"
    // is shown as "Sending Report...". Back can cancel it, but a touch outside cannot.
    public void showProgressDialog(String message) {
        try {
            if (pDialog == null) {
                pDialog = new ProgressDialog(this);
            }
            pDialog.setMessage(message + "...");
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setCancelable(true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // show() runs in finally, so the dialog is shown even if setting it up threw.
            pDialog.show();
        }
    }
}
