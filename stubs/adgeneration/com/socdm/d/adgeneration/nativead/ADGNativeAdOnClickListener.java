// Stand-in for com.socdm.d.adgeneration.nativead.ADGNativeAdOnClickListener (AdGeneration ad SDK, not
// served here).
package com.socdm.d.adgeneration.nativead;

public abstract class ADGNativeAdOnClickListener {
    public void onClickAd() {
    }
}
