// Stand-in for Google Mobile Ads' AdSize (ad service, not rebuilt): the banner size the app asks for.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
