/*
 * Robolectric tests drive MainRadioService through playback, pause and stop, audio focus, the
 * sleep timer, the now-playing text and reconnects. setUp registers a receiver that appends the
 * action of each status broadcast to actions, builds the service with create() only, and starts a
 * MockWebServer that the tests load with ICY responses; tearDown stops the player before shutting
 * the server down. Tests wait for counts of these actions, since the player reports them as it
 * goes. actions is a CopyOnWriteArrayList, so streaming over it while a broadcast appends never
 * throws ConcurrentModificationException.
 */
package com.lanmetia.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;

import com.lanmetia.radio.Host;
import com.lanmetia.utilities.GetThis;
import com.lanmetia.utilities.SyncDatabase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import se.greenbird.exoplayershoutcast.Metadata;

@RunWith(RobolectricTestRunner.class)
public class MainRadioServiceTest {
    /** Nothing listens on port 1, so connecting is refused at once. */
    private static final String DEAD_URL = "http://127.0.0.1:1/down";
    private final List<String> actions = new CopyOnWriteArrayList<>();
    private Application app;
    private MainRadioService service;
    private MockWebServer server;
    /**
     * The station bundle each test passes to setupPlayer: id 1, Metro Jazz FM, of type radio.
     */
    private Bundle station;

    @Before
    public void setUp() throws Exception {
        Host.port();
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"CONNECTING", "PLAYING", "PAUSED", "STOPPED", "RECONNECTING", "METADATA_UPDATED"}) {
            filter.addAction(action);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, filter, Context.RECEIVER_EXPORTED);
        // Only onCreate runs; playback starts when a test calls setupPlayer.
        service = Robolectric.buildService(MainRadioService.class).create().get();
        server = new MockWebServer();
        server.start();
        station = new Bundle();
        station.putInt("id", 1);
        station.putString("station_name", "Metro Jazz FM");
        station.putString("type", "radio");
        station.putString("weblink", "https://radio.example/station/1");
    }

    @After
    public void tearDown() throws Exception {
        service.exoStop();
        server.shutdown();
    }

    /** An ICY stream: 16 audio bytes, then a StreamTitle block, over and over, slowly. */
    private MockResponse icyStream(String title) {
        // For "Artist - Song" the block text is 28 bytes.
        byte[] meta = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        // Dividing and rounding up to 16-byte units gives (28 + 15) / 16 = 2, the length byte ICY
        // expects.
        int blocks = (meta.length + 15) / 16;
        Buffer body = new Buffer();
        for (int i = 0; i < 300; i++) {
            // Each round is 16 audio bytes, one length byte and 32 metadata bytes padded with
            // zeros, 49 bytes in all, so 300 rounds make 14,700 bytes.
            body.write(new byte[16]).writeByte(blocks).write(Arrays.copyOf(meta, blocks * 16));
        }
        // icy-metaint 16 tells the reader where each metadata block starts, and icy-br becomes the
        // bitrate "128"; at 128 bytes per 100 ms the body lasts about 11.5 seconds, long enough to
        // stay playing through a test.
        return new MockResponse().setHeader("icy-metaint", "16").setHeader("icy-br", "128")
                .setBody(body).throttleBody(128, 100, TimeUnit.MILLISECONDS);
    }

    private List<String> notificationActions() {
        List<String> titles = new ArrayList<>();
        // The actions come from the service's last foreground notification, so their titles show
        // which buttons the current state offers.
        for (Notification.Action action : shadowOf(service).getLastForegroundNotification().actions) {
            titles.add(action.title.toString());
        }
        return titles;
    }

    private void waitForAction(String action, int count) {
        // Counting with >= lets earlier broadcasts count, so waiting for the second PLAYING passes
        // only after a second one arrives.
        Host.waitFor(action, () -> actions.stream().filter(action::equals).count() >= count);
    }

    @Test
    public void playsAStreamWithItsMetadataAndFollowsPauseAndStop() throws Exception {
        server.enqueue(icyStream("Artist - Song"));
        service.setupPlayer(server.url("/live").toString(), station);
        waitForAction("PLAYING", 1);
        // CONNECTING is broadcast before the first PLAYING.
        assertTrue(actions.subList(0, actions.indexOf("PLAYING")).contains("CONNECTING"));
        // The request asks for inline metadata with Icy-MetaData set to 1.
        assertEquals("1", server.takeRequest().getHeader("Icy-MetaData"));
        Host.waitFor("the metadata", () -> "Artist - Song".equals(service.getMetaData()));
        assertEquals("128", service.getBitrate());
        assertEquals(Arrays.asList("STOP", "PAUSE", "SHARE"), notificationActions());

        // exoPause toggles: the first call pauses, and the second resumes with a second PLAYING.
        service.exoPause();
        waitForAction("PAUSED", 1);
        assertFalse(service.isPlaying());
        service.exoPause();
        waitForAction("PLAYING", 2);

        // The stop broadcast leaves the status false and puts PLAY where PAUSE was.
        app.sendBroadcast(new Intent(MainRadioService.STOP_ACTION));
        Host.waitFor("the stop", () -> !service.getRadioStatus());
        assertEquals(Arrays.asList("STOP", "PLAY", "SHARE"), notificationActions());

        // MockWebServer serves each queued response once, so the replay needs a fresh stream
        // before PLAY_ACTION is sent.
        server.enqueue(icyStream("Artist - Song"));
        app.sendBroadcast(new Intent(MainRadioService.PLAY_ACTION));
        waitForAction("PLAYING", 3);
    }

    @Test
    public void audioFocusLossPausesThePlayerAndItsReturnResumes() {
        server.enqueue(icyStream("Artist - Song"));
        service.setupPlayer(server.url("/live").toString(), station);
        waitForAction("PLAYING", 1);
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // This is the listener the service gave with its last focus request, so calling it acts as
        // the system would.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(am).getLastAudioFocusRequest().listener;
        // A transient loss pauses the player but keeps the radio status true.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        waitForAction("PAUSED", 1);
        assertFalse(service.isPlaying());
        assertTrue(service.getRadioStatus());
        // the player then reports itself ready but held
        waitForAction("STOPPED", 1);
        // In the held state, the notification offers RESUME.
        assertEquals(Arrays.asList("STOP", "RESUME", "SHARE"), notificationActions());

        // Regaining focus resumes playback with a second PLAYING.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        waitForAction("PLAYING", 2);
        assertTrue(service.isPlaying());
    }

    @Test
    public void destroyStopsWhatCreationStarted() {
        service.startShutdownTimer(3600);
        service.onDestroy();
        // After destroy, the shutdown timer reads "TIMER" and the audio focus has been abandoned.
        assertEquals("TIMER", service.getShutdownTimer());
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(shadowOf(am).getLastAbandonedAudioFocusListener() != null);
    }

    @Test
    public void sleepTimerStopsPlaybackWhenItRunsOut() {
        server.enqueue(icyStream("Artist - Song"));
        service.setupPlayer(server.url("/live").toString(), station);
        waitForAction("PLAYING", 1);
        // Once this short timer runs out, the radio status turns false.
        service.startShutdownTimer(1);
        Host.waitFor("the timer", () -> !service.getRadioStatus());
        assertEquals("TIMER", service.getShutdownTimer());
    }

    @Test
    public void metadataRulesPickTheNowPlayingText() {
        // Each row gives the first three Metadata fields and the expected text: with both names
        // null, a null third field gives "LIVE", an empty one "LIVE!" and a non-empty one itself;
        // two empty names give "LIVE!"; an "Advert:" first field gives "COMMERCIAL BREAK!"; two
        // names join with " - "; and a single name stands alone.
        String[][] cases = {
                {null, null, null, "LIVE"},
                {null, null, "", "LIVE!"},
                {null, null, "Morning Show", "Morning Show"},
                {"", "", null, "LIVE!"},
                {"Advert:", "Sponsor", null, "COMMERCIAL BREAK!"},
                {"Nina Simone", "Feeling Good", null, "Nina Simone - Feeling Good"},
                {null, "Feeling Good", null, "Feeling Good"},
                {"Nina Simone", null, null, "Nina Simone"},
        };
        for (String[] c : cases) {
            service.onMetadataReceived(new Metadata(c[0], c[1], c[2], "2", "96", null, "Jazz", "Metro"));
            assertEquals(c[3], service.getMetaData());
        }
        // The fifth Metadata field, "96", becomes the bitrate.
        assertEquals("96", service.getBitrate());
    }

    @Test
    public void reconnectMovesThroughTheStoredStreams() throws Exception {
        String deadUrl = DEAD_URL;
        String liveUrl = server.url("/live").toString();
        server.enqueue(icyStream("Artist - Song"));
        // The stored streams put the dead address first, so a failure there must move on to the
        // live one.
        service.setStreamArray(new ArrayList<>(Arrays.asList(deadUrl, liveUrl)));

        // Starting on the refused address leads to a RECONNECTING broadcast, then PLAYING from the
        // second stream, which is saved as "lastserver"; getServerposition then reads 2.
        service.setupPlayer(deadUrl, station);
        waitForAction("PLAYING", 1);
        assertTrue(actions.contains("RECONNECTING"));
        assertEquals(liveUrl, new GetThis(app).getThisString("lastserver", ""));
        assertEquals(2, service.getServerposition());
    }

    @Test
    public void autoReconnectOffSchedulesNoRetry() throws Exception {
        GetThis gt = new GetThis(app);
        // With auto reconnect off, a failure still posts the "Reconnecting..." notification text,
        // but no RECONNECTING broadcast, and the counter reads 1.
        gt.saveThisString("autoreconnect", "off");
        String deadUrl = DEAD_URL;
        service.setStreamArray(new ArrayList<>(Arrays.asList(deadUrl)));

        service.setupPlayer(deadUrl, station);
        Host.waitFor("the reconnect notice", () -> "Reconnecting...".equals(String.valueOf(lastNotificationText())));
        assertFalse(actions.contains("RECONNECTING"));
        assertEquals(1, gt.getCounter());
    }

    private CharSequence lastNotificationText() {
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // The text of the most recently posted notification, or null if none has been posted yet.
        return all.isEmpty() ? null : all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void creationSyncsTheRemoteSettings() throws Exception {
        // Creating the service syncs the remote document into preferences; suggestion_hash is
        // polled until that sync has written it.
        Host.waitFor("the synced settings", () -> new GetThis(app).getThisString("suggestion_hash", null) != null);
        GetThis gt = new GetThis(app);
        assertEquals(Host.document().getString("suggestion_hash"), gt.getThisString("suggestion_hash", ""));
        assertEquals("developer@lanmetia.example", gt.getThisString("developer_email", ""));
        assertTrue(gt.getThisBoolean("custom_show_dark", false));

        // a document without one flag still saves the fields after it
        JSONObject doc = Host.document().put("native_show_light", "false");
        // native_show_light is sent as the string "false" and listbanner_show_dark is left out;
        // the sync still saves custom_show_light, and the missing flag reads false.
        doc.remove("listbanner_show_dark");
        Host.writeDocument(doc);
        try {
            new SyncDatabase(app).sync();
            Host.waitFor("the second sync", () -> !gt.getThisBoolean("custom_show_light", true));
            assertFalse(gt.getThisBoolean("listbanner_show_dark", true));
        } finally {
            // The default document is written back even if an assertion fails, so later tests read
            // the usual fields.
            Host.writeDocument(Host.document());
        }
    }
}
