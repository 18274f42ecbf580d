/*
 * Points the provisioning client at its server, read from kppServerSetting.json in debug mode or
 * else from these defaults. The debug and production defaults differ only in host.
 */
package com.lanretix.android.kpplib;

class KppLibHttpSettingForKpp extends KppLibHttpSetting {

	KppLibHttpSettingForKpp() {
		super("kppServerSetting.json");
	}

	@Override
	void setDefaultValues() {

		if (KppLibConstants.USE_DEBUG_KPP_SERVER) {
			mServerProtocol = "https";
			mServerHost = "provisioning-test.example";
			mServerPort = 9133;
			mServerFile = "/provi/dt";
		} else {
            mServerProtocol = "https";
            mServerHost = "provisioning.example";
            mServerPort = 9133;
            mServerFile = "/provi/dt";
		}
	}

}
