// Stand-in for Google Mobile Ads' InitializationStatus (ad service, not rebuilt): the app only
// receives it.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
