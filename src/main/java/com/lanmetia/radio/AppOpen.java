package com.lanmetia.radio;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.lanmetia.utilities.GetAppType;
import com.lanmetia.utilities.GetThis;

/**
 * The application. The splash asks it to show an app-open ad before the main screen: only the
 * free edition without "removeads" and with "show_appopen" on loads one, and the listener runs
 * when the ad closes or fails, or at once when there is none to show.
 */
public class AppOpen extends Application {

    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    public void showAdIfAvailable(final Activity activity, final OnShowAdCompleteListener listener) {
        GetThis gt = new GetThis(this);
        if (!new GetAppType(this).isFree() || gt.getThisBoolean("removeads", false) || !gt.getThisBoolean("show_appopen", false)) {
            listener.onShowAdComplete();
            return;
        }
        AppOpenAd.load(this, gt.getThisString("appopen_dark", new _Config().appopen_dark), new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd appOpenAd) {
                        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                listener.onShowAdComplete();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                listener.onShowAdComplete();
                            }
                        });
                        appOpenAd.show(activity);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        listener.onShowAdComplete();
                    }
                });
    }
}
