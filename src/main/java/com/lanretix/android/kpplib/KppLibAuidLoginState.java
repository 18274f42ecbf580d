/*
 * Login states that KppLibClient maps from the caller's status strings.
 */
package com.lanretix.android.kpplib;

enum KppLibAuidLoginState {
	STATE_UNKNOWN,
	STATE_LOGOUT,
	STATE_LOGOUT_UNNOTIFY,
	STATE_LOGIN,
	STATE_LOGIN_UNNOTIFY,
}
