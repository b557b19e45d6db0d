// Stand-in for the Google Mobile Ads SDK's RewardedAd (19.x): loads at once; showing it opens, grants a reward of 1
// and closes (there is no ad to watch). Each load serves one show.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        main.post(() -> {
            loaded = true;
            callback.onRewardedAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        if (!loaded) {
            main.post(() -> callback.onRewardedAdFailedToShow(new AdError(4, "The ad is not ready.", "com.google.android.gms.ads")));
            return;
        }
        loaded = false;
        main.post(() -> {
            callback.onRewardedAdOpened();
            callback.onUserEarnedReward(() -> 1);
            callback.onRewardedAdClosed();
        });
    }
}
