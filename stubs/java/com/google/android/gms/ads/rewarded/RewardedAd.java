/* Stand-in for the Mobile Ads SDK's rewarded ad (an ad service, not rebuilt): no ad is served, so
 * every load fails. */
package com.google.android.gms.ads.rewarded;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FailedLoad;

public class RewardedAd {
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        FailedLoad.report(callback::onAdFailedToLoad);
    }
}
