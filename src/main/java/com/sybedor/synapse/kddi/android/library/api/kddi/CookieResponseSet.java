/*
 * Mutable pair of a UUID string and an expiry value. Only code in its own package can construct
 * it, but any caller may change either field afterwards.
 */
package com.sybedor.synapse.kddi.android.library.api.kddi;

public class CookieResponseSet {
    private String mSynapseUuid = "";
    private long mExpires;

    CookieResponseSet(String synapseUuid, long expires) {
        mSynapseUuid = synapseUuid;
        mExpires = expires;
    }

    public String getSynapseUuid() {
        return mSynapseUuid;
    }

    public long getExpires() {
        return mExpires;
    }

    public void setSynapseUuid(String synapseUuid) {
        mSynapseUuid = synapseUuid;
    }

    public void setExpires(long expires) {
        mExpires = expires;
    }
}
