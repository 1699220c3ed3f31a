// Stand-in for AppLovin MAX's MaxAd (ad service, not rebuilt): the app only receives it.
package com.applovin.mediation;

public interface MaxAd {
}
