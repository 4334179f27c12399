/*
 * Support code shared by the tests and the launcher. It starts a local HTTP server process and
 * rewrites its data and a JSON document so their links point at the port in use. It also does what
 * the system would and Robolectric does not: binding the service, starting requested activities,
 * running the main looper, and clicking menu items and dialog rows by their text. port must be
 * called first in each JVM, since url, document and loadStations read the stub.port property or
 * the data copy it writes. Held is a separate in-process server whose responses wait until
 * released, for tests that need a request still pending.
 */
package com.lanmetia.radio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lanmetia.database.DatabaseManager;
import com.lanmetia.services.MainRadioService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

/**
 * The host's part for the tests and the launcher: the stand-in server, the main looper, and the
 * activities and service that Robolectric does not start by itself.
 */
public final class Host {
    /**
     * All generated files sit under this directory: the rewritten data copy, the outbox file and
     * the JSON document tree.
     */
    private static final File WORK = new File("target/stub-server");

    private Host() {
    }

    /**
     * Starts stubs/server.py once per JVM on a free port, serving a copy of stubs/data and a
     * Firestore document whose links name that port.
     */
    public static synchronized int port() throws Exception {
        // The port is kept in a system property, so later calls in the same JVM return it without
        // starting a second server.
        String known = System.getProperty("stub.port");
        if (known != null) {
            return Integer.parseInt(known);
        }
        File data = new File(WORK, "data");
        data.mkdirs();
        // Port 0 lets the script choose a free port; its first stdout line is parsed as that port,
        // and readLine blocks until the line arrives.
        Process server = new ProcessBuilder("python3", "stubs/server.py", "--port", "0", "--data", data.getPath(),
                "--outbox", outbox().getPath()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // The process is destroyed when the JVM exits, since nothing else stops it.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        int port = Integer.parseInt(new BufferedReader(new InputStreamReader(server.getInputStream())).readLine().trim());
        // Subdirectories are copied byte for byte, one level deep; top-level files are read as
        // UTF-8 text and written back with their host:8089 addresses rewritten to the real port.
        for (File f : new File("stubs/data").listFiles()) {
            if (f.isDirectory()) {
                new File(data, f.getName()).mkdirs();
                for (File logo : f.listFiles()) {
                    Files.copy(logo.toPath(), new File(new File(data, f.getName()), logo.getName()).toPath(),
                            java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            } else {
                write(new File(data, f.getName()), withPort(read(f), port));
            }
        }
        // The properties are set only after the copy is done, so a reader that sees stub.port also
        // finds the rewritten data; firestore.dir names the directory that writeDocument fills
        // next.
        System.setProperty("stub.port", String.valueOf(port));
        System.setProperty("firestore.dir", new File(WORK, "firestore").getPath());
        writeDocument(document());
        return port;
    }

    /**
     * A server on this machine that answers every request with one body, but only once released
     * (or after ten seconds): work that waits on it is still waiting when the test looks.
     */
    public static final class Held {
        private final HttpServer server;
        /**
         * Counted down once by release or stop; handlers wait on it for at most ten seconds, then
         * answer anyway.
         */
        private final CountDownLatch released = new CountDownLatch(1);
        /**
         * Requests answered so far, incremented just before each response is sent.
         */
        public final AtomicInteger answered = new AtomicInteger();

        public Held(byte[] body) throws Exception {
            server = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
            // A cached pool lets several held requests wait at the same time instead of queuing
            // behind the first.
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/", exchange -> {
                try {
                    // An interrupt still falls through to the response, with the interrupt flag
                    // set again.
                    released.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                answered.incrementAndGet();
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
        }

        public String url(String path) {
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
        }

        public void release() {
            released.countDown();
        }

        public void stop() {
            // Releasing first lets waiting handlers send their responses; stop(0) then closes the
            // server without a grace period.
            release();
            server.stop(0);
        }
    }

    public static File outbox() {
        return new File(WORK, "outbox.jsonl");
    }

    /** The stand-in's Firestore document with its links on the test server's port. */
    public static JSONObject document() throws Exception {
        // Needs port() to have run, or parseInt fails on the missing property.
        int port = Integer.parseInt(System.getProperty("stub.port"));
        JSONObject doc = new JSONObject(withPort(read(new File("stubs/firestore/radiolist/YOUR_DATABASE_KEY.json")), port));
        // suggestion_hash holds Base64 text, so the plain replace above never sees its addresses;
        // it is decoded, rewritten to the current port and encoded again.
        String mailer = new String(Base64.getDecoder().decode(doc.getString("suggestion_hash")), StandardCharsets.UTF_8);
        return doc.put("suggestion_hash", Base64.getEncoder().encodeToString(withPort(mailer, port).getBytes(StandardCharsets.UTF_8)));
    }

    public static void writeDocument(JSONObject doc) throws Exception {
        File file = new File(WORK, "firestore/radiolist/YOUR_DATABASE_KEY.json");
        file.getParentFile().mkdirs();
        write(file, doc.toString());
    }

    public static String url(String path) {
        return "http://127.0.0.1:" + System.getProperty("stub.port") + "/" + path;
    }

    private static String withPort(String text, int port) {
        // Both the numeric loopback form and the localhost form are rewritten; any other host or
        // port is left as it is.
        return text.replace("127.0.0.1:8089", "127.0.0.1:" + port).replace("localhost:8089", "localhost:" + port);
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    static void write(File f, String text) throws Exception {
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public static void idle() {
        // Runs the tasks now due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; work on other threads gets its time. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Fails after 20 seconds with an assertion naming what was awaited; between checks it
        // sleeps 20 ms so background threads can post their results, then idles again.
        long deadline = System.currentTimeMillis() + 20000;
        idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** Creates MainRadioService and hands its binder to every bindService, as the system would. */
    public static MainRadioService service() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created but not started; only its onBind binder is registered, so every
        // bindService for this component receives this same instance.
        MainRadioService service = Robolectric.buildService(MainRadioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainRadioService.class),
                service.onBind(new Intent(app, MainRadioService.class)));
        return service;
    }

    /** Starts the activity the app last asked for, as the system would, or returns null. */
    public static Activity startNext() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Returns null when nothing was started or the intent names no component, such as a
        // chooser or dial intent.
        if (next == null || next.getComponent() == null) {
            return null;
        }
        try {
            // An unknown class name also returns null instead of failing the test.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Fills STATIONS from the stand-in data, as the splash does after a download. */
    public static void loadStations() throws Exception {
        // Deletes all stations first, then puts every field of each JSON row into ContentValues as
        // a string under its own name, so each call replaces the whole table.
        JSONArray rows = new JSONObject(read(new File(WORK, "data/data.json"))).getJSONArray("data");
        DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
        db.open();
        db.deleteAllStations();
        for (int i = 0; i < rows.length(); i++) {
            ContentValues cv = new ContentValues();
            JSONObject row = rows.getJSONObject(i);
            for (int p = 0; p < row.names().length(); p++) {
                cv.put(row.names().getString(p), row.getString(row.names().getString(p)));
            }
            db.insertRadioInStations(cv);
        }
        db.close();
    }

    public static boolean isFavorite(int id) {
        // Opens a connection for this one check and closes it before returning.
        DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
        db.open();
        boolean favorite = db.isFavorite(id);
        db.close();
        return favorite;
    }

    /** The visible text of a view tree, one line per shown TextView. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Hidden subtrees are skipped entirely, and empty text views add no line.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Picks the options-menu entry with this title, as a user would. */
    public static void choose(Activity activity, String title) {
        // The options menu is built into a fresh RoboMenu and the matching item is passed straight
        // to onOptionsItemSelected, so no menu UI is shown; a missing title fails with an
        // AssertionError.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                activity.onOptionsItemSelected(menu.getItem(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Taps a row of a station grid. */
    public static void tap(GridView grid, int position) {
        // The row view is built from the adapter, and the position is passed as the item id as
        // well.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the shown view of the latest dialog whose text is exactly this. */
    public static void clickInDialog(String text) {
        View found = find(dialog().getWindow().getDecorView(), text);
        // On a miss, the failure message lists every shown text in the dialog.
        assertTrue("no \"" + text + "\" in " + texts(dialog().getWindow().getDecorView()), found != null);
        found.performClick();
        idle();
    }

    private static View find(View view, String text) {
        // Depth-first and first match wins; the match must be exact, so a label that differs in
        // case or spacing is not found.
        if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }
}
