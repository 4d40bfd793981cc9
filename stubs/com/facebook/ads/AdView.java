// Stand-in for the ad SDK: ads are not served here. A banner view that never gets an ad, so it
// takes no room: loadAd reports onError.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {
    static final AdError NO_FILL = new AdError(1001, "No fill");
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        setVisibility(GONE);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onError(this, NO_FILL);
        }
    }

    public void destroy() {
        listener = null;
    }
}
