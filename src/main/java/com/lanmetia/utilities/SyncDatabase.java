/*
 * Copies app settings and ad-unit values from one Firestore document into local storage through
 * GetThis. The constructor creates the GetThis and _Config instances; sync enables Firestore's
 * local persistence, requests the document named by _Config from its collection, and returns at
 * once. The completion listener then saves each field under a local key, or only logs when the
 * task fails or the document is absent. Boolean flags arrive as strings and are parsed before
 * saving.
 */
package com.lanmetia.utilities;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lanmetia.radio._Config;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;

public class SyncDatabase {
    private Context context;
    private static String TAG = "SyncDatabase";
    private GetThis gt;
    /**
     * Supplies the collection name and document id for the read.
     */
    private _Config conf;

    /**
     * Only builds helpers; nothing is read from Firestore until sync is called.
     */
    public SyncDatabase(Context context) {
        this.context = context;
        gt = new GetThis(context);
        conf = new _Config();
    }

    /**
     * Because the read completes on a listener, values saved here are not yet present when sync
     * returns; code that reads them right after calling sync sees whatever was stored before.
     */
    public void sync() {
        new Logger().log(TAG, "Sync Started");

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Persistence lets get() fall back to Firestore's on-device cache. Firestore accepts
        // settings only before the instance is first used, so this must run ahead of any other
        // Firestore access in the process.
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true)
                .build();
        db.setFirestoreSettings(settings);

        // Only this single document is read; every value below is looked up in it by field name.
        db.collection(conf.getCollectionName()).document(conf.getDatabase()).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // Only a successful task with an existing document writes anything. The
                        // other two outcomes are just logged.
                        if (task.isSuccessful()) {
                            // getResult is checked for null before exists() is called; a missing
                            // document reaches the else branch and nothing is saved.
                            if (task.getResult() != null && task.getResult().exists()) {
                                // getString returns null for an absent field, and that null is
                                // passed to saveThisString as is; Firestore throws if the field
                                // holds a non-string value.
                                gt.saveThisString("name", task.getResult().getString("name"));
                                gt.saveThisString("about", task.getResult().getString("about"));
                                gt.saveThisString("slogan", task.getResult().getString("slogan"));

                                // In this group each local key is the same as the Firestore field
                                // it is read from.
                                gt.saveThisString("iconurl", task.getResult().getString("iconurl"));
                                gt.saveThisString("filename", task.getResult().getString("filename"));
                                gt.saveThisString("databasename", task.getResult().getString("databasename"));



                                gt.saveThisString("developer_email", task.getResult().getString("developer_email"));
                                gt.saveThisString("developer_id", task.getResult().getString("developer_id"));
                                gt.saveThisString("developer_website", task.getResult().getString("developer_website"));

                                gt.saveThisString("suggestion_hash", task.getResult().getString("suggestion_hash"));
                                gt.saveThisString("android_id", task.getResult().getString("android_id"));
                                gt.saveThisString("apple_id", task.getResult().getString("apple_id"));

                                gt.saveThisString("databaselink1", task.getResult().getString("databaselink1"));
                                gt.saveThisString("databaselink2", task.getResult().getString("databaselink2"));
                                gt.saveThisString("databaselink3", task.getResult().getString("databaselink3"));


                                //DARK MODE ADD
                                //For Banner
                                gt.saveThisString("listbanner_dark", task.getResult().getString("listbanner_dark"));
                                // Flags are stored as strings in the document. Boolean.valueOf
                                // gives true only for "true", ignoring case, so "TRUE" saves true
                                // while "yes", "1" or a missing field saves false. Every boolean is saved with the
                                // same "Splash" argument.
                                gt.saveThisBoolean("listbanner_show_dark", Boolean.valueOf(task.getResult().getString("listbanner_show_dark")), "Splash");
                                // Each dark-mode ad slot saves an id string plus a show flag; when
                                // the flag field is missing its saved value is false.
                                gt.saveThisString("smallbanner_dark", task.getResult().getString("smallbanner_dark"));
                                gt.saveThisBoolean("smallbanner_show_dark", Boolean.valueOf(task.getResult().getString("smallbanner_show_dark")), "Splash");
                                gt.saveThisString("bigbanner_dark", task.getResult().getString("bigbanner_dark"));
                                gt.saveThisBoolean("bigbanner_show_dark", Boolean.valueOf(task.getResult().getString("bigbanner_show_dark")), "Splash");
                                gt.saveThisString("searchbanner_dark", task.getResult().getString("searchbanner_dark"));
                                gt.saveThisBoolean("searchbanner_show_dark", Boolean.valueOf(task.getResult().getString("searchbanner_show_dark")), "Splash");
                                //For Interstitial
                                gt.saveThisString("int_dark", task.getResult().getString("int_dark"));
                                // The interstitial entry follows the same id-plus-flag pattern.
                                gt.saveThisBoolean("int_show_dark", Boolean.valueOf(task.getResult().getString("int_show_dark")), "Splash");
                                //For Rewarded Video
                                gt.saveThisString("rewarded_video_dark", task.getResult().getString("native_dark"));
                                //For Native Advanced
                                gt.saveThisBoolean("custom_show_dark", Boolean.valueOf(task.getResult().getString("native_show_dark")), "Splash");

                                //LIGHT MODE ADD
                                //For Banner
                                gt.saveThisString("listbanner_light", task.getResult().getString("listbanner_light"));
                                // Light-mode keys mirror the dark-mode block above with _light
                                // suffixes, read from the matching _light fields.
                                gt.saveThisBoolean("listbanner_show_light", Boolean.valueOf(task.getResult().getString("listbanner_show_light")), "Splash");
                                gt.saveThisString("smallbanner_light", task.getResult().getString("smallbanner_light"));
                                gt.saveThisBoolean("smallbanner_show_light", Boolean.valueOf(task.getResult().getString("smallbanner_show_light")), "Splash");
                                gt.saveThisString("bigbanner_light", task.getResult().getString("bigbanner_light"));
                                gt.saveThisBoolean("bigbanner_show_light", Boolean.valueOf(task.getResult().getString("bigbanner_show_light")), "Splash");
                                gt.saveThisString("searchbanner_light", task.getResult().getString("searchbanner_light"));
                                gt.saveThisBoolean("searchbanner_show_light", Boolean.valueOf(task.getResult().getString("searchbanner_show_light")), "Splash");
                                //For Interstitial
                                gt.saveThisString("int_light", task.getResult().getString("int_light"));
                                gt.saveThisBoolean("int_show_light", Boolean.valueOf(task.getResult().getString("int_show_light")), "Splash");
                                //For Rewarded Video
                                gt.saveThisString("rewarded_video_light", task.getResult().getString("native_light"));
                                //For Native Advanced
                                gt.saveThisBoolean("custom_show_light", Boolean.valueOf(task.getResult().getString("native_show_light")), "Splash");



                                // Logged only after every save call above has returned.
                                new Logger().log(TAG, "Sync Success");
                            } else {
                                // The task succeeded but the document does not exist, so no key is
                                // written.
                                new Logger().log(TAG, "Sync Failed - Document Null!");
                            }
                        } else {
                            // The read failed, for example with no network and nothing cached;
                            // nothing is written in this branch.
                            new Logger().log(TAG, "Sync Failed - Task Error!");
                        }
                    }
                });
    }
}
