/*
 * Runs the three mail screens, SendMail, PlayerReportActivity and Suggestions, under Robolectric
 * and checks what each sends and which input each refuses. setUp stores the mailer setting and
 * developer address that the screens read through GetThis. The helpers build a screen from intent
 * extras, type into its fields, click send, wait for the sent view, and read the last line of
 * Host.outbox() as the stored request. The refusal test swaps in a MockWebServer so that the
 * screen meets a refusing mailer reply.
 */
package com.lanmetia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmetia.radio.Host;
import com.lanmetia.radio.R;
import com.lanmetia.utilities.GetThis;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class MailScreensTest {
    private Application app;
    private GetThis gt;

    @Before
    public void setUp() throws Exception {
        Host.port();
        app = RuntimeEnvironment.getApplication();
        gt = new GetThis(app);
        // Both values go into the same GetThis settings the screens read, so every test starts
        // from a known mailer and from the address that reports and suggestions expect in their
        // "to" field.
        gt.saveThisString("suggestion_hash", Host.document().getString("suggestion_hash"));
        gt.saveThisString("developer_email", "developer@lanmetia.example");
    }

    private SendMail contactStation() {
        Intent intent = new Intent(app, SendMail.class).putExtra("station_id", 1)
                .putExtra("station_name", "Metro Jazz FM").putExtra("contact_email", "studio@metrojazz.example");
        // setup() takes the activity through create, start and resume, so its views are ready for
        // typing; the extras name the station whose contact address the test expects as the
        // recipient.
        return Robolectric.buildActivity(SendMail.class, intent).setup().get();
    }

    private PlayerReportActivity report() {
        // The returnmessage extra is the text reportReachesTheDeveloper expects on screen, and
        // station_subject supplies the subject that test expects as sender_subject without typing
        // one.
        Intent intent = new Intent(app, PlayerReportActivity.class).putExtra("station_id", 8)
                .putExtra("station_name", "Davao Talk").putExtra("station_subject", "STATION NOT WORKING")
                .putExtra("returnmessage", "You're Message Has Been Sent");
        return Robolectric.buildActivity(PlayerReportActivity.class, intent).setup().get();
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private static void fillMail(Activity screen, String name, String email, String subject, String phone, String message) {
        type(screen, R.id.sendmailName, name);
        type(screen, R.id.sendmailEmail, email);
        type(screen, R.id.sendmailSubject, subject);
        type(screen, R.id.sendmailPhone, phone);
        type(screen, R.id.sendmailMessage, message);
        screen.findViewById(R.id.sendmailSend).performClick();
        Host.idle();
    }

    private static JSONObject lastStored() throws Exception {
        List<String> lines = Files.readAllLines(Host.outbox().toPath(), StandardCharsets.UTF_8);
        // Each stored request is one JSON line, so the last line belongs to the latest send.
        return new JSONObject(lines.get(lines.size() - 1));
    }

    private static void waitForSent(Activity screen, int sentView) {
        // Sending finishes after the click returns, so the helper polls until the sent view turns
        // visible rather than checking at once.
        Host.waitFor("the sent view", () -> screen.findViewById(sentView).getVisibility() == View.VISIBLE);
    }

    private static String returned(Activity screen) {
        return ((TextView) screen.findViewById(R.id.returnMessage)).getText().toString();
    }

    @Test
    public void contactStationSendsTheMailToTheStation() throws Exception {
        SendMail screen = contactStation();
        fillMail(screen, "Ana", "ana@listener.example", "Request", "+63 917 123 4567", "Play more Miles Davis");
        waitForSent(screen, R.id.suggestionSentLayout);
        assertEquals("You're Message Has Been Sent", returned(screen));
        JSONObject stored = lastStored();
        assertEquals("user_sendmail", stored.getString("action"));
        assertEquals("studio@metrojazz.example", stored.getJSONObject("fields").getString("to"));
        assertEquals("Play more Miles Davis", stored.getJSONObject("fields").getString("shortmessage"));
    }

    @Test
    public void reportReachesTheDeveloper() throws Exception {
        PlayerReportActivity screen = report();
        type(screen, R.id.reportName, "Ben");
        type(screen, R.id.reportEmail, "ben@my-listener.example");
        type(screen, R.id.reportMessage, "No sound since morning");
        screen.findViewById(R.id.reportButtonSubmit).performClick();
        waitForSent(screen, R.id.successHolder);
        assertEquals("You're Message Has Been Sent", returned(screen));
        JSONObject fields = lastStored().getJSONObject("fields");
        assertEquals("report_station", lastStored().getString("action"));
        assertEquals("developer@lanmetia.example", fields.getString("to"));
        assertEquals("STATION NOT WORKING", fields.getString("sender_subject"));
        assertEquals("8", fields.getString("station_id"));
    }

    @Test
    public void suggestionReachesTheDeveloper() throws Exception {
        Suggestions screen = Robolectric.buildActivity(Suggestions.class).setup().get();
        fillMail(screen, "Cy", "cy@listener.example", "Idea", "", "Add a podcast section");
        waitForSent(screen, R.id.suggestionSentLayout);
        // The suggestion screen gets no returnmessage extra, so this text comes from the screen
        // itself.
        assertEquals("You're Suggestion Has Been Sent", returned(screen));
        assertEquals("suggestions", lastStored().getString("action"));
        assertEquals("developer@lanmetia.example", lastStored().getJSONObject("fields").getString("to"));
    }

    @Test
    public void mailerRefusalShowsItsMessage() throws Exception {
        MockWebServer mailer = new MockWebServer();
        // In Java the body holds two backslashes before the apostrophe, which JSON reduces to one,
        // so the message arrives as can\'t; the dialog is expected to show can't, so the screen
        // drops that backslash before showing it.
        mailer.enqueue(new MockResponse().setHeader("Content-Type", "application/json")
                .setBody("{\"response\":{\"status\":\"0\",\"message\":\"Mailbox can\\\\'t take more\"}}"));
        mailer.start();
        try {
            // The mock server's URL, ending in "action=", replaces the setUp value in
            // suggestion_hash as Base64, so this send goes to the mock server.
            gt.saveThisString("suggestion_hash", Base64.getEncoder().encodeToString(
                    mailer.url("/mailer?action=").toString().getBytes(StandardCharsets.UTF_8)));
            SendMail screen = contactStation();
            fillMail(screen, "Ana", "ana@listener.example", "Request", "", "Hello");
            // The wait also requires the title view, so it does not pass on a dialog that is
            // showing but not yet inflated.
            Host.waitFor("the error dialog", () -> Host.dialog() != null && Host.dialog().isShowing()
                    && Host.dialog().findViewById(R.id.titleDialog) != null);
            assertEquals("Error", ((TextView) Host.dialog().findViewById(R.id.titleDialog)).getText().toString());
            assertEquals("Mailbox can't take more", ((TextView) Host.dialog().findViewById(R.id.messageDialog)).getText().toString());
        } finally {
            mailer.shutdown();
        }
    }

    private static void assertRefused(Activity screen, String toast, int field) {
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // The toast text doubles as the failure message, so a failed focus check names the step
        // that broke.
        assertTrue(toast, screen.findViewById(field).hasFocus());
    }

    @Test
    public void mailFormsCheckTheirFieldsInOrder() {
        for (Activity screen : new Activity[]{contactStation(), Robolectric.buildActivity(Suggestions.class).setup().get()}) {
            // Each call leaves exactly one field wrong, so the toast and focus show which check
            // ran; the empty phone in the other calls shows an empty phone passes while "call me"
            // is refused. Both screens share the sendmail field ids, so one sequence covers them.
            fillMail(screen, "", "a@b.example", "S", "", "M");
            assertRefused(screen, "Name Required", R.id.sendmailName);
            fillMail(screen, "N", "", "S", "", "M");
            assertRefused(screen, "Email Required", R.id.sendmailEmail);
            fillMail(screen, "N", "not-an-email", "S", "", "M");
            assertRefused(screen, "Email Invalid", R.id.sendmailEmail);
            fillMail(screen, "N", "a@b.example", "", "", "M");
            assertRefused(screen, "Subject Required", R.id.sendmailSubject);
            fillMail(screen, "N", "a@b.example", "S", "call me", "M");
            assertRefused(screen, "Invalid Phone Number", R.id.sendmailPhone);
            fillMail(screen, "N", "a@b.example", "S", "", "");
            assertRefused(screen, "Message Required", R.id.sendmailMessage);
        }
    }

    @Test
    public void reportFormChecksNameMessageSubjectThenEmail() {
        PlayerReportActivity screen = report();
        // The subject comes prefilled from station_subject, so it is cleared to leave three fields
        // wrong; the email, never typed, is refused only after name, message and subject pass,
        // which shows the order of the checks.
        type(screen, R.id.reportSubject, "");
        screen.findViewById(R.id.reportButtonSubmit).performClick();
        assertRefused(screen, "Name is Required", R.id.reportName);
        type(screen, R.id.reportName, "Ben");
        screen.findViewById(R.id.reportButtonSubmit).performClick();
        assertRefused(screen, "Message is Required", R.id.reportMessage);
        type(screen, R.id.reportMessage, "Silent");
        screen.findViewById(R.id.reportButtonSubmit).performClick();
        assertRefused(screen, "Subject is Required", R.id.reportSubject);
        type(screen, R.id.reportSubject, "Other");
        screen.findViewById(R.id.reportButtonSubmit).performClick();
        assertRefused(screen, "Email must be valid", R.id.reportEmail);
    }
}
