// Stand-in for the Mobile Ads SDK's reward description.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {

    String getType();

    int getAmount();
}
