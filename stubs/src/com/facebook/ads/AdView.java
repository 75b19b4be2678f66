/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which is not rebuilt here:
 * there is no ad server, so the banner stays empty.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /**
     * This is empty here, whereas the SDK's loadAd requests an ad.
     */
    public void loadAd() {
    }

    public void destroy() {
    }
}
