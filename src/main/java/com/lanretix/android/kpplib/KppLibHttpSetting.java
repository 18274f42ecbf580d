/*
 * Supplies the protocol, host, port and path of one server endpoint. In debug mode the constructor
 * first tries a JSON settings file in external storage. Otherwise, or when that attempt fails, it
 * uses the values each subclass sets in setDefaultValues.
 */
package com.lanretix.android.kpplib;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

abstract class KppLibHttpSetting {

	String mServerProtocol;
	String mServerHost;
	int mServerPort;
	String mServerFile;

	/**
	 * setDefaultValues runs from this constructor before subclass field initialisers, so overrides
	 * must only assign these four fields. If reading or parsing fails partway, the defaults
	 * overwrite any fields already loaded.
	 */
	KppLibHttpSetting(String settingFileName) {
		if (KppLibConstants.DEBUG_MODE) {
			try {
				loadSettings(settingFileName);
				return;
			} catch (JSONException | IOException e) {
			}
		}

		setDefaultValues();
	}

	abstract void setDefaultValues();

	private void loadSettings(String settingFileName) throws JSONException,
			IOException {

		File file = new File(Environment.getExternalStorageDirectory()
				.getPath(), settingFileName);

		// A missing file is not an error: the defaults are applied here, and the constructor then
		// returns without applying them a second time.
		if (!file.exists()) {
			setDefaultValues();
			return;
		}

		InputStream is = null;
		StringBuilder sb = new StringBuilder();
		BufferedReader bufReader = null;

		try {
			is = new FileInputStream(file);
			bufReader = new BufferedReader(new InputStreamReader(is));

			String line = null;
			// Lines are joined with no separator, which JSON parsing tolerates outside string
			// values.
			while ((line = bufReader.readLine()) != null) {
				sb.append(line);
			}
		} catch (FileNotFoundException e) {
			throw new IOException();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (IOException e) {
				}
			}
		}

		// All four keys are required. A missing key throws JSONException, and the constructor then
		// falls back to the defaults.
		final JSONObject jsonobj = new JSONObject(sb.toString());
		mServerProtocol = jsonobj.getString("serverProtocol");
		mServerHost = jsonobj.getString("serverHost");
		mServerPort = jsonobj.getInt("serverPort");
		mServerFile = jsonobj.getString("serverFile");
	}

	final String getServerProtocol() {
		return mServerProtocol;
	}

	final String getServerHost() {
		return mServerHost;
	}

	final int getServerPort() {
		return mServerPort;
	}

	final String getServerFile() {
		return mServerFile;
	}

}
