/* Stand-in for the AnyThink ad SDK's ATAdInfo: which network and ad source served an ad. */
package com.anythink.core.api;

public class ATAdInfo {

    private final int networkFirmId;
    private final String adsourceId;

    /** Made by the ad stand-ins. */
    public ATAdInfo(int networkFirmId, String adsourceId) {
        this.networkFirmId = networkFirmId;
        this.adsourceId = adsourceId;
    }

    public int getNetworkFirmId() {
        return networkFirmId;
    }

    public String getAdsourceId() {
        return adsourceId;
    }
}
