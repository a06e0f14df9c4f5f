/*
 * Stand-in for Google Mobile Ads' RewardItem (the ads SDK is not served here).
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {

    String getType();

    int getAmount();
}
