/*
 * Runs the launch screen: it themes and animates the view, then decides whether station data must
 * be loaded before the main screen opens. On a first run, or when the remote database version is
 * above the stored one, it signs in anonymously to Firebase and reads a Firestore document of
 * download links and ad settings into preferences. It then downloads a JSON file to the cache,
 * trying up to three links, and ProcessDataFile loads its rows into the local station table.
 * Otherwise a short timed progress count runs instead. Both paths show the terms dialog until it
 * is accepted, then open MainActivity; the short path may first show an app-open ad. Preferences
 * held by GetThis carry state between launches, chiefly firsttime, databaseversion, accepttoc and
 * lastupdate.
 */
package com.lanmetia.radio;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;

import com.lanmetia.database.DatabaseManager;
import com.lanmetia.utilities.AdsLoader;
import com.lanmetia.utilities.ButtonDesigner;
import com.lanmetia.utilities.Connection;
import com.lanmetia.utilities.GetAppType;
import com.lanmetia.utilities.GetDatabaseVersion;
import com.lanmetia.utilities.GetThis;
import com.lanmetia.utilities.Logger;
import com.lanmetia.utilities.Orientation;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launch activity that gates MainActivity behind data loading and terms acceptance; each failure
 * path ends in a dialog whose retry restarts this same activity from its launch intent.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Counted from 0 to 100 by doWork on the executor thread and read there; it is never reset, so
     * one instance counts only once.
     */
    private int mProgressStatus = 0;

    private ProgressBar progressBar;
    /**
     * Failed download attempts across every DownloadFileFromURL task of this instance: 1 starts
     * the second link, 2 starts the third, and above 2 the error dialog is shown.
     */
    int errorcount = 0;

    /**
     * Set by each download attempt; because attempts can overlap, the outcome each task reports is
     * its own return value, not this field.
     */
    boolean hasDownloadError = false;
    private GetThis gt;
    private FirebaseAuth mAuth;
    private static String TAG = "Splash";
    private _Config conf;
    /**
     * Shared by showTOC, showNetworkFailedDialog and showProcessAndRetry; the last two dismiss
     * whatever dialog it holds before replacing it.
     */
    public AppCompatDialog dialog;
    private ImageView splashLogo;
    private TextView appName;
    /**
     * Starts as the stored database version and is replaced by the remote version once
     * GetDatabaseVersion returns.
     */
    Long newversion;


    private AppOpenAd appOpenAd = null;
    private boolean isLoadingAd = false;
    private boolean isShowingAd = false;

    private static final long COUNTER_TIME = 5;
    private long secondsRemaining;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gt = new GetThis(getApplicationContext());
        // The theme has to be set before setContentView, or the inflated views would not use it.
        int theme = gt.getTheme();
        setTheme(theme);
        setContentView(R.layout.activity_splash);
        conf = new _Config();
        // Zero when no version has been stored yet, so any positive remote version counts as
        // newer.
        newversion = gt.getThisLong("databaseversion", 0L);


        // permitAll turns off StrictMode checks on this thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        progressBar = findViewById(R.id.processBar);
        splashLogo = findViewById(R.id.splashLogo);
        appName = findViewById(R.id.appName);
        // updateUI posts through runOnUiThread, which runs at once when already on the UI thread,
        // as it is here.
        updateUI(getResources().getString(R.string.splash_initialize));
        AdsLoader al = new AdsLoader(this);
        al.InitializeAdmobLogging();

        // Free and pro builds differ only in the title shown here and in the pro-package check
        // further down.
        if (new GetAppType(this).isFree()) {
            appName.setText(getResources().getString(R.string.app_name));
        } else {
            appName.setText(getResources().getString(R.string.app_name_pro));
        }

        // When the entry animation ends, it is cleared from the logo so the view keeps its final
        // layout state without a lingering animation.
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {

            public void onAnimationEnd(Animation animation) {
                splashLogo.clearAnimation();
            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationStart(Animation animation) {

            }
        };
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.splash_animate_in);
        // Fixes the duration at 2000 ms whatever the animation resource sets.
        anim.setDuration(2000);
        splashLogo.setAnimation(anim);
        splashLogo.animate();
        // The listener is attached before start, so onAnimationEnd still reaches it.
        anim.setAnimationListener(animationListener);
        anim.start();

        // mAuth is set here because onStart reads it, and onCreate always runs before onStart.
        mAuth = FirebaseAuth.getInstance();
        // In the free build, if the pro package is installed, a dialog offers to close or to
        // launch it, and processApplication is not called at all on that path.
        if (new GetAppType(this).isFree()) {
            /*plugin check*/
            if (isPackageInstalled("com.lanmetia.playerpro", getApplicationContext())) {
                // This local dialog hides the field of the same name, so the other dialog methods
                // never dismiss it.
                final AppCompatDialog dialog = new AppCompatDialog(this);
                dialog.setContentView(R.layout.dialog_box);
                TextView titleDialog = dialog.findViewById(R.id.titleDialog);
                TextView messageDialog = dialog.findViewById(R.id.messageDialog);
                Button leftButton = dialog.findViewById(R.id.btn_left);
                Button centerButton = dialog.findViewById(R.id.btn_center);
                Button rightButton = dialog.findViewById(R.id.btn_right);
                titleDialog.setText(getResources().getString(R.string.pro_version_detected));
                messageDialog.setText(getResources().getString(R.string.pro_version_message));
                leftButton.setVisibility(View.GONE);
                centerButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                new ButtonDesigner(this).applyButtonGradients(centerButton);
                new ButtonDesigner(this).applyButtonGradients(rightButton);
                centerButton.setText(getResources().getString(R.string.dialog_button_close));
                rightButton.setText(getResources().getString(R.string.run_pro_version));
                dialog.setCanceledOnTouchOutside(false);
                centerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closing the dialog also finishes the splash, so nothing is loaded.
                        dialog.dismiss();
                        finish();

                    }
                });
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When the package has no launch intent, the click does nothing and the
                        // dialog stays open.
                        Intent launchIntent = getPackageManager()
                                .getLaunchIntentForPackage("com.lanmetia.playerpro");
                        if (launchIntent != null) {
                            dialog.dismiss();
                            startActivity(launchIntent);
                            finish();

                        }
                    }
                });

                dialog.show();
            } else {
                processApplication();
            }
        } else {
            processApplication();

        }

        Log.d(TAG, "Google Play Services is OK");


    }

    /**
     * Returns whether the package is installed, using the NameNotFoundException that
     * getPackageInfo throws for an unknown package; the GET_ACTIVITIES flag only affects what info
     * would be returned.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Chooses the loading route. A first run needs the network and goes straight to sign-in and a
     * full download. A later run asks for the remote version: newer means a full download,
     * otherwise a timed count leads to the terms dialog or the main screen. With no network on
     * either route, the no-network dialog is shown.
     */
    public void processApplication() {
        if (isFirstTime()) {

            if (new Connection().checkNow(this)) {

                // true asks getDownloadLinks to start the database download once the links are
                // stored.
                authenticateUser(true);

            } else {

                // Empty title and message keep the texts set in the dialog layout.
                showNetworkFailedDialog("", "");
            }
        } else {
            if (new Connection().checkNow(this)) {
                updateUI(getResources().getString(R.string.splash_dialog_check_database));
                // The version is compared in onPostExecute, on the UI thread once GetDatabaseVersion
                // returns its result, so the splash is not held while the version is fetched.
                new GetDatabaseVersion(SplashActivity.this) {
                    @Override
                    protected void onPostExecute(Long result) {
                        newversion = result;
                        // With 3 stored and 4 fetched the full download runs; with 4 and 4, or 5
                        // stored and 4 fetched, the timed count runs instead.
                        if (newversion > gt.getThisLong("databaseversion", 0L)) {
                            Log.d(TAG, "EXECUTE UPDATE");
                            updateUI("NEW UPDATES AVAILABLE");
                            authenticateUser(true);
                        } else {

                            progressBar.setVisibility(View.VISIBLE);
                            // The pool has five threads but receives only this one task.
                            ExecutorService executor = Executors.newFixedThreadPool(5);
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {

                                    // doWork sleeps 30 ms and adds one, so the count from 0 to 100
                                    // takes 100 steps, roughly three seconds.
                                    while (mProgressStatus < 100) {
                                        mProgressStatus = doWork();
                                        // Each update shows the value of its own step, so only the
                                        // last one goes on, however late the UI thread runs them.
                                        final int progress = mProgressStatus;
                                        // Update the progress bar
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                progressBar.setProgress(progress);
                                                updateUI(progress + "%");
                                                // Only the update carrying 100 moves the flow on, so
                                                // the next step happens once even though 100 updates
                                                // are posted.
                                                if (progress >= 100) {
                                                    progressBar.setVisibility(View.INVISIBLE);
                                                    // Terms not yet accepted: showTOC's accept button
                                                    // restarts the activity, which then comes back
                                                    // through this path with the flag set.
                                                    if (!gt.getThisBoolean("accepttoc", false)) {
                                                        showTOC();
                                                    } else {
                                                        Application application = getApplication();

                                                        // The app-open ad is shown by the Application
                                                        // subclass AppOpen; any other application class goes
                                                        // straight to the main screen.
                                                        if (!(application instanceof AppOpen)) {
                                                            Log.e(TAG, "Failed to cast application to AppOpen.");
                                                            launchMainActivity();
                                                            return;
                                                        }
                                                        ((AppOpen) application).showAdIfAvailable(
                                                                SplashActivity.this,
                                                                new AppOpen.OnShowAdCompleteListener() {
                                                                    @Override
                                                                    public void onShowAdComplete() {
                                                                        // The main screen opens only when AppOpen reports
                                                                        // that its ad step has finished.
                                                                        launchMainActivity();
                                                                    }
                                                                });

                                                    }
                                                }
                                            }
                                        });
                                    }

                                }
                            });
                            // The one task runs to its end, and then the pool's thread ends.
                            executor.shutdown();
                        }
                        Log.d(TAG, "RESULT " + newversion);
                    }
                }.execute();
            } else {
                showNetworkFailedDialog("", "");
            }
        }
    }

    /**
     * Shows the terms dialog, which cannot be cancelled. Declining finishes the activity;
     * accepting restarts it and saves accepttoc, which the restarted instance reads to go past
     * this dialog to the main screen.
     */
    private void showTOC() {
        Log.d(TAG, "TOC not yet accepted, showing now.");
        dialog = new AppCompatDialog(this);
        dialog.setContentView(R.layout.dialog_toc);
        Button leftButton = dialog.findViewById(R.id.btn_cancel);
        Button centerButton = dialog.findViewById(R.id.btn_retry);
        TextView content = dialog.findViewById(R.id.toc_content);
        // The text joins the app name and the terms text with one space.
        content.setText(getText(R.string.app_name) + " " + getText(R.string.dialog_accept_toc_content));
        new ButtonDesigner(this).applyButtonGradients(leftButton);
        new ButtonDesigner(this).applyButtonGradients(centerButton);
        // Hides the bar so no progress shows behind the dialog.
        progressBar.setVisibility(View.INVISIBLE);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });

        centerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Restarting with the same intent reruns onCreate and so the whole loading check.
                Intent intent = getIntent();
                finish();
                startActivity(intent);
                gt.saveThisBoolean("accepttoc", true, "showTOC");
                Toast.makeText(SplashActivity.this, "Thank you", Toast.LENGTH_LONG).show();
            }
        });

        // If show throws, the error is logged, the dialog is dismissed and the flow stops here
        // until the user relaunches.
        try {
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            dialog.dismiss();
        }

    }

    /**
     * Locks the screen orientation while the splash is visible; onStop releases it. Reading the
     * signed-in user only logs its id, and any exception from the auth call is reported with a
     * toast instead of stopping the launch.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Orientation orientation = new Orientation();
        try {

            FirebaseUser currentUser = null;
            currentUser = mAuth.getCurrentUser();

            // No user is normal before the first anonymous sign-in.
            if (currentUser != null) {
                try {
                    Log.d(TAG, "User ID: " + currentUser.getUid());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            new com.lanmetia.utilities.Toast(this).showToast("GMS Not Found");
        }

        orientation.lockOrientation(this);
    }

    /**
     * Releases the orientation lock taken in onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Orientation orientation = new Orientation();
        orientation.unlockOrientation(this);
    }

    /**
     * One step of the timed count: waits 30 ms, then raises the shared counter by one and returns
     * the new value. An interrupt only cuts the wait short; the counter still rises.
     */
    protected int doWork() {
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return ++mProgressStatus;
    }

    /**
     * Says whether the update period has passed, by comparing whole hours since lastupdate with
     * the period in hours from arrayToDays. With frequentupdate 2 the period is 7 days, or 168
     * hours; a last update 170 hours ago gives true, one 100 hours ago gives false.
     */
    private boolean isDueDate() {

        updateUI(getResources().getString(R.string.splash_check_date));
        // lastupdate holds milliseconds as text, as ProcessDataFile writes it; when absent it
        // defaults to now, so the elapsed time is 0.
        long last_update = Long.parseLong(gt.getThisString("lastupdate", String.valueOf(Calendar.getInstance().getTimeInMillis())));
        long thisnow = Calendar.getInstance().getTimeInMillis();
        // Integer division truncates at each step, so 5399 seconds counts as 1 hour.
        long elapsedtime = (((((thisnow - last_update) / 1000) / 60) / 60));
        long durationToUpdate = arrayToDays(gt.getThisInt("frequentupdate", 0)) * 24;

        Log.d("LAST UPDATE", "" + last_update);
        Log.d("DATE NOW", "" + thisnow);
        Log.d("HOUR", "Updated last " + elapsedtime + " hours ago");
        Log.d("HOUR COMPARE", "Last Update->" + elapsedtime + " Hours to update->" + durationToUpdate);
        return elapsedtime >= durationToUpdate;

    }

    /**
     * Stays true until a download-based load saves firsttime as false; a load from the bundled
     * asset saves true, so the next launch tries the download again.
     */
    public boolean isFirstTime() {

        return gt.getThisBoolean("firsttime", true);
    }

    /**
     * Shows a status message and may be called from any thread, since the text is set inside
     * runOnUiThread; the view is looked up again on each call.
     */
    public void updateUI(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                TextView progressMessage = findViewById(R.id.progressMessage);
                progressMessage.setText(message);
            }
        });
    }

    /**
     * Signs in anonymously when no Firebase user exists, or reuses the current one, and then calls
     * getDownloadLinks with the given flag. A failed sign-in shows the retry dialog. Both callers
     * in this class pass true.
     */
    public void authenticateUser(final Boolean fromParent) {
        Log.d(TAG, "Authenticating User");
        updateUI(getResources().getString(R.string.splash_authenticating));
        if (mAuth.getCurrentUser() == null) {
            mAuth.signInAnonymously()
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                // Sign in success, continue with the signed-in user
                                FirebaseUser user = mAuth.getCurrentUser();
                                Log.d(TAG, "New User:" + user.getUid());
                                getDownloadLinks(fromParent);
                            } else {
                                // If sign in fails, display a message to the user.
                                showProcessAndRetry(getResources().getString(R.string.splash_dialog_server_error_title), getResources().getString(R.string.splash_dialog_server_error_message));
                                updateUI(getResources().getString(R.string.splash_authentication_failed));
                                Log.d(TAG, "Authentication Failed ", task.getException());
                            }
                        }
                    });
        } else {
            FirebaseUser user = mAuth.getCurrentUser();
            Log.d(TAG, "Authenticated User:" + user.getUid());
            getDownloadLinks(fromParent);
        }
    }

    /**
     * Reads one Firestore document, named by _Config, and stores its three database links and the
     * ad unit ids and show flags for the dark and light themes in preferences. When the flag is
     * true it then starts the download from the first link. A failed read and a missing document
     * both lead to the same retry dialog.
     */
    public void getDownloadLinks(final Boolean executeDownloadDatabase) {
        Log.d(TAG, "----------------Getting Firebase Database----------------");
        updateUI(getResources().getString(R.string.splash_fetch));
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // With persistence on, Firestore keeps a local copy, so a later read can be served from
        // the cache.
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true)
                .build();
        db.setFirestoreSettings(settings);
        //fetch the data
        db.collection(conf.getCollectionName()).document(conf.getDatabase())
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            Log.d(TAG, "----------------Document Status----------------");
                            Log.d(TAG, "----------------" + document + "----------------");
                            if (document != null && document.exists()) {
                                Log.d(TAG, "----------------Document not null----------------");
                                updateUI(getResources().getString(R.string.splash_fetch_complete));
                                // Three links are kept because DownloadFileFromURL falls back to
                                // the second and third in turn.
                                gt.saveThisString("databaselink1", task.getResult().getString("databaselink1"));
                                gt.saveThisString("databaselink2", task.getResult().getString("databaselink2"));
                                gt.saveThisString("databaselink3", task.getResult().getString("databaselink3"));

                                gt.saveThisString("listbanner_dark", task.getResult().getString("listbanner_dark"));
                                // Flags arrive as strings. Boolean.valueOf returns true only for
                                // "true" in any letter case, and any other text or a missing
                                // field gives false.
                                gt.saveThisBoolean("listbanner_show_dark", Boolean.valueOf(task.getResult().getString("listbanner_show_dark")), "Splash");
                                gt.saveThisString("smallbanner_dark", task.getResult().getString("smallbanner_dark"));
                                gt.saveThisBoolean("smallbanner_show_dark", Boolean.valueOf(task.getResult().getString("smallbanner_show_dark")), "Splash");
                                gt.saveThisString("bigbanner_dark", task.getResult().getString("bigbanner_dark"));
                                gt.saveThisBoolean("bigbanner_show_dark", Boolean.valueOf(task.getResult().getString("bigbanner_show_dark")), "Splash");
                                gt.saveThisString("searchbanner_dark", task.getResult().getString("searchbanner_dark"));
                                gt.saveThisBoolean("searchbanner_show_dark", Boolean.valueOf(task.getResult().getString("searchbanner_show_dark")), "Splash");
                                gt.saveThisString("int_dark", task.getResult().getString("int_dark"));
                                gt.saveThisBoolean("int_show_dark", Boolean.valueOf(task.getResult().getString("int_show_dark")), "Splash");
                                // The rewarded video keys are filled from the document's native
                                // fields, so their names do not match the field names.
                                gt.saveThisString("rewarded_video_dark", task.getResult().getString("native_dark"));
                                gt.saveThisBoolean("show_rewarded_video_dark", Boolean.valueOf(task.getResult().getString("native_show_dark")), "Splash");
                                gt.saveThisString("appopen_dark", task.getResult().getString("appopen_dark"));
                                // The app-open flag is saved under one key without a theme suffix,
                                // and only the dark fields are read for it; the light set below
                                // has no app-open entry.
                                gt.saveThisBoolean("show_appopen", Boolean.valueOf(task.getResult().getString("appopen_show_dark")), "Splash");


                                gt.saveThisString("listbanner_light", task.getResult().getString("listbanner_light"));
                                gt.saveThisBoolean("listbanner_show_light", Boolean.valueOf(task.getResult().getString("listbanner_show_light")), "Splash");
                                gt.saveThisString("smallbanner_light", task.getResult().getString("smallbanner_light"));
                                gt.saveThisBoolean("smallbanner_show_light", Boolean.valueOf(task.getResult().getString("smallbanner_show_light")), "Splash");
                                gt.saveThisString("bigbanner_light", task.getResult().getString("bigbanner_light"));
                                gt.saveThisBoolean("bigbanner_show_light", Boolean.valueOf(task.getResult().getString("bigbanner_show_light")), "Splash");
                                gt.saveThisString("searchbanner_light", task.getResult().getString("searchbanner_light"));
                                gt.saveThisBoolean("searchbanner_show_light", Boolean.valueOf(task.getResult().getString("searchbanner_show_light")), "Splash");
                                gt.saveThisString("int_light", task.getResult().getString("int_light"));
                                gt.saveThisBoolean("int_show_light", Boolean.valueOf(task.getResult().getString("int_show_light")), "Splash");
                                gt.saveThisString("rewarded_video_light", task.getResult().getString("native_light"));
                                gt.saveThisBoolean("show_rewarded_video_light", Boolean.valueOf(task.getResult().getString("native_show_light")), "Splash");

                                Log.d(TAG, "Links Download Success");

                                if (executeDownloadDatabase) {
                                    Thread downloadThread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Only the first link is tried here; the next links
                                            // are started from DownloadFileFromURL when an attempt
                                            // fails.
                                            new DownloadFileFromURL().execute(gt.getThisString("databaselink1", ""));
                                        }
                                    });
                                    downloadThread.start();
                                }
                            } else {
                                // The read worked, but the document is absent, so the same retry
                                // dialog as a failed read is shown.
                                showProcessAndRetry(getResources().getString(R.string.splash_dialog_server_error_title), getResources().getString(R.string.splash_dialog_server_error_message));
                                updateUI(getResources().getString(R.string.splash_fetch_failed));
                                Log.d(TAG, "Links Download Failed ", task.getException());
                            }
                        } else {
                            showProcessAndRetry(getResources().getString(R.string.splash_dialog_server_error_title), getResources().getString(R.string.splash_dialog_server_error_message));
                            updateUI(getResources().getString(R.string.splash_fetch_failed));
                            Log.d(TAG, "Links Download Failed ", task.getException());
                        }
                    }

                });

    }

    /**
     * Returns the status code from GoogleApiAvailability; ConnectionResult.SUCCESS, which is 0,
     * means the services can be used.
     */
    public int checkGoogleServices() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
    }

    /**
     * Clears the oldid and timer keys, opens MainActivity and finishes the splash so it leaves the
     * back stack.
     */
    private void launchMainActivity() {
        updateUI(getResources().getString(R.string.splash_prepare));
        gt.removeThisKey("oldid");
        gt.removeThisKey("timer");
        Intent mainactivity = new Intent();
        mainactivity.setClass(getApplicationContext(), MainActivity.class);
        startActivity(mainactivity);
        finish();
    }

    /**
     * Shows the no-network dialog, which cannot be cancelled, replacing any dialog already shown.
     * Empty title or message keeps the layout's own text. The left button closes the app; the
     * center one restarts the activity so every check runs again.
     */
    private void showNetworkFailedDialog(String title, String message) {
        if (dialog != null)
            dialog.dismiss();

        dialog = new AppCompatDialog(this);
        dialog.setContentView(R.layout.dialog_box);
        TextView titleDialog = dialog.findViewById(R.id.titleDialog);
        TextView messageDialog = dialog.findViewById(R.id.messageDialog);
        if (!"".equals(title)) {
            titleDialog.setText(title);
        }
        if (!"".equals(message)) {
            messageDialog.setText(message);
        }

        Button leftButton = dialog.findViewById(R.id.btn_left);
        Button centerButton = dialog.findViewById(R.id.btn_center);

        new ButtonDesigner(this).applyButtonGradients(leftButton);
        new ButtonDesigner(this).applyButtonGradients(centerButton);

        try {
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            dialog.dismiss();
        }

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });

        centerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        });
        Log.d(TAG, "No Network Error");
    }

    /**
     * Shows the server or data error dialog, replacing any earlier one. The left button, labelled
     * to load, parses the bundled asset data instead of a download; the center button retries by
     * restarting the activity. Any exception while building it is only logged, and then no dialog
     * appears.
     */
    private void showProcessAndRetry(String title, String message) {
        try {
            if (dialog != null)
                dialog.dismiss();

            dialog = new AppCompatDialog(this);
            dialog.setContentView(R.layout.dialog_box);
            TextView titleDialog = dialog.findViewById(R.id.titleDialog);
            TextView messageDialog = dialog.findViewById(R.id.messageDialog);
            if (!"".equals(title)) {
                titleDialog.setText(title);
            }
            if (!"".equals(message)) {
                messageDialog.setText(message);
            }
            Button leftButton = dialog.findViewById(R.id.btn_left);
            Button centerButton = dialog.findViewById(R.id.btn_center);

            new ButtonDesigner(this).applyButtonGradients(leftButton);

            leftButton.setText(getResources().getString(R.string.dialog_button_load));
            try {
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                dialog.dismiss();
            }
            centerButton.setText(getResources().getString(R.string.dialog_button_retry));

            new ButtonDesigner(this).applyButtonGradients(centerButton);

            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Thread processthread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // true makes the asset load save firsttime as true, so the next launch
                            // still tries a download.
                            new ProcessDataFile(true).execute("asset");
                            dialog.dismiss();
                        }
                    });
                    processthread.start();
                }
            });

            centerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the bundled asset into one string, decoded as UTF-8, sizing the buffer from
     * available(). On an IOException it returns null, and the JSONObject constructor in
     * ProcessDataFile then throws, which is caught there as a processing error.
     */
    private String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("fonts/arialnew.ttf");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
            Log.d("DATABASE", "Loading DATA from Asset");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    /**
     * Reads cache/data.json, the file DownloadFileFromURL writes, into one UTF-8 string. A missing
     * file or a read error gives null, which ProcessDataFile turns into a processing error.
     */
    private String loadJSONFromFile() {
        String json = null;
        try {
            File file = new File(getCacheDir() + "/data.json");
            FileInputStream is = new FileInputStream(file);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
            Log.d("DATABASE", "Loading DATA from Cache");

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return json;

    }

    /**
     * Back is swallowed for the whole life of the splash: returning true consumes the key, and a
     * toast explains why.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(this, "You cannot escape while the data is downloading", Toast.LENGTH_SHORT).show();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Replaces every row of the station table with the rows of the JSON array under "data", read
     * from the cache file or from the asset, and publishes percent progress. Any failure sets
     * hasProcessError, and onPostExecute then shows the data error dialog. oldData is the value
     * later saved as firsttime.
     */
    class ProcessDataFile extends AsyncTask<String, String, String> {
        boolean oldData;

        int insertedRows = 0;
        boolean hasProcessError = false;

        ProcessDataFile(boolean oldData) {
            this.oldData = oldData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            updateUI(getResources().getString(R.string.splash_processing_json));
            runOnUiThread(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                }
            });
            Log.d(TAG, "Processing json to sqlite");
        }

        @Override
        protected String doInBackground(String... link) {
            ContentValues cv = new ContentValues();
            JSONObject result = null;
            DatabaseManager dbm = new DatabaseManager(SplashActivity.this);
            dbm.open();
            // The table is emptied before parsing, so if parsing fails it stays empty until a
            // later load succeeds.
            dbm.deleteAllStations();
            try {
                // "cache" selects the downloaded file; any other argument selects the asset.
                if ("cache".equals(link[0])) {
                    result = new JSONObject(loadJSONFromFile());
                } else {
                    result = new JSONObject(loadJSONFromAsset());
                }

                JSONArray dataArray = result.getJSONArray("data");
                Log.d("OBJECT LENGTH", "" + dataArray.length());
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject c = dataArray.getJSONObject(i);
                    // Every field of a row is stored under its JSON key as a string, whatever its
                    // JSON type. A field the row lacks stays empty, not the previous row's value.
                    cv.clear();
                    for (int p = 0; p < c.length(); p++) {
                        cv.put(c.names().get(p).toString(), c.getString(c.names().get(p).toString()));
                    }
                    dbm.insertRadioInStations(cv);
                    insertedRows++;
                    // Integer percent of rows done: with 250 rows, after 125 inserts it is 12500 /
                    // 250 = 50.
                    int progress = ((100 * insertedRows) / dataArray.length());
                    publishProgress("" + progress);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                hasProcessError = true;
            } catch (Exception e) {
                e.printStackTrace();
                hasProcessError = true;
            }

            dbm.close();
            return null;
        }

        protected void onProgressUpdate(String... progress) {
            // Progress arrives as text from publishProgress and is parsed back to int for both the
            // label and the bar.
            updateUI(getResources().getString(R.string.splash_process_json) + " (" + Integer.parseInt(progress[0]) + "%)");
            progressBar.setProgress(Integer.parseInt(progress[0]));

        }

        protected void onPostExecute(String message) {
            runOnUiThread(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });


            // Any exception, such as a JSONException or a missing file, sets hasProcessError, so
            // the data-error dialog is shown instead of completing the run.
            if (hasProcessError) {
                updateUI(getResources().getString(R.string.splash_process_json_error));
                showProcessAndRetry(getResources().getString(R.string.splash_dialog_data_error_title), getResources().getString(R.string.splash_dialog_data_error_message));

            } else {
                updateUI(getResources().getString(R.string.splash_process_json_complete));
                // The download path passes false, which ends first-run mode; the asset path passes
                // true.
                gt.saveThisBoolean("firsttime", oldData, "Data Process Complete");
                // Stored as milliseconds text, the form isDueDate parses.
                gt.saveThisString("lastupdate", "" + Calendar.getInstance().getTimeInMillis());

                // get() blocks until GetDatabaseVersion finishes, so the version is fetched and
                // saved on its own thread; the stored version then matches the remote one, and the
                // next launch takes the short path.
                Runnable r = new Runnable() {
                    public void run() {
                        try {
                            gt.saveThisLong("databaseversion", new GetDatabaseVersion(SplashActivity.this).execute().get());
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }

                    }
                };
                new Thread(r).start();

                Log.d(TAG, "Processing json to sqlite complete");
                // The same terms-or-main choice as on the short path, but without the app-open ad.
                if (!gt.getThisBoolean("accepttoc", false)) {
                    showTOC();
                } else {
                    launchMainActivity();
                }
            }
        }
    }

    /**
     * Downloads one database link to cache/data.json and publishes percent progress. A failed
     * attempt starts the next link, up to the third; a success starts ProcessDataFile on the cache
     * file.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            updateUI(getResources().getString(R.string.splash_connecting_server));
            runOnUiThread(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });

            Log.d(TAG, "Downloading Database");

        }

        @Override
        protected String doInBackground(String... link) {
            // Reset first, because an earlier failed attempt may have left it set.
            hasDownloadError = false;
            try {
                URL url;
                // A link containing the storage host string is treated as a full URL that already
                // has a query, so the cache-busting time is added with &; any other link is
                // treated as a directory prefix, and data.json plus a query is appended to it.
                if (link[0].contains("https://firebasestorage.googleapis.com")) {
                    url = new URL(link[0] + "&cacheFrom=" + System.currentTimeMillis());
                } else {
                    url = new URL(link[0] + "data.json?cacheFrom=" + System.currentTimeMillis());
                }
                Log.d(TAG, "Download Link: " + url);

                URLConnection connection = url.openConnection();
                /***Below code is to avoid downloading  gzip compressed files as it doen't have the Firebase response header content-length***/
                connection.setRequestProperty("Accept-Encoding", "identity");
                // getContentLength connects implicitly if needed, so it works even though connect
                // is called after it.
                int lengthOfFile = connection.getContentLength();
                connection.connect();

                Logger logger = new Logger();
                logger.log(TAG, "length of file = " + lengthOfFile + " " + connection.getURL() + " ");

                // An unknown length (-1) or zero is treated as a failure, which also keeps the
                // percent calculation below from dividing by zero.
                if (lengthOfFile <= 0) {
                    throw (new Exception("Invalid File Size!"));
                }
                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                File datafile = new File(getCacheDir() + "/data.json");

                // Any earlier copy is deleted so the new download replaces it.
                if (datafile.exists()) {
                    try {
                        datafile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("ACTION", "error deleting " + datafile.toString());
                    } finally {
                        Log.i("ACTION", datafile.toString() + " has been deleted! Downloading...");
                    }
                }

                OutputStream output = new FileOutputStream(datafile);

                byte data[] = new byte[1024];

                long total = 0;

                int count;
                // Percent of bytes so far, in long arithmetic: with a length of 2,000,000 and
                // 500,000 bytes read, 50000000 / 2000000 gives 50.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                // Fallback chain: the first failure starts link 2 and the second starts link 3. A
                // third failure starts nothing more and leaves errorcount at 3, which makes
                // onPostExecute show the error dialog.
                errorcount++;
                if (errorcount == 1) {
                    Thread dl2 = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            new DownloadFileFromURL().execute(gt.getThisString("databaselink2", ""));
                        }
                    });
                    dl2.start();
                } else if (errorcount == 2) {
                    Thread dl3 = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            new DownloadFileFromURL().execute(gt.getThisString("databaselink3", ""));
                        }
                    });
                    dl3.start();
                }
                hasDownloadError = true;
                Log.e("Error: ", e.getMessage());
            }

            // The flag is shared with the next attempt, which may reset it before this task's
            // onPostExecute runs, so the outcome travels as the result.
            return hasDownloadError ? "error" : null;
        }

        protected void onProgressUpdate(String... progress) {
            updateUI(getResources().getString(R.string.splash_downloading) + " (" + Integer.parseInt(progress[0]) + "%)");
            progressBar.setProgress(Integer.parseInt(progress[0]));

        }

        @Override
        protected void onPostExecute(String message) {
            // null means this attempt succeeded, and "error" means it failed.
            if (message == null) {
                updateUI(getResources().getString(R.string.splash_download_complete));
                Thread processthread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // false makes the completed load save firsttime as false.
                        new ProcessDataFile(false).execute("cache");
                    }
                });
                processthread.start();
                Log.d(TAG, "Database Download Complete");

            } else {
                // The first two failures stay silent because a fallback download is already
                // running; only the third reaches the dialog.
                if (errorcount > 2) {
                    showProcessAndRetry(getResources().getString(R.string.splash_dialog_database_error_title), getResources().getString(R.string.splash_dialog_database_error_message));
                }

            }
            runOnUiThread(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });
        }

    }

    /**
     * Maps the stored update-frequency choice to days: 1 gives 5, 2 gives 7, 3 gives 14, and 0 or
     * any other value gives 3.
     */
    private int arrayToDays(int select) {
        int days = 3;

        switch (select) {
            case 1:
                days = 5;
                break;
            case 2:
                days = 7;
                break;
            case 3:
                days = 14;
                break;
            default:
                days = 3;
        }
        return days;
    }
}
