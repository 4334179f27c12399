/*
 * Robolectric tests drive MainActivity through its menu and station grid. They check which
 * stations a region or the favorites list shows, which player activity a tap starts, how custom
 * radios are added or refused, and how stored settings change the grid. setUp calls the four Host
 * helpers before MainActivity is built, so whatever they prepare already exists at the screen's
 * first layout. The row helper asks the adapter for a fresh view instead of reading the grid's
 * laid-out children, so name works for rows that are not on screen. Started activities come from
 * the application's shadow queue, one per call to nextActivity.
 */
package com.lanmetia.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmetia.activity.Suggestions;
import com.lanmetia.adapters.SimpleCursorAdapters;
import com.lanmetia.database.DatabaseManager;
import com.lanmetia.players.RadioPlayerActivity;
import com.lanmetia.players.UstreamPlayerActivity;
import com.lanmetia.players.YoutubePlayerActivity;
import com.lanmetia.utilities.GetThis;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.port();
        Host.loadStations();
        app = RuntimeEnvironment.getApplication();
        Host.service();
        // setup() runs create, start, resume and visible, so the grid and toolbar exist when the
        // tests call findViewById.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void choose(String title) {
        Host.choose(main, title);
    }

    private GridView grid() {
        return main.findViewById(R.id.listContent);
    }

    private View row(int position) {
        // A null convertView makes the adapter inflate and bind a new row on each call; that row
        // is never attached to the grid.
        return grid().getAdapter().getView(position, null, grid());
    }

    private String name(int position) {
        return ((TextView) row(position).findViewById(R.id.tvStationName)).getText().toString();
    }

    private void tap(int position) {
        Host.tap(grid(), position);
    }

    private String nextActivity() {
        // getNextStartedActivity removes the intent it returns, so each call consumes one started
        // activity, in launch order; with none started it returns null and getComponent throws.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void regionListsItsStationsWithLogos() {
        choose("CEBU");
        // Choosing the CEBU entry stores the region name under "streamurl", which is what this
        // line reads back.
        assertEquals("Cebu", new GetThis(app).getThisString("streamurl", ""));
        assertEquals("CEBU STATIONS", ((TextView) main.findViewById(R.id.toolbarTitle)).getText().toString());
        // Cebu has three stations in the loaded data, and Coastal Country comes first in the
        // adapter's order.
        assertEquals(3, grid().getAdapter().getCount());
        assertEquals("Coastal Country", name(0));
        // the row the grid laid out itself: a second row of the same logo could lose its load to it
        Host.waitFor("the logo", () -> grid().getChildCount() > 0
                && grid().getChildAt(0).findViewById(R.id.ivStationLogos).isShown());
        // This is the grid's own laid-out child, not a row built by row(), so it shows what the
        // screen shows after the wait.
        ImageView logo = grid().getChildAt(0).findViewById(R.id.ivStationLogos);
        // the station's 64 px logo, not the 96 px default_logo of a failed load
        assertEquals(64, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
    }

    /** Gives a station another logo address, or none, as a later download could. */
    private void setLogo(String station, String url) {
        // This is the same LANMETIA database file the app reads; mode 0 is MODE_PRIVATE, and a
        // null url stores NULL in station_logo.
        SQLiteDatabase db = app.openOrCreateDatabase("LANMETIA", 0, null);
        ContentValues cv = new ContentValues();
        cv.put("station_logo", url);
        db.update("STATIONS", cv, "station_name=?", new String[]{station});
        db.close();
    }

    @Test
    public void logosLandOnTheirOwnRowsWhateverListCameBetween() throws Exception {
        // Requests to held's addresses are not answered until held.release() below, so rows bound
        // to coastal.png or island.png stay waiting while the list changes.
        Host.Held held = new Host.Held(Files.readAllBytes(new File("stubs/data/logos/station1.png").toPath()));
        setLogo("Coastal Country", held.url("coastal.png"));
        setLogo("Island Video Hits", held.url("island.png"));
        setLogo("Bay News Radio", null);
        // Cebu's list with rows of its own, apart from the grid, so only these calls bind them
        DatabaseManager db = new DatabaseManager(app);
        db.open();
        // Empty from and to arrays leave all binding to the adapter's own getView.
        SimpleCursorAdapters cebu = new SimpleCursorAdapters(main, R.layout.list_row, db.getStationListsByRegion("Cebu"),
                new String[0], new int[0], false);
        // Position 0 is Coastal Country; this row keeps waiting for its held logo until the
        // release.
        View waiting = cebu.getView(0, null, grid());
        // Position 1 is Island Video Hits; its view is then passed back as convertView for
        // position 2, Sunrise Hits, whose logo address was not changed, so it loads while
        // island.png is held.
        View recycled = cebu.getView(1, null, grid());
        // the row scrolls on to Sunrise Hits before Island Video Hits' logo arrives
        cebu.getView(2, recycled, grid());
        ImageView recycledLogo = recycled.findViewById(R.id.ivStationLogos);
        Host.waitFor("the new station's logo", () -> recycledLogo.getVisibility() == View.VISIBLE);
        // This is Sunrise Hits' bitmap; the final assertSame checks that the recycled view still
        // shows this object.
        Bitmap sunrise = ((BitmapDrawable) recycledLogo.getDrawable()).getBitmap();

        // a second list while the first still waits for its logos; one of its stations has none
        choose("MANILA");
        assertEquals("Bay News Radio", name(0));
        // Both held logos are answered only now, after the region changed and after the recycled
        // view moved on.
        held.release();
        Host.waitFor("the waiting row's logo",
                () -> waiting.findViewById(R.id.ivStationLogos).getVisibility() == View.VISIBLE);
        Host.waitFor("the old station's logo", () -> !MemoryCacheUtils.findCachedBitmapsForImageUri(
                held.url("island.png"), ImageLoader.getInstance().getMemoryCache()).isEmpty());
        // The pause leaves time for the late island.png load to post any display step, and idle
        // runs whatever reached the main looper, so a wrong image would show up before the
        // assertion.
        Thread.sleep(200);
        Host.idle();
        assertSame(sunrise, ((BitmapDrawable) recycledLogo.getDrawable()).getBitmap());
        db.close();
        held.stop();
    }

    @Test
    public void tappingAStationOpensThePlayerItsSourcesAllow() {
        choose("MANILA");
        assertEquals("Harbor Live TV", name(1));
        // In Manila, Harbor Live TV at position 1 opens the Ustream player, and position 2 opens
        // the radio player.
        tap(1);
        assertEquals(UstreamPlayerActivity.class.getName(), nextActivity());
        tap(2);
        assertEquals(RadioPlayerActivity.class.getName(), nextActivity());

        // Position 0 has more than one usable source, so the tap opens the SELECT PLAYER dialog
        // instead of starting an activity.
        tap(0);
        assertTrue(Host.texts(Host.dialog().getWindow().getDecorView()).contains("SELECT PLAYER"));
        Host.clickInDialog(app.getString(R.string.popup_play_ustream));
        assertEquals(UstreamPlayerActivity.class.getName(), nextActivity());

        choose("CEBU");
        // Cebu's position 1 is Island Video Hits, which opens the YouTube player.
        tap(1);
        assertEquals(YoutubePlayerActivity.class.getName(), nextActivity());
    }

    @Test
    public void favoritesShowTheEmptyMessageThenTheStationsByDateOrTitle() {
        // The database starts with no favorites, so the empty holder and the no-favorite message
        // show.
        choose("FAVORITES");
        assertEquals(View.VISIBLE, main.findViewById(R.id.noResultHolder).getVisibility());
        assertEquals(app.getString(R.string.no_favorite_message),
                ((TextView) main.findViewById(R.id.emptyMessage)).getText().toString());

        DatabaseManager db = new DatabaseManager(app);
        db.open();
        // Toggling stations 1 and 8 adds both; in the default order Davao Talk, toggled second,
        // comes first.
        db.toggleRadioInFavorites(1, app);
        db.toggleRadioInFavorites(8, app);
        db.close();
        choose("FAVORITES");
        assertEquals(2, grid().getAdapter().getCount());
        assertEquals("Davao Talk", name(0));

        // "favoritesorting" is the key the settings screen writes; with "title" the list is
        // alphabetical, Davao Talk before Metro Jazz FM.
        new GetThis(app).saveThisString("favoritesorting", "title");
        choose("FAVORITES");
        assertEquals("Davao Talk", name(0));
        assertEquals("Metro Jazz FM", name(1));
    }

    @Test
    public void customRadioAddedThroughTheMenu() {
        choose("ADD CUSTOM RADIO");
        ((EditText) Host.dialog().findViewById(R.id.customRadioName)).setText("My Stream");
        ((EditText) Host.dialog().findViewById(R.id.customRadioUrl)).setText(Host.url("stream/mine"));
        // After saving, the grid shows the custom list, and the one new station is its only row.
        Host.clickInDialog(app.getString(R.string.dialog_button_save));
        assertEquals("Custom radio has been added", ShadowToast.getTextOfLatestToast());
        assertEquals(1, grid().getAdapter().getCount());
        assertEquals("My Stream", name(0));
    }

    @Test
    public void customRadioRefusedAtTheFreeLimit() {
        DatabaseManager db = new DatabaseManager(app);
        db.open();
        // Five inserted rows are enough for the menu to open the limit dialog, which has no
        // customRadioName field, instead of the entry form.
        for (int i = 0; i < 5; i++) {
            ContentValues cv = new ContentValues();
            cv.put("station_name", "Radio " + i);
            cv.put("serverurl", Host.url("stream/r" + i));
            db.insertRadioInCustom(cv);
        }
        db.close();
        choose("ADD CUSTOM RADIO");
        assertEquals(app.getString(R.string.custom_limit_title),
                ((TextView) Host.dialog().findViewById(R.id.titleDialog)).getText().toString());
        assertTrue(Host.dialog().findViewById(R.id.customRadioName) == null);
    }

    @Test
    public void settingsChangesShowWhenTheScreenResumes() {
        GetThis gt = new GetThis(app);
        gt.saveThisString("layout", "grid");
        gt.saveThisString("recreate", "yes");
        // Both preferences are stored before this second MainActivity is built, so its first
        // resume sees them.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.idle();
        // The screen sets "recreate" back to "no" once it has acted on it.
        assertEquals("no", gt.getThisString("recreate", ""));
        Host.choose(controller.get(), "CEBU");
        // With layout "grid", the region list is drawn in two columns.
        assertEquals(2, ((GridView) controller.get().findViewById(R.id.listContent)).getNumColumns());
    }

    @Test
    public void searchSettingsAndSuggestionsOpenFromTheMenu() {
        choose("SEARCH");
        // Each menu entry starts one activity, and nextActivity takes them in the same order.
        assertEquals(SearchActivity.class.getName(), nextActivity());
        choose("SETTINGS");
        assertEquals(Settings.class.getName(), nextActivity());
        choose("SUGGESTIONS");
        assertEquals(Suggestions.class.getName(), nextActivity());
    }
}
