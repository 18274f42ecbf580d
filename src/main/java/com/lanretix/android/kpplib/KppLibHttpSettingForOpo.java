/*
 * Same pattern for the report server, using opoServerSetting.json. It also switches on
 * USE_DEBUG_KPP_SERVER, and only the host differs between the two branches.
 */
package com.lanretix.android.kpplib;

class KppLibHttpSettingForOpo extends KppLibHttpSetting {

	KppLibHttpSettingForOpo() {
		super("opoServerSetting.json");
	}

	@Override
	void setDefaultValues() {

		if (KppLibConstants.USE_DEBUG_KPP_SERVER) {
			mServerProtocol = "https";
			mServerHost = "report-test.example";
			mServerPort = 443;
			mServerFile = "/pushResultReport";
		} else {
			mServerProtocol = "https";
			mServerHost = "report.example";
			mServerPort = 443;
			mServerFile = "/pushResultReport";
		}
	}

}
