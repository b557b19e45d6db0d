// Stand-in for the Google Mobile Ads SDK's RewardItem (19.x): the reward a watched ad grants.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();
}
