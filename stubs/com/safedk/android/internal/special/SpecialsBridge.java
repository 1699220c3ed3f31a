// Stand-in for SafeDK's SpecialsBridge (com.safedk.android.internal.special), part of an
// ad-monitoring SDK that is not rebuilt here: the wrapped call is passed straight on.
package com.safedk.android.internal.special;

import android.app.Activity;

import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;

public class SpecialsBridge {
    public static void interstitialAdShow(AdManagerInterstitialAd ad, Activity activity) {
        ad.show(activity);
    }
}
