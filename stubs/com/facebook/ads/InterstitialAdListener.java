// Stand-in for the ad SDK: ads are not served here. Callbacks of an interstitial; e() when it closes.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void d(Ad ad);

    void e(Ad ad);
}
