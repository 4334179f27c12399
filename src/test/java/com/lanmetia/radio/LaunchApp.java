/*
 * Runs the app from SplashActivity to MainActivity against the server script on its default port,
 * printing the visible text of each screen and dialog. A loop of up to 60 seconds idles the main
 * looper and prints each newly shown dialog. It clicks toc_accept in the dialog that holds
 * toc_content, and follows each activity the app asks to start through Host.startNext.
 */
package com.lanmetia.radio;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The start command (see README): the stand-in server on its default port, then the app from
 * SplashActivity through the first run to the main screen, printing what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void run() throws Exception {
        Process server = new ProcessBuilder("python3", "stubs/server.py").redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try {
            System.out.println("stand-in server on port " + new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());
            Host.service();
            Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Dialog shown = null;
            long deadline = System.currentTimeMillis() + 60000;
            // The loop ends at the first MainActivity or at the deadline; a timeout does not fail
            // the run, and the last screen reached is printed either way.
            while (!(screen instanceof MainActivity) && System.currentTimeMillis() < deadline) {
                Thread.sleep(50);
                Host.idle();
                // A dialog is printed only once, compared by identity with the last one seen.
                if (Host.dialog() != null && Host.dialog().isShowing() && Host.dialog() != shown) {
                    shown = Host.dialog();
                    print("dialog", Host.texts(shown.getWindow().getDecorView()));
                    if (shown.findViewById(R.id.toc_content) != null) {
                        Host.clickInDialog(screen.getString(R.string.toc_accept));
                    }
                }
                Activity next = Host.startNext();
                if (next != null) {
                    print(screen.getClass().getSimpleName(), Host.texts(screen.getWindow().getDecorView()));
                    screen = next;
                }
            }
            Host.idle();
            print(screen.getClass().getSimpleName(), Host.texts(screen.getWindow().getDecorView()));
        } finally {
            // The server is destroyed even if a step throws.
            server.destroy();
        }
    }

    private static void print(String screen, java.util.List<String> texts) {
        System.out.println("== " + screen);
        for (String text : texts) {
            System.out.println("   " + text);
        }
    }
}
