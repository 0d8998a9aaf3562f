// Stand-in for the reader SDK's interstitial ad service interface (no ad service is registered here).
package com.valtalia.enews.interstitial;

public interface InterstitialService {
    /** Comma-separated page positions after which an interstitial page is shown. */
    String getInterstitialString();
}
