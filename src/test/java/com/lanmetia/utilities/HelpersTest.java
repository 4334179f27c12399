/*
 * Exercises the utility helpers in the context of a Settings screen and against files served
 * through Host.url. The helpers covered are ComHelper's intents and toasts, DialogInfo's buttons,
 * HttpHandler and ImageLoader fetches, the player notification and its helper activity,
 * AdsLoader's banner and failed loads, TitleCleaner, ActionMenu and Utils.CopyStream. setUp calls
 * Host.port() before it builds the activity. Launched activities are read one at a time from the
 * application shadow through next, so each assertion takes the intent that the preceding call
 * started.
 */
package com.lanmetia.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.lanmetia.activity.PlayerReportActivity;
import com.lanmetia.activity.SendMail;
import com.lanmetia.menu.ActionMenu;
import com.lanmetia.radio.Host;
import com.lanmetia.radio.R;
import com.lanmetia.radio.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private Application app;
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        Host.port();
        app = RuntimeEnvironment.getApplication();
        screen = Robolectric.buildActivity(Settings.class).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call gives the next launch, or
     * null once none is left; the mail test relies on that null.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void comHelperDialsTextsAndOpensLinks() {
        ComHelper com = new ComHelper(screen);
        // The number goes into a tel: URI unchanged.
        com.callTelephone("021234567");
        assertEquals("tel:021234567", next().getDataString());

        // callTextMobile opens a choice dialog, so it is called once for each button: SEND SMS
        // must give an smsto: intent and MAKE A CALL a dial intent.
        com.callTextMobile("09171234567");
        Host.clickInDialog("SEND SMS");
        assertEquals("smsto:09171234567", next().getDataString());
        com.callTextMobile("09171234567");
        Host.clickInDialog("MAKE A CALL");
        assertEquals(Intent.ACTION_DIAL, next().getAction());

        com.openLink("https://metrojazz.example");
        Intent link = next();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The view intent must also carry the browsable category.
        assertTrue(link.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void comHelperToastsWhenNoAppCanAnswer() {
        // With checkActivities(true), starting an intent that no activity resolves throws, as it
        // would on a device with no browser, so openLink has to take its toast path.
        shadowOf(app).checkActivities(true);
        new ComHelper(screen).openLink("https://metrojazz.example");
        // The toast text is the resource string, a space, and then the URL.
        assertEquals(app.getString(R.string.toast_no_app_to_browse_url) + " https://metrojazz.example",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void comHelperOpensMailOnlyForValidAddressesAndReports() {
        ComHelper com = new ComHelper(screen);
        // This address is rejected: the toast names it, and next returning null shows that no mail
        // screen was started.
        com.openEmail(1, "Metro Jazz FM", "not@valid");
        assertEquals(app.getString(R.string.toast_help_email_not_valid) + " not@valid", ShadowToast.getTextOfLatestToast());
        assertNull(next());
        com.openEmail(1, "Metro Jazz FM", "hello@metrojazz.example");
        Intent mail = next();
        assertEquals(SendMail.class.getName(), mail.getComponent().getClassName());
        assertEquals("hello@metrojazz.example", mail.getStringExtra("contact_email"));

        // The subject string is passed through unchanged as the station_subject extra.
        com.reportStation(1, "Metro Jazz FM", "OTHER PROBLEM", "Thanks");
        Intent report = next();
        assertEquals(PlayerReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("OTHER PROBLEM", report.getStringExtra("station_subject"));
    }

    @Test
    public void dialogInfoHidesOnlyButtonsWithEmptyText() {
        DialogInfo info = new DialogInfo(screen);
        // The left label is empty and the center label is null, yet only the left button is
        // hidden, so only an empty string hides a button.
        info.dialog("Title", "Message", "", null, "OK");
        assertEquals(View.GONE, info.getLeft().getVisibility());
        assertEquals(View.VISIBLE, info.getCenter().getVisibility());
        assertEquals("OK", info.getRight().getText().toString());
        // The check passes either when no dialog is kept or when the kept one is showing.
        assertTrue(info.getDialog() == null || info.getDialog().isShowing());
    }

    @Test
    public void httpHandlerReturnsTheServedBodyOrNull() {
        // A served body comes back as a string. A port that nothing listens on gives null instead
        // of an exception.
        assertTrue(new HttpHandler().makeServiceCall(Host.url("data/version.json")).contains("\"version\":\"3\""));
        assertNull(new HttpHandler().makeServiceCall("http://127.0.0.1:1/none"));
    }

    @Test
    public void imageLoaderCachesTheLogoThroughCopyStream() {
        // Bitmapped reduces the result to one flag: the bitmap is not null and is 64 pixels wide.
        Bitmapped loaded = new Bitmapped(new ImageLoader(app).getBitmap(Host.url("data/logos/station1.png")));
        assertTrue(loaded.ok);
        // Exactly one cache file whose name starts with logo_ must exist after the load, so the
        // download was written to disk.
        assertEquals(1, app.getCacheDir().listFiles((dir, name) -> name.startsWith("logo_")).length);
        // A file the host does not serve gives a null bitmap.
        assertNull(new ImageLoader(app).getBitmap(Host.url("data/logos/none.png")));
    }

    private static class Bitmapped {
        final boolean ok;

        Bitmapped(android.graphics.Bitmap bitmap) {
            ok = bitmap != null && bitmap.getWidth() == 64;
        }
    }

    @Test
    public void notificationButtonsOpenTheHelperWhichLogsAndFinishes() {
        // Initialize posts under the id it is given, here 7, and the lookup below uses that same
        // id.
        new NotificationController().Initialize(app, 7);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification(7);
        // FLAG_ONGOING_EVENT must be set, which keeps the player notification from being swiped
        // away.
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Inflating the RemoteViews into a real view lets the test click its buttons. Each click
        // sends that button's PendingIntent, which shows up as a started activity.
        View panel = shown.contentView.apply(app, new FrameLayout(app));
        panel.findViewById(R.id.mediaControllerStop).performClick();
        Intent helper = next();
        assertEquals(NotificationHelper.class.getName(), helper.getComponent().getClassName());
        assertEquals("stop", helper.getStringExtra("DO"));
        // types and buttons are paired by index, so R.id.radio must send DO=radio, and so on.
        String[] types = {"radio", "ustream", "youtube"};
        int[] buttons = {R.id.radio, R.id.ustream, R.id.youtube};
        for (int i = 0; i < buttons.length; i++) {
            panel.findViewById(buttons[i]).performClick();
            assertEquals(types[i], next().getStringExtra("DO"));
        }

        // Creating the helper with the stop intent is enough for it to log the DO value under tag
        // TEXT and finish itself.
        NotificationHelper screen = Robolectric.buildActivity(NotificationHelper.class, helper).create().get();
        assertTrue(screen.isFinishing());
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TEXT")) {
            logged.add(item.msg);
        }
        assertTrue(logged.contains("stop"));
    }

    @Test
    public void bannerIsAddedAndFailsQuietly() {
        AdsLoader ads = new AdsLoader(app);
        // Pause, resume and destroy are called before any banner exists, so they must cope with
        // there being none.
        ads.PauseAds();
        ads.ResumeAds();
        ads.DestroyAds();
        LinearLayout holder = new LinearLayout(app);
        ads.InitializeBanner(holder, "stub-smallbanner-dark-unit", 0);
        // Two calls, with 0 and then 5 as the last argument, must leave exactly one AdView in the
        // holder.
        ads.InitializeBanner(holder, "stub-smallbanner-dark-unit", 5);
        assertEquals(1, holder.getChildCount());
        assertTrue(holder.getChildAt(0) instanceof AdView);
        final boolean[] failed = {false};
        ads.getAdmobAds().setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError error) {
                failed[0] = true;
            }
        });
        ads.getAdmobAds().loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        // The test expects this load to fail. Host.idle lets the failure callback run before the
        // flag is checked.
        Host.idle();
        assertTrue(failed[0]);
        // After the failure the loader reports height 0, and removeView takes the banner out of
        // the holder again.
        assertEquals(0, ads.getHeight());
        ads.removeView();
        assertEquals(0, holder.getChildCount());
        ads.DestroyAds();

        // the interstitial and rewarded loads tell their caller's listener how they ended
        final List<String> told = new ArrayList<>();
        ads.InitializeInterstitial("stub-int-unit", new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError error) {
                told.add("interstitial");
            }
        });
        ads.InitializeRewardedVideo("stub-rewarded-unit", new com.google.android.gms.ads.rewarded.RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError error) {
                told.add("rewarded");
            }
        });
        // Host.waitFor holds the test until both failure callbacks have recorded their names,
        // since they may not have arrived by this point.
        Host.waitFor("the failed loads", () -> told.size() == 2);
    }

    @Test
    public void titleCleanerDecodesDropsEscapesAndTrims() {
        TitleCleaner cleaner = new TitleCleaner();
        // Worked cases: &amp; becomes & and the outer spaces are trimmed; named and decimal
        // entities decode; a backslash before an apostrophe is dropped; &#xE9; gives é; an unknown
        // entity such as &chips; stays as typed.
        assertEquals("Rock & Roll", cleaner.cleanNow("  Rock &amp; Roll "));
        assertEquals("DJ's \"Best\" <Hits>", cleaner.cleanNow("DJ&#39;s &quot;Best&quot; &lt;Hits&gt;"));
        assertEquals("Can't Stop", cleaner.cleanNow("Can\\'t Stop"));
        assertEquals("Café ©", cleaner.cleanNow("Caf&#xE9; &#169;"));
        assertEquals("Fish &chips;", cleaner.cleanNow("Fish &chips;"));
    }

    @Test
    public void actionMenuTellsTheListenerSetAtPickTimeAndCloses() {
        ActionMenu menu = new ActionMenu(screen);
        menu.setHeaderTitle("PICK");
        menu.add(4, "FOUR");
        menu.add(9, "NINE");
        menu.show(null);
        final int[] picked = {-1};
        // The listener is set after show, so the menu must use the listener present when an item
        // is picked, not the one present when it was shown.
        menu.setOnItemSelectedListener(item -> picked[0] = item.getItemId());
        // Picking NINE must report its id 9, not its position 1, and close the dialog.
        Host.clickInDialog("NINE");
        assertEquals(9, picked[0]);
        assertFalse(Host.dialog().isShowing());
    }

    /**
     * The IOException thrown by read must reach the caller; the expected clause fails the test if
     * CopyStream swallows it.
     */
    @Test(expected = java.io.IOException.class)
    public void copyStreamPassesOnAFailedRead() throws Exception {
        Utils.CopyStream(new java.io.InputStream() {
            @Override
            public int read() throws java.io.IOException {
                throw new java.io.IOException("connection reset");
            }
        }, new java.io.ByteArrayOutputStream());
    }
}
