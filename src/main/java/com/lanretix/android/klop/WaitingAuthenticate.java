/*
 * Holds the parameters of one pending client authentication request together with the listener to
 * notify; the constructor sets every field.
 */
package com.lanretix.android.klop;

class WaitingAuthenticate {

	String mPackageName = "";
	int mAgreement = 0;
	String mLibVersion = "";
	int mPoiCategory = 0;
	ClientAuthenticationListener mAuthListener;
	String mAuidToken = "";
	
	WaitingAuthenticate(String packageName, int agreement, String libVersion,
			int poiCategory, ClientAuthenticationListener listener, String auidToken) {
		mPackageName = packageName;
		mAgreement = agreement;
		mLibVersion = libVersion;
		mPoiCategory = poiCategory;
		mAuthListener = listener;
		mAuidToken = auidToken;
	}
}
