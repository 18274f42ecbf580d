// Stand-in for com.socdm.d.adgeneration.ADGListener (AdGeneration ad SDK, not served here).
package com.socdm.d.adgeneration;

public abstract class ADGListener {
    public void onReceiveAd() {
    }

    public void onReceiveAd(Object nativeAd) {
    }

    public void onFailedToReceiveAd(ADGConsts.ADGErrorCode code) {
    }

    public void onClickAd() {
    }
}
