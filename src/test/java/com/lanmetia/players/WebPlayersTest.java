/*
 * Robolectric tests for UstreamPlayerActivity and YoutubePlayerActivity, which show a station as
 * an embedded page in a WebView. Each test opens a player by id, reads the last URL its WebView
 * loaded, and runs one shared check of favorites, share, sleep timer and the more menu. When the
 * mobile network is reported disconnected, both players load a bundled offline page that carries
 * the embed URL as a query parameter. An id with no station makes either player finish itself.
 */
package com.lanmetia.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.lanmetia.activity.StationAbout;
import com.lanmetia.radio.Host;
import com.lanmetia.radio.R;
import com.lanmetia.services.MainRadioService;
import com.lanmetia.utilities.GetThis;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class WebPlayersTest {
    private Application app;
    private MainRadioService service;

    @Before
    public void setUp() throws Exception {
        Host.port();
        Host.loadStations();
        app = RuntimeEnvironment.getApplication();
        service = Host.service();
    }

    /**
     * Generic over the activity class, so one helper opens either player with the same extras.
     */
    private <T extends Activity> T open(Class<T> player, int id) {
        return Robolectric.buildActivity(player, new Intent(app, player).putExtra("id", id).putExtra("from", "radio_list")).setup().get();
    }

    private static String loaded(Activity player) {
        // Reads the URL from the WebView's shadow, since Robolectric renders no page.
        return shadowOf((WebView) player.findViewById(R.id.webContent)).getLastLoadedUrl();
    }

    /** Favorites, share, the sleep timer and the more menu, the same on both web players. */
    private void useControls(Activity player, int id, String stationName) {
        player.findViewById(R.id.btnFavorites).performClick();
        assertTrue(Host.isFavorite(id));
        player.findViewById(R.id.btnShare).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains(stationName));
        player.findViewById(R.id.btnTimer).performClick();
        Host.clickInDialog("1 HOUR");
        // Choosing an hour stores timer=on; stopShutdownTimer then cancels the countdown so it
        // does not run past the test.
        assertEquals("on", new GetThis(app).getThisString("timer", ""));
        service.stopShutdownTimer();
        player.findViewById(R.id.btnMore).performClick();
        Host.clickInDialog(app.getString(R.string.menu_station_about));
        assertEquals(StationAbout.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ustreamPlayerLoadsTheEmbedAndOffersItsControls() {
        UstreamPlayerActivity player = open(UstreamPlayerActivity.class, 3);
        assertEquals("http://www.ustream.tv/embed/17074538?html5ui=1&autoplay=true", loaded(player));
        useControls(player, 3, "Harbor Live TV");
    }

    @Test
    public void youtubePlayerLoadsTheEmbedAndOffersItsControls() {
        YoutubePlayerActivity player = open(YoutubePlayerActivity.class, 5);
        assertEquals("https://www.youtube.com/embed/lmnopqrstuv?autoplay=1", loaded(player));
        useControls(player, 5, "Island Video Hits");
    }

    @Test
    public void withoutNetworkBothLoadTheOfflinePage() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports the mobile network as disconnected before either player is opened, so each sees
        // the offline state when it is created.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals("file:///android_asset/offline.html?url=http://www.ustream.tv/embed/17074538?html5ui=1&autoplay=true",
                loaded(open(UstreamPlayerActivity.class, 3)));
        assertEquals("file:///android_asset/offline.html?url=https://www.youtube.com/embed/lmnopqrstuv?autoplay=1",
                loaded(open(YoutubePlayerActivity.class, 5)));
    }

    @Test
    public void aStationGoneFromTheDatabaseClosesBothPlayers() {
        // Id 99 has no row among the loaded stations, so each player finishes during setup.
        assertTrue(open(UstreamPlayerActivity.class, 99).isFinishing());
        assertTrue(open(YoutubePlayerActivity.class, 99).isFinishing());
    }
}
