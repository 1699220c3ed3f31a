// Stand-in for AppLovin MAX's AppLovinSdkConfiguration (ad service, not rebuilt): the app only
// receives it.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
