/*
 * Robolectric tests for RadioPlayerActivity, run against the local HTTP server from Host.port and
 * a station table refilled by Host.loadStations before each test. Each test opens the player
 * either from the main grid or directly by station id with a radio_list origin. It then drives
 * buttons, the options menu and dialogs through Host helpers, and checks the started intents,
 * service state, stored preferences and the favorites table. The MainRadioService from
 * Host.service answers every bindService call and is stopped after each test.
 */
package com.lanmetia.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lanmetia.activity.PlayerReportActivity;
import com.lanmetia.activity.SendMail;
import com.lanmetia.activity.StationAbout;
import com.lanmetia.database.DatabaseManager;
import com.lanmetia.radio.Host;
import com.lanmetia.radio.MainActivity;
import com.lanmetia.radio.R;
import com.lanmetia.services.MainRadioService;
import com.lanmetia.utilities.GetThis;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RadioPlayerActivityTest {
    private Application app;
    private MainRadioService service;

    @Before
    public void setUp() throws Exception {
        // port() must come before loadStations, because loadStations reads the data copy that
        // port() writes with the server's real port in its links.
        Host.port();
        Host.loadStations();
        app = RuntimeEnvironment.getApplication();
        service = Host.service();
    }

    @After
    public void tearDown() {
        // Stops the stream a test started, so it is not still playing when the next setUp builds a
        // new service.
        service.exoStop();
    }

    private RadioPlayerActivity open(int id) {
        Intent intent = new Intent(app, RadioPlayerActivity.class).putExtra("id", id).putExtra("from", "radio_list");
        return Robolectric.buildActivity(RadioPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void radioOnlyStationFromTheListPlaysItsFirstStream() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Picks the MANILA filter through the options menu, then taps position 2, which this test
        // expects to be a radio-only station with two stream URLs.
        Host.choose(main, "MANILA");
        Host.tap((GridView) main.findViewById(R.id.listContent), 2);
        final RadioPlayerActivity player = (RadioPlayerActivity) Host.startNext();
        final TextView nowPlaying = player.findViewById(R.id.displayNowPlaying);

        // Metadata reaches the label from other threads, so the test polls the looper until the
        // now-playing text has an artist - title shape.
        Host.waitFor("a song", () -> nowPlaying.getText().toString().matches(".+ - .+"));
        assertTrue(service.isPlaying());
        // The lastserver preference holds the URL being played, which is the station's first
        // stream; the second sits at index 1 of the service's stream list.
        assertEquals(Host.url("stream/metrojazz"), new GetThis(app).getThisString("lastserver", ""));
        assertEquals(Host.url("stream/metrojazz2"), service.getStreamArray().get(1));
        assertEquals("128K", ((TextView) player.findViewById(R.id.displayBitrate)).getText().toString());
        assertEquals("Metro Jazz FM", ((TextView) player.findViewById(R.id.toolbarTitle)).getText().toString());
    }

    @Test
    public void favoritesButtonAddsAndRemovesTheStation() {
        RadioPlayerActivity player = open(8);
        player.findViewById(R.id.btnFavorites).performClick();
        assertTrue(Host.isFavorite(8));
        player.findViewById(R.id.btnFavorites).performClick();
        assertFalse(Host.isFavorite(8));
    }

    @Test
    public void moreMenuReachesAboutContactAndReport() {
        RadioPlayerActivity player = open(1);
        // Each of the three checks reopens the popup from its menu item, then clicks dialog rows
        // by their exact visible text.
        shadowOf(player).clickMenuItem(R.id.player_menu_popup);
        Host.clickInDialog(app.getString(R.string.menu_station_about));
        Intent about = shadowOf(app).getNextStartedActivity();
        assertEquals(StationAbout.class.getName(), about.getComponent().getClassName());
        assertEquals("Jazz from the city.", about.getStringExtra("station_description"));
        assertEquals("12 Harbor Road, Manila", about.getStringExtra("station_address"));

        shadowOf(player).clickMenuItem(R.id.player_menu_popup);
        Host.clickInDialog(app.getString(R.string.menu_station_contact));
        Host.clickInDialog("studio@metrojazz.example");
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(SendMail.class.getName(), mail.getComponent().getClassName());
        assertEquals("studio@metrojazz.example", mail.getStringExtra("contact_email"));

        shadowOf(player).clickMenuItem(R.id.player_menu_popup);
        Host.clickInDialog(app.getString(R.string.menu_station_report));
        Host.clickInDialog(app.getString(R.string.menu_report_notworking));
        Intent report = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(app.getString(R.string.menu_report_notworking), report.getStringExtra("station_subject"));
        assertEquals("Metro Jazz FM", report.getStringExtra("station_name"));
    }

    @Test
    public void contactNumbersAreSplitAndCleaned() {
        RadioPlayerActivity player = open(1);
        shadowOf(player).clickMenuItem(R.id.player_menu_popup);
        Host.clickInDialog(app.getString(R.string.menu_station_contact));
        // Picking a number row starts a dial intent whose tel: URI carries the digits shown in
        // that row.
        Host.clickInDialog("027654321");
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:027654321", dial.getDataString());
    }

    @Test
    public void shareSendsTheStationOrAScreenshotOfIt() {
        RadioPlayerActivity player = open(8);
        player.findViewById(R.id.btnShare).performClick();
        // Share goes through a chooser, so the text is read from the wrapped intent in
        // EXTRA_INTENT; it names the station and carries a store link with the app's package.
        Intent text = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("Davao Talk"));
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.lanmetia.radio"));

        // The screenshot share needs the storage permission granted first, and it sends a PNG as
        // EXTRA_STREAM.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(player).clickMenuItem(R.id.player_menu_share_screenshot);
        Intent shot = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", shot.getType());
        assertTrue(shot.getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }

    @Test
    public void swipeAcrossThePlayerIsReported() {
        RadioPlayerActivity player = open(8);
        View holder = player.findViewById(R.id.mainPlayerHolder);
        View.OnTouchListener swipe = shadowOf(holder).getOnTouchListener();
        // A down at x=300 and an up at x=100 ten milliseconds later is a 200-pixel leftward move
        // with 10 pixels of vertical drift, which the touch listener reports with a right-to-left
        // swipe toast.
        swipe.onTouch(holder, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 200, 0));
        swipe.onTouch(holder, MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 210, 0));
        assertEquals("RightToLeftSwipe", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownStationIsDroppedFromFavoritesAndCloses() {
        DatabaseManager db = new DatabaseManager(app);
        db.open();
        // Marks id 99 as a favorite; the test relies on 99 having no row in the loaded station
        // table.
        db.toggleRadioInFavorites(99, app);
        db.close();
        // Only create() runs: the activity finishes inside onCreate, after it drops the favorite
        // and sets the deleteinfavorites flag.
        RadioPlayerActivity player = Robolectric.buildActivity(RadioPlayerActivity.class,
                new Intent(app, RadioPlayerActivity.class).putExtra("id", 99)).create().get();
        assertTrue(player.isFinishing());
        assertFalse(Host.isFavorite(99));
        assertTrue(new GetThis(app).getThisBoolean("deleteinfavorites", false));
    }
}
