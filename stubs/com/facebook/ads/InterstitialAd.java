// Stand-in for the ad SDK: ads are not served here. A full-screen ad that is never loaded:
// a() (load) reports onError, b() destroys it, c() (is loaded) is false, d() shows nothing.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void a() {
        if (listener != null) {
            listener.onError(this, AdView.NO_FILL);
        }
    }

    public void b() {
        listener = null;
    }

    public boolean c() {
        return false;
    }

    public void d() {
    }
}
