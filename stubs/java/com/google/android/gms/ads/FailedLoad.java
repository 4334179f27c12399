/* Part of the Mobile Ads SDK stand-in (an ad service, not rebuilt): reports a failed load on the
 * main thread, where the real SDK calls back. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class FailedLoad {
    public static void report(Consumer<LoadAdError> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.accept(LoadAdError.noFill()));
    }
}
