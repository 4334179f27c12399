/*
 * Robolectric tests run SplashActivity through its startup paths: a first run, later runs at the
 * same or an older database version, dead or broken download links, no network, and an installed
 * pro edition. setUp writes Host.document() through Host.writeDocument before the application is
 * read; tests that need other links or fields rewrite it before startSplash. stationCount counts
 * the rows of an empty searchStation, which the tests read as the number of stored stations, 8
 * after a full download. The dialog helpers inspect whichever dialog Host.dialog returns, and
 * waitForMain peeks at the started-activity queue without taking the intent, so Host.startNext can
 * still launch it.
 */
package com.lanmetia.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.lanmetia.database.DatabaseManager;
import com.lanmetia.utilities.GetThis;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private Application app;
    private GetThis gt;

    @Before
    public void setUp() throws Exception {
        Host.port();
        Host.writeDocument(Host.document());
        app = RuntimeEnvironment.getApplication();
        gt = new GetThis(app);
        Host.service();
    }

    private SplashActivity startSplash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private int stationCount() {
        DatabaseManager db = new DatabaseManager(app);
        db.open();
        int count = db.searchStation("").getCount();
        db.close();
        return count;
    }

    private boolean dialogTitled(int title) {
        // A missing or dismissed dialog gives false instead of a NullPointerException.
        if (Host.dialog() == null || !Host.dialog().isShowing()) {
            return false;
        }
        TextView t = Host.dialog().findViewById(R.id.titleDialog);
        // t is null for dialogs whose layout has no titleDialog view, such as the terms dialog.
        return t != null && app.getString(title).equals(t.getText().toString());
    }

    /** How many of dialog_box's three buttons the latest dialog shows. */
    private int shownButtons() {
        int shown = 0;
        for (int id : new int[]{R.id.btn_left, R.id.btn_center, R.id.btn_right}) {
            // isShown is false for a GONE or INVISIBLE button, so only visible buttons are
            // counted.
            shown += Host.dialog().findViewById(id).isShown() ? 1 : 0;
        }
        return shown;
    }

    private boolean termsShown() {
        // Only the terms dialog contains toc_content, which sets it apart from the other dialogs.
        return Host.dialog() != null && Host.dialog().isShowing() && Host.dialog().findViewById(R.id.toc_content) != null;
    }

    private void waitForMain() {
        Host.waitFor("the main screen", () -> {
            // peekNextStartedActivity leaves the intent queued, unlike getNextStartedActivity.
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void firstRunDownloadsStationsThenTermsThenMainScreen() {
        startSplash();
        Host.waitFor("the terms", this::termsShown);
        // By the time the terms show, the first run has signed in with Firebase, copied
        // databaselink1 from the document, stored all 8 stations and cleared "firsttime".
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(Host.url("data/"), gt.getThisString("databaselink1", ""));
        assertEquals(8, stationCount());
        assertFalse(gt.getThisBoolean("firsttime", true));
        // The stored version can arrive after the terms, so it is polled instead of asserted.
        Host.waitFor("the stored version", () -> gt.getThisLong("databaseversion", 0L) == 3L);

        // Accepting the terms stores the choice and restarts the splash, which then goes on to the
        // main screen.
        Host.clickInDialog(app.getString(R.string.toc_accept));
        assertTrue(gt.getThisBoolean("accepttoc", false));
        assertTrue(Host.startNext() instanceof SplashActivity);
        waitForMain();
        assertTrue(Host.startNext() instanceof MainActivity);
    }

    private void laterRun(long storedVersion) {
        storeLaterRun(storedVersion, Host.url("data/"));
        startSplash();
        waitForMain();
    }

    private void storeLaterRun(long storedVersion, String link) {
        gt.saveThisBoolean("firsttime", false, "test");
        gt.saveThisBoolean("accepttoc", true, "test");
        gt.saveThisString("databaselink1", link);
        gt.saveThisLong("databaseversion", storedVersion);
    }

    @Test
    public void laterRunDoesNotHoldTheSplashWhileTheVersionServerIsSlow() throws Exception {
        // The version answer is held, so a main screen that appears only after the release still
        // means the splash began without the answer.
        Host.Held held = new Host.Held("{\"version\":\"3\"}".getBytes());
        storeLaterRun(3L, held.url(""));
        startSplash();
        assertEquals(0, held.answered.get());
        held.release();
        waitForMain();
        held.stop();
    }

    @Test
    public void laterRunAtTheSameVersionOpensMainWithoutDownload() {
        // The stored version equals the server's 3, so no data.json is written to the cache and no
        // stations are stored.
        laterRun(3L);
        assertFalse(new File(app.getCacheDir(), "data.json").exists());
        assertEquals(0, stationCount());
    }

    @Test
    public void laterRunWithNewerVersionDownloadsAgain() {
        // The stored version 2 is older than the server's 3, so the data is downloaded into the
        // cache and all 8 stations are stored.
        laterRun(2L);
        assertTrue(new File(app.getCacheDir(), "data.json").exists());
        assertEquals(8, stationCount());
    }

    @Test
    public void deadFirstLinkFallsBackToSecond() throws Exception {
        // Only databaselink1 is dead; the terms still show with all 8 stations, so the download
        // came from another link in the document.
        JSONObject doc = Host.document().put("databaselink1", Host.url("missing/"));
        Host.writeDocument(doc);
        startSplash();
        Host.waitFor("the terms", this::termsShown);
        assertEquals(8, stationCount());
    }

    @Test
    public void allLinksDeadOfferTheBundledStations() throws Exception {
        Host.writeDocument(Host.document().put("databaselink1", Host.url("missing/"))
                .put("databaselink2", Host.url("missing/")).put("databaselink3", Host.url("missing/")));
        // With all three links dead, a database-error dialog offers two buttons; choosing load
        // fills the database with 8 stations from the bundled data.
        startSplash();
        Host.waitFor("the retry dialog", () -> dialogTitled(R.string.splash_dialog_database_error_title));
        assertEquals(2, shownButtons());

        Host.clickInDialog(app.getString(R.string.dialog_button_load));
        Host.waitFor("the terms", this::termsShown);
        assertEquals(8, stationCount());
        // the bundled data leaves the first run pending, so the next start tries the network again
        assertTrue(gt.getThisBoolean("firsttime", false));
    }

    @Test
    public void missingFieldsLeaveTheirDefaults() throws Exception {
        // The copy drops ustream from array index 4, the fifth station, and the document drops
        // listbanner_show_dark, so both fields must fall back to their defaults.
        JSONObject data = new JSONObject(Host.read(new File("target/stub-server/data/data.json")));
        // station 4 has a ustream; station 5, next in the file, now has no ustream field at all
        data.getJSONArray("data").getJSONObject(4).remove("ustream");
        File gap = new File("target/stub-server/data/gap/data.json");
        gap.getParentFile().mkdirs();
        Host.write(gap, data.toString());
        JSONObject doc = Host.document().put("databaselink1", Host.url("data/gap/"));
        doc.remove("listbanner_show_dark");
        Host.writeDocument(doc);
        startSplash();
        Host.waitFor("the terms", this::termsShown);
        assertEquals(8, stationCount());
        // The missing flag is stored as false, and the missing ustream is stored as an empty
        // string.
        assertFalse(gt.getThisBoolean("listbanner_show_dark", true));
        DatabaseManager db = new DatabaseManager(app);
        db.open();
        assertEquals("", db.getRadioStation(5).getAsString("ustream"));
        db.close();
    }

    @Test
    public void badDataShowsTheDataErrorDialog() throws Exception {
        File bad = new File("target/stub-server/data/bad/data.json");
        bad.getParentFile().mkdirs();
        // The file is cut off in the middle of its array, so parsing fails and the data-error
        // dialog shows instead of the terms.
        Host.write(bad, "{\"data\": [ not json");
        Host.writeDocument(Host.document().put("databaselink1", Host.url("data/bad/")));
        startSplash();
        Host.waitFor("the data error", () -> dialogTitled(R.string.splash_dialog_data_error_title));
    }

    @Test
    public void noNetworkShowsTheNetworkDialog() {
        // The mobile network is marked disconnected, so the splash's connection check fails and it
        // shows the connection dialog with two buttons.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        startSplash();
        Host.idle();
        assertTrue(dialogTitled(R.string.dialog_title_connection_problem));
        assertEquals(2, shownButtons());
        Host.clickInDialog(app.getString(R.string.dialog_button_retry));
        // Retry starts the splash again.
        assertTrue(Host.startNext() instanceof SplashActivity);
    }

    @Test
    public void installedProEditionOffersToRunIt() {
        PackageInfo pro = new PackageInfo();
        pro.packageName = "com.lanmetia.playerpro";
        // The package, an activity for it and a MAIN/LAUNCHER filter on that activity are
        // registered, so the package manager can resolve a launch intent for the pro edition.
        shadowOf(app.getPackageManager()).installPackage(pro);
        ComponentName launcher = new ComponentName("com.lanmetia.playerpro", "com.lanmetia.playerpro.Splash");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        SplashActivity splash = startSplash();
        assertTrue(dialogTitled(R.string.pro_version_detected));
        assertEquals(2, shownButtons());

        Host.clickInDialog(app.getString(R.string.run_pro_version));
        // Running the pro edition starts its package and finishes the splash.
        assertEquals("com.lanmetia.playerpro", shadowOf(app).getNextStartedActivity().getPackage());
        assertTrue(splash.isFinishing());
    }
}
