/*
 * Wraps Google Mobile Ads for one Context: it can initialise the SDK, place a banner in a given
 * LinearLayout, and start interstitial and rewarded loads. The banner AdView and its container are
 * kept in fields so later calls can pause, resume, destroy, remove or measure it. removeView,
 * getHeight and getWidth read the container, so InitializeBanner must run first. Interstitial and
 * rewarded results land in fields from the load callbacks, and the listener passed in hears each
 * outcome.
 */
package com.lanmetia.utilities;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

import com.lanmetia.radio._Config;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdsLoader {
    private static String TAG = "AdsLoader";

    /**
     * These fields are shared state: InitializeBanner sets adsBanner and admobAds, and the load
     * callbacks set interstitial and mRewardedVideoAd.
     */
    Context context;
    GetThis gt;
    LinearLayout adsBanner;
    AdView admobAds;
    InterstitialAd interstitial;
    RewardedAd mRewardedVideoAd;

    public AdsLoader(Context ctx) {
        this.context = ctx;
        gt = new GetThis(ctx);
    }

    public void InitializeAdmobLogging() {
        // The SDK is initialised only when _Config returns a non-empty AdMob ID; the completion
        // callback only logs.
        if (!"".equals(new _Config().getADMOB_ID())) {
            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    Log.d("ADS", "MobileAds.initialize() - OK");
                }
            });
        }
        Log.d(TAG, "InitializeAdmobLogging");
    }

    public void InitializeBanner(final LinearLayout bannerView, String bannerID, int adSizeINT) {
        // adSizeINT picks the size: 0 BANNER, 1 LARGE_BANNER, 2 MEDIUM_RECTANGLE, 3 FULL_BANNER, 4
        // LEADERBOARD, 5 SMART_BANNER. Any other value keeps the SMART_BANNER default and logs
        // nothing.
        AdSize adsize = AdSize.SMART_BANNER;
        switch (adSizeINT) {
            case 0:
                adsize = AdSize.BANNER;
                new Logger().log(TAG, "Ads Size: BANNER 320X50");
                break;
            case 1:
                adsize = AdSize.LARGE_BANNER;
                new Logger().log(TAG, "Ads Size: LARGE_BANNER 320X100");
                break;
            case 2:
                adsize = AdSize.MEDIUM_RECTANGLE;
                new Logger().log(TAG, "Ads Size: MEDIUM_RECTANGLE 300X250");
                break;
            case 3:
                adsize = AdSize.FULL_BANNER;
                new Logger().log(TAG, "Ads Size: FULL_BANNER 468X60");
                break;
            case 4:
                adsize = AdSize.LEADERBOARD;
                new Logger().log(TAG, "Ads Size: LEADERBOARD 728X90");
                break;
            case 5:
                adsize = AdSize.SMART_BANNER;
                new Logger().log(TAG, "Ads Size: SMART_BANNER");
                break;
        }

        // Each call builds a new AdView and replaces admobAds, so the resume, pause and destroy
        // methods act only on the newest banner; the one it replaces is destroyed first.
        if (admobAds != null) {
            admobAds.destroy();
        }
        admobAds = new AdView(context);
        admobAds.setAdUnitId(bannerID);
        admobAds.setAdSize(adsize);

        AdRequest adRequest = new AdRequest.Builder().build();
        // The load is requested when either the size or the unit ID is set. Both were assigned
        // just above, and the view is added to bannerView only afterwards.
        if (admobAds.getAdSize() != null || admobAds.getAdUnitId() != null) {
            admobAds.loadAd(adRequest);
            Log.d(TAG, "getAdSize:" + admobAds.getAdSize());
            Log.d(TAG, "getAdUnitId:" + admobAds.getAdUnitId());
        }

        // Earlier children of bannerView are removed so the container holds only this banner. The
        // container is then kept for removeView and the size getters.
        bannerView.removeAllViews();
        bannerView.addView(admobAds);
        adsBanner = bannerView;

        Log.d(TAG, "InitializeBanner");
    }

    /**
     * adListener gets onAdLoaded() or onAdFailedToLoad(error) from the load callback, and each
     * newly loaded ad gets its own full-screen callback.
     */
    public InterstitialAd InitializeInterstitial(String INTERSTITIALID, AdListener adListener) {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading is asynchronous: the callbacks set or clear interstitial when the result
        // arrives, after this method has already returned, so the returned ad is the one an
        // earlier call loaded. adListener hears the outcome of this load.
        InterstitialAd.load(context, INTERSTITIALID, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Clearing the field on failure makes later calls return null rather than an older
                // ad.
                interstitial = null;
                adListener.onAdFailedToLoad(loadAdError);
                Log.d("ADS", "initInterestial() - Failed to load ads");
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                interstitial = interstitialAd;
                adListener.onAdLoaded();
                // These full-screen callbacks only log, except that a failure to show clears
                // interstitial so later calls do not return it.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        // Called when a click is recorded for an ad.
                        Log.d("ADS", "initInterestial() - onAdClicked");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        Log.d("ADS", "initInterestial() - onAdDismissedFullScreenContent");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when ad fails to show.
                        interstitial = null;
                        Log.d("ADS", "initInterestial() - onAdFailedToShowFullScreenContent");
                    }

                    @Override
                    public void onAdImpression() {
                        // Called when an impression is recorded for an ad.
                        Log.d("ADS", "initInterestial() - onAdImpression");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when ad is shown.
                        Log.d("ADS", "initInterestial() - onAdShowedFullScreenContent");
                    }
                });
            }
        });

        return interstitial;
    }

    public RewardedAd InitializeRewardedVideo(String REWARDEDVIDEOID, RewardedAdLoadCallback adListener) {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad unit ID comes from the stored "videoadsid" value. The load finishes after this
        // method returns, so the returned ad is the one an earlier call loaded; adListener gets
        // this load's ad or error.
        RewardedAd.load(context, gt.getThisString("videoadsid", ""), adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                mRewardedVideoAd = rewardedAd;
                adListener.onAdLoaded(rewardedAd);
                Log.d("ADS", "initializeRewardedVideoAds() - onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mRewardedVideoAd = null;
                adListener.onAdFailedToLoad(loadAdError);
                Log.d("ADS", "initializeRewardedVideoAds() - onAdFailedToLoad");
            }
        });
        Log.d(TAG, "InitializeRewardedVideo");

        return mRewardedVideoAd;
    }

    /**
     * Returns the newest banner AdView, or null before InitializeBanner has run.
     */
    public AdView getAdmobAds() {
        return admobAds;
    }

    public void removeView(){
        // Needs InitializeBanner first, since adsBanner is null until then.
        adsBanner.removeView(admobAds);
    }

    /**
     * ResumeAds, PauseAds and DestroyAds forward lifecycle calls to the current banner and do
     * nothing when there is none.
     */
    public void ResumeAds() {
        if (admobAds != null) {
            admobAds.resume();
        }
    }

    public void PauseAds() {
        if (admobAds != null) {
            admobAds.pause();
        }
    }

    public void DestroyAds() {
        if (admobAds != null) {
            admobAds.destroy();
        }
    }


    /**
     * Gives the content height of the banner container. For example, a 150 px layout with 10 px
     * top and 20 px bottom padding gives 120. Like getWidth, it needs InitializeBanner first;
     * before layout the view's height is 0, so the result can be zero or negative.
     */
    public int getHeight() {
        return (adsBanner.getHeight() - adsBanner.getPaddingTop() - adsBanner.getPaddingBottom());
    }

    public int getWidth() {
        return (adsBanner.getWidth() - adsBanner.getPaddingLeft() - adsBanner.getPaddingRight());
    }
}
