/*
 * Robolectric tests for user-added custom radios: the add and edit form shown in a dialog,
 * deletion after a confirmation, the listing cap, and playback in CustomRadioPlayerActivity. Rows
 * reach the custom table either through insert, which writes directly with DatabaseManager, or
 * through the form. The list is shown by choosing a main-screen menu entry and read back by
 * building grid rows from the adapter. Playback uses the local server's stream URLs and the
 * service bound by Host.service, which tearDown stops.
 */
package com.lanmetia.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lanmetia.database.DatabaseManager;
import com.lanmetia.players.CustomRadioPlayerActivity;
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
public class CustomRadioTest {
    private Application app;
    private MainRadioService service;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.port();
        app = RuntimeEnvironment.getApplication();
        service = Host.service();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        service.exoStop();
    }

    /**
     * Writes a row straight into the custom table with its stream on the local server and empty
     * extra columns, so the form's validation is not involved.
     */
    private void insert(String name, String path) {
        DatabaseManager db = new DatabaseManager(app);
        db.open();
        ContentValues cv = new ContentValues();
        cv.put("station_name", name);
        cv.put("serverurl", Host.url(path));
        cv.put("extra1", "");
        cv.put("extra2", "");
        cv.put("extraint1", "");
        cv.put("extraint2", "");
        db.insertRadioInCustom(cv);
        db.close();
    }

    private GridView grid() {
        return main.findViewById(R.id.listContent);
    }

    private String name(int position) {
        // Asks the adapter for a fresh row view and reads its name label, instead of relying on
        // laid-out grid children.
        View row = grid().getAdapter().getView(position, null, grid());
        return ((TextView) row.findViewById(R.id.tvStationName)).getText().toString();
    }

    private void fillForm(String name, String url) {
        ((EditText) Host.dialog().findViewById(R.id.customRadioName)).setText(name);
        ((EditText) Host.dialog().findViewById(R.id.customRadioUrl)).setText(url);
        Host.clickInDialog(app.getString(R.string.dialog_button_save));
    }

    @Test
    public void addFormRejectsMissingOrInvalidFields() {
        Host.choose(main, "ADD CUSTOM RADIO");
        // Validation runs in order: name required, then URL required, then URL format, each
        // rejection shown as a toast; the fourth save is valid.
        fillForm("", "http://radio.example/live");
        assertEquals("Radio name is required!", ShadowToast.getTextOfLatestToast());
        fillForm("Night &amp; Day", "");
        assertEquals("Stream URL is required!", ShadowToast.getTextOfLatestToast());
        fillForm("Night &amp; Day", "not a url");
        assertEquals("Invalid Stream URL!", ShadowToast.getTextOfLatestToast());
        fillForm("Night &amp; Day", "http://radio.example/live");
        // The stored name has the &amp; entity decoded to &, and the new row is listed at position
        // 0.
        assertEquals("Night & Day", name(0));
    }

    @Test
    public void editAndDeleteAfterConfirmation() {
        insert("Old Name", "stream/old");
        Host.choose(main, "CUSTOM RADIOS");
        View row = grid().getAdapter().getView(0, null, grid());
        grid().performItemClick(row, 0, 0);
        Host.idle();
        // The row is clicked, then its menu button on the same built view; the edit entry opens
        // the form already filled with the stored URL.
        row.findViewById(R.id.menuButtonCustom).performClick();
        Host.clickInDialog(app.getString(R.string.action_main_custom_edit));
        assertEquals(Host.url("stream/old"), ((EditText) Host.dialog().findViewById(R.id.customRadioUrl)).getText().toString());
        fillForm("New Name", Host.url("stream/new"));
        assertEquals("Update Success", ShadowToast.getTextOfLatestToast());
        assertEquals("New Name", name(0));

        // A new row view is built because the edit changed what the adapter holds.
        row = grid().getAdapter().getView(0, null, grid());
        grid().performItemClick(row, 0, 0);
        Host.idle();
        row.findViewById(R.id.menuButtonCustom).performClick();
        Host.clickInDialog(app.getString(R.string.action_main_custom_delete));
        Host.clickInDialog(app.getString(R.string.dialog_button_yes));
        // After the confirmed delete the list is empty, so the no-result holder is visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.noResultHolder).getVisibility());
    }

    @Test
    public void freeEditionListsOnlyTheLimit() {
        // Six rows go in but only five are listed, and Radio 5, the last one inserted, is at
        // position 0.
        for (int i = 0; i < 6; i++) {
            insert("Radio " + i, "stream/r" + i);
        }
        Host.choose(main, "CUSTOM RADIOS");
        assertEquals(5, grid().getAdapter().getCount());
        assertEquals("Radio 5", name(0));
    }

    @Test
    public void tappingACustomRadioPlaysItWithPauseStopAndTimer() {
        insert("My Jazz", "stream/custom");
        Host.choose(main, "CUSTOM RADIOS");
        Host.tap(grid(), 0);
        final CustomRadioPlayerActivity player = (CustomRadioPlayerActivity) Host.startNext();
        final TextView nowPlaying = player.findViewById(R.id.displayNowPlaying);
        // Waits until server metadata reaches the now-playing label.
        Host.waitFor("a song", () -> nowPlaying.getText().toString().matches(".+ - .+"));
        assertTrue(service.isPlaying());

        player.findViewById(R.id.mediaPause).performClick();
        // Pause is awaited by polling instead of one idle; stop then clears the radio status and
        // shows the stopped text.
        Host.waitFor("the pause", () -> !service.isPlaying());
        player.findViewById(R.id.mediaStop).performClick();
        Host.idle();
        assertFalse(service.getRadioStatus());
        assertEquals(app.getString(R.string.display_stopped), nowPlaying.getText().toString());

        shadowOf(player).clickMenuItem(R.id.action_main_custom_timer);
        Host.clickInDialog("30 MINUTES");
        assertEquals("on", new GetThis(app).getThisString("timer", ""));
        // Thirty minutes is 1800 seconds, so once the countdown is running stime lies between 1
        // and 1800, and the timer label no longer reads TIMER.
        Host.waitFor("the countdown", () -> service.stime > 0 && service.stime <= 1800);
        assertNotEquals("TIMER", service.getShutdownTimer());
        service.stopShutdownTimer();
    }

    @Test
    public void aCustomRadioWithoutUrlOrExtrasOpensAndPlayDoesNothing() {
        // The row has an empty URL and no extra columns; the player still opens, and pressing play
        // leaves the radio status off.
        DatabaseManager db = new DatabaseManager(app);
        db.open();
        ContentValues cv = new ContentValues();
        cv.put("station_name", "No Address");
        cv.put("serverurl", "");
        db.insertRadioInCustom(cv);
        db.close();
        Host.choose(main, "CUSTOM RADIOS");
        Host.tap(grid(), 0);
        CustomRadioPlayerActivity player = (CustomRadioPlayerActivity) Host.startNext();
        player.findViewById(R.id.mediaPlay).performClick();
        Host.idle();
        assertFalse(service.getRadioStatus());
    }
}
