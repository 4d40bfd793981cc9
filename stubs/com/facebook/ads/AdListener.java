// Stand-in for the ad SDK: ads are not served here. Callbacks of a banner.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    void a(Ad ad);

    void b(Ad ad);

    void c(Ad ad);
}
