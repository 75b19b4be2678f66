/*
 * Stand-in for the AdMob SDK (com.google.android.gms.ads), which is not rebuilt here: there is no
 * ad server, so initialising does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
