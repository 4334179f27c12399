/*
 * Robolectric tests type into SearchActivity's search field, submit it, and check the toast, the
 * result rows on screen and the player activity that a tap on a result starts. searchFor sets the
 * text, clicks submit and advances the main looper one second, so the results' crossfade is over
 * before any check. shownRows reads only the laid-out children of the result grid that are shown,
 * so it reflects what a user sees rather than the adapter's count.
 */
package com.lanmetia.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lanmetia.players.RadioPlayerActivity;
import com.lanmetia.players.UstreamPlayerActivity;
import com.lanmetia.players.YoutubePlayerActivity;
import com.lanmetia.utilities.GetThis;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private Application app;
    private SearchActivity search;

    @Before
    public void setUp() throws Exception {
        Host.port();
        Host.loadStations();
        app = RuntimeEnvironment.getApplication();
        // setup() brings the activity to resumed, so the search field, the submit button and the
        // result grid exist.
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    private void searchFor(String text) {
        ((EditText) search.findViewById(R.id.searchName)).setText(text);
        search.findViewById(R.id.searchSubmit).performClick();
        // the first results arrive through a one-second crossfade
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The station names of the result rows that are on screen. */
    private List<String> shownRows() {
        GridView results = search.findViewById(R.id.searchResult);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < results.getChildCount(); i++) {
            // isShown is true only if the child and all its ancestors are VISIBLE, so rows inside
            // a hidden result holder are left out.
            if (results.getChildAt(i).isShown()) {
                names.add(((TextView) results.getChildAt(i).findViewById(R.id.tvStationName)).getText().toString());
            }
        }
        return names;
    }

    private String tapResult(int position) {
        Host.tap((GridView) search.findViewById(R.id.searchResult), position);
        // This consumes the started intent, so successive calls each see the activity started by
        // their own tap.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void matchesShowOnScreenAndATapOpensThePlayer() {
        searchFor("hits");
        // "hits" matches two station names, and the toast counts them.
        assertEquals("Showing 2 stations", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Island Video Hits", "Sunrise Hits"), shownRows());
        // The search field and button stay visible beside the results.
        assertTrue(search.findViewById(R.id.searchName).isShown());
        assertTrue(search.findViewById(R.id.searchSubmit).isShown());
        GridView results = search.findViewById(R.id.searchResult);
        // performItemClick goes straight to the grid's item listener; idle then runs anything that
        // listener posted before the started activity is read.
        results.performItemClick(results.getChildAt(0), 0, 0);
        Host.idle();
        assertEquals(YoutubePlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A second search replaces the earlier rows instead of adding to them.
        searchFor("harbor");
        assertEquals(Arrays.asList("Harbor Live TV"), shownRows());
    }

    @Test
    public void eachStationOpensThePlayerItsSourcesAllow() {
        searchFor("harbor");
        assertEquals(UstreamPlayerActivity.class.getName(), tapResult(0));
        // Lower-case "davao talk" finds "Davao Talk", and "harbor" finds "Harbor Live TV", so
        // matching ignores case.
        searchFor("davao talk");
        assertEquals(RadioPlayerActivity.class.getName(), tapResult(0));
        searchFor("sunrise");
        Host.tap((GridView) search.findViewById(R.id.searchResult), 0);
        // The chooser's title carries the station name in upper case.
        assertTrue(Host.texts(Host.dialog().getWindow().getDecorView()).contains("SELECT PLAYER FOR SUNRISE HITS"));
        Host.clickInDialog(app.getString(R.string.popup_play_youtube));
        assertEquals(YoutubePlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shortOrUnmatchedSearchesOnlyToast() {
        // Two letters are refused with a toast; four letters with no match give another toast and
        // leave the result holder GONE.
        searchFor("ab");
        assertEquals("Invalid Search. Enter more letters!", ShadowToast.getTextOfLatestToast());
        searchFor("zzzz");
        assertEquals("No result found, please try another..", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, search.findViewById(R.id.searchResultHolder).getVisibility());
    }

    @Test
    public void resultsShowWhenTheAdIntervalEndsWhileTheScreenIsOpen() throws Exception {
        // the hour since the last ad click runs out a second after the screen opens
        new GetThis(app).saveThisLong("lastwatcheds", System.currentTimeMillis() - new _Config().showadsinterval + 1000);
        // The stored time is now − showadsinterval + 1000 ms, so 1000 ms after this point the
        // elapsed time equals the interval; the 1500 ms sleep ends at interval + 500 ms, while the
        // screen is open.
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        Thread.sleep(1500);
        searchFor("hits");
        assertEquals(Arrays.asList("Island Video Hits", "Sunrise Hits"), shownRows());
    }
}
