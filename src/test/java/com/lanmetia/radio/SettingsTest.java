/*
 * Robolectric tests open the Settings screen and check that each control writes its preference
 * through GetThis. They also cover the theme choice, clearing favorites after a confirmation, and
 * the database version check with its dialog. setUp points "databaselink1" at Host.url("data/"),
 * where the version check reads; tests that need a slow answer overwrite it with a Host.Held
 * address. dialogMessage reads the latest dialog's messageDialog text, and waitForMessage polls it
 * until the version check has put the expected string there.
 */
package com.lanmetia.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanmetia.database.DatabaseManager;
import com.lanmetia.utilities.GetThis;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    private GetThis gt;

    @Before
    public void setUp() throws Exception {
        Host.port();
        app = RuntimeEnvironment.getApplication();
        gt = new GetThis(app);
        gt.saveThisString("databaselink1", Host.url("data/"));
    }

    private Settings open() {
        return Robolectric.buildActivity(Settings.class).setup().get();
    }

    private String dialogMessage() {
        return ((TextView) Host.dialog().findViewById(R.id.messageDialog)).getText().toString();
    }

    private void waitForMessage(int message) {
        Host.waitFor("the version check", () -> app.getString(message).equals(dialogMessage()));
    }

    @Test
    public void everyControlStoresItsValue() {
        Settings settings = open();
        // Each click flips a control away from its starting value: autoplay goes to false, auto
        // reconnect and wifi-only go to "off", and the layout and favorite sort move to grid and
        // title.
        settings.findViewById(R.id.settingAutoPlaySwitch).performClick();
        settings.findViewById(R.id.settingAutoReconnectSwitch).performClick();
        ((EditText) settings.findViewById(R.id.settingRadioAutoReconnectTimeOutValue)).setText("05");
        settings.findViewById(R.id.settingWifiOnly).performClick();
        settings.findViewById(R.id.settingRadioGrid).performClick();
        settings.findViewById(R.id.settingFavoriteByTitle).performClick();
        ((Spinner) settings.findViewById(R.id.settingDatabaseFrequentUpdates)).setSelection(2);
        // idle runs the work the text change and the spinner selection posted, so every preference
        // is written before the assertions read it.
        Host.idle();

        assertFalse(gt.getThisBoolean("autoplay", true));
        assertEquals("off", gt.getThisString("autoreconnect", ""));
        // Turning auto reconnect off hides the timeout field.
        assertEquals(View.GONE, settings.findViewById(R.id.settingAutoReconnectTimeoutHolder).getVisibility());
        // The typed "05" is stored as "5", without its leading zero.
        assertEquals("5", gt.getThisString("timeout", ""));
        assertEquals("off", gt.getThisString("wifionly", ""));
        assertEquals("grid", gt.getThisString("layout", ""));
        assertEquals("title", gt.getThisString("favoritesorting", ""));
        assertEquals(2, gt.getThisInt("frequentupdate", 0));
        // Any change sets "recreate" to "yes", which the main screen turns back to "no" on its
        // next resume.
        assertEquals("yes", gt.getThisString("recreate", ""));
    }

    @Test
    public void themeChoiceRecreatesTheScreenInTheNewTheme() {
        ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
        controller.get().findViewById(R.id.appThemeLight).performClick();
        Host.idle();
        // The click stores "light", and GetThis.getTheme maps that value to the light style.
        assertEquals("light", gt.getThisString("themecolor", ""));
        assertEquals(R.style.AppTheme_Light, gt.getTheme());
        assertTrue(((android.widget.RadioButton) controller.get().findViewById(R.id.appThemeLight)).isChecked());
    }

    @Test
    public void clearFavoritesAfterConfirmation() {
        DatabaseManager db = new DatabaseManager(app);
        db.open();
        db.toggleRadioInFavorites(1, app);
        db.close();
        Settings settings = open();
        settings.findViewById(R.id.settingFavoritesClear).performClick();
        Host.clickInDialog(app.getString(R.string.dialog_button_clear));
        db.open();
        // Station 1 was a favorite before the confirmed clear and is not one afterward.
        assertFalse(db.isFavorite(1));
        db.close();
    }

    @Test
    public void updateNowSaysUpToDateOrRestartsTheSplash() {
        // The server at data/ reports version 3, so a stored 3 gives the up-to-date message and a
        // stored 2 gives the update-available message.
        gt.saveThisLong("databaseversion", 3L);
        Settings settings = open();
        settings.findViewById(R.id.settingUpdateDatabase).performClick();
        waitForMessage(R.string.setting_download_database_message_uptodate);
        Host.clickInDialog(app.getString(R.string.dialog_button_ok));

        gt.saveThisLong("databaseversion", 2L);
        settings.findViewById(R.id.settingUpdateDatabase).performClick();
        waitForMessage(R.string.setting_download_database_message_available);
        Host.clickInDialog(app.getString(R.string.dialog_button_update));
        // Accepting the update starts SplashActivity and sets "firsttime" back to true, so the
        // splash downloads again.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(gt.getThisBoolean("firsttime", false));
    }

    @Test
    public void theVersionCheckShowsItsDialogWhileTheServerIsSlow() throws Exception {
        // The version answer is held until release, so the dialog can be checked while the request
        // is still pending.
        Host.Held held = new Host.Held("{\"version\":\"3\"}".getBytes());
        gt.saveThisString("databaselink1", held.url(""));
        gt.saveThisLong("databaseversion", 3L);
        Settings settings = open();
        settings.findViewById(R.id.settingUpdateDatabase).performClick();
        // Nothing has been answered yet, so the click returned and the dialog opened without
        // waiting for the server.
        assertEquals(0, held.answered.get());
        assertTrue(Host.dialog().isShowing());
        assertEquals(app.getString(R.string.setting_download_database_message), dialogMessage());
        // While the check runs, the dialog shows only its message, without the left button.
        assertFalse(Host.dialog().findViewById(R.id.btn_left).isShown());

        held.release();
        waitForMessage(R.string.setting_download_database_message_uptodate);
        // Once the answer arrives, the left button appears and the update control is enabled.
        assertTrue(Host.dialog().findViewById(R.id.btn_left).isShown());
        assertTrue(settings.findViewById(R.id.settingUpdateDatabase).isEnabled());
        held.stop();
    }
}
