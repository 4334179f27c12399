/*
 * Starts phone, SMS, browser, email and report screens from a stored Context. It catches
 * exceptions from starting activities and in most cases shows a Toast message instead.
 * callTextMobile shows an ActionMenu whose item ids 0 and 1 choose dialing or SMS, while
 * callTelephone dials directly. openEmail checks the address with isEmailValid before opening
 * SendMail, and reportStation opens PlayerReportActivity with the station details as extras.
 */
package com.lanmetia.utilities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.lanmetia.activity.PlayerReportActivity;
import com.lanmetia.activity.SendMail;
import com.lanmetia.menu.ActionMenu;
import com.lanmetia.menu.ActionMenuItem;
import com.lanmetia.radio.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ComHelper {
    private Context cont;

    public ComHelper(Context context) {
        cont = context;
    }

    /**
     * An empty number shows nothing. Otherwise the upper-cased number becomes the menu header, and
     * item ids 0 and 1 match the switch cases below.
     */
    public void callTextMobile(final String number) {
        if (!number.isEmpty()) {
            ActionMenu menu = new ActionMenu(cont);
            menu.setHeaderTitle(number.toUpperCase());
            menu.add(0, "MAKE A CALL");
            menu.add(1, "SEND SMS");
            menu.setOnItemSelectedListener(new ActionMenu.OnItemSelectedListener() {
                public void onItemSelected(ActionMenuItem item) {
                    switch (item.getItemId()) {
                        case 0:
                            try {
                                // ACTION_DIAL opens the dialer with the number filled in; it does
                                // not place the call itself.
                                Intent callintent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                                cont.startActivity(callintent);
                                Log.d("CALL", number);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new Toast(cont).showToast(cont.getString(R.string.toast_no_app_to_make_call) + " " + number);
                            }
                            break;
                        case 1:
                            try {
                                Intent sendintent = new Intent(Intent.ACTION_VIEW);
                                // The number is encoded into the smsto: URI and also sent as the
                                // "address" extra, with an empty sms_body.
                                sendintent.setData(Uri.parse("smsto:" + Uri.encode(number)));
                                sendintent.putExtra("address", number);
                                sendintent.putExtra("sms_body", "");

                                // Prefer an SMS app when several can handle the intent
                                final PackageManager pm = cont.getPackageManager();
                                final List<ResolveInfo> matches = pm.queryIntentActivities(sendintent, 0);
                                // Every match whose package name contains "sms" overwrites the
                                // component, so with several such apps the last one in the list is
                                // used. With none, the system picks a handler.
                                for (int j = 0; j < matches.size(); j++) {
                                    final ResolveInfo info = matches.get(j);
                                    final String packagename = info.activityInfo.packageName;
                                    if (packagename.contains("sms")) {
                                        sendintent.setComponent(new ComponentName(packagename, info.activityInfo.name));
                                    }
                                }
                                cont.startActivity(sendintent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new Toast(cont).showToast(cont.getString(R.string.toast_no_app_to_send_sms)+ " " + number);
                            }
                            break;
                    }
                }
            });
            menu.show();
        }
    }

    /**
     * Empty URLs are ignored. CATEGORY_BROWSABLE limits matches to activities declared as
     * browsable.
     */
    public void openLink(String URL) {
        if (!URL.isEmpty()) {
            try {
                Intent urlintent = new Intent();
                urlintent.setAction(Intent.ACTION_VIEW);
                urlintent.addCategory(Intent.CATEGORY_BROWSABLE);
                urlintent.setData(Uri.parse(URL));
                cont.startActivity(urlintent);
            } catch (Exception e) {
                e.printStackTrace();
                new Toast(cont).showToast(cont.getString(R.string.toast_no_app_to_browse_url) + " " + URL);
            }
        }
    }

    public void openEmail(int stationId, String stationName, String email) {
        if (isEmailValid(email)) {
            try {
                Intent reportintent = new Intent();
                // SendMail receives the station id, name and contact address as extras.
                // REORDER_TO_FRONT brings a running SendMail forward instead of starting another.
                reportintent.putExtra("station_id", stationId);
                reportintent.putExtra("station_name", stationName);
                reportintent.putExtra("contact_email", email);
                reportintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                reportintent.setClass(cont.getApplicationContext(), SendMail.class);
                cont.startActivity(reportintent);
            } catch (Exception e) {
                // A failure here is only printed; no Toast is shown.
                e.printStackTrace();
            }
        } else {
            new Toast(cont).showToast(cont.getString(R.string.toast_help_email_not_valid) + " " + email);
        }
    }

    /**
     * Dials the same way as the menu's first option, but without showing the menu.
     */
    public void callTelephone(String number) {
        if (!number.isEmpty()) {
            try {
                Intent callintent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                cont.startActivity(callintent);
                Log.d("CALL", number);
            } catch (Exception e) {
                e.printStackTrace();
                new Toast(cont).showToast(cont.getString(R.string.toast_no_app_to_make_call) + " " + number);
            }
        }
    }

    public boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(email);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Opens PlayerReportActivity with the station id and name, returnLabel as the station_subject
     * extra, and returnmessage. Any exception shows a generic error Toast.
     */
    public void reportStation(int id, String stationName, String returnLabel, String returnmessage) {
        try {
            Intent reportintent = new Intent();
            reportintent.putExtra("station_id", id);
            reportintent.putExtra("station_name", stationName);
            reportintent.putExtra("station_subject", returnLabel);
            reportintent.putExtra("returnmessage", returnmessage);
            reportintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            reportintent.setClass(cont.getApplicationContext(), PlayerReportActivity.class);
            cont.startActivity(reportintent);
        } catch (Exception e) {
            e.printStackTrace();
            new Toast(cont).showToast(cont.getString(R.string.toast_unknown_error));
        }
    }
}
