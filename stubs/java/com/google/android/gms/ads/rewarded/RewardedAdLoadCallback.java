// Stand-in for the Google Mobile Ads SDK's RewardedAdLoadCallback (19.x): the outcome of RewardedAd.loadAd.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(LoadAdError error) {
    }
}
