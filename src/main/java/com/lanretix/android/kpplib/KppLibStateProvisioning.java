/*
 * Handles library calls while a provisioning request is in flight, and reacts to that request's
 * HTTP result. getHttpListener builds the request's callback. On success it moves to PROVISIONED
 * and notifies the app. On retryable failures it hands off to retry, and on other server errors it
 * moves to UNPROVISIONED and reports the server code. retry waits, checks the state again and
 * re-runs provisioning until the counter kept in the parameter reaches RETRY_MAX.
 */
package com.lanretix.android.kpplib;

class KppLibStateProvisioning extends KppLibStateBase {
	private static final String TAG = "KppLibStateProvisioning";
	/**
	 * Compared with the parameter's retry counter before it is incremented; a counter starting at
	 * 0 allows two retries, so three requests in all.
	 */
	private static final int RETRY_MAX = 2;

	KppLibStateProvisioning(KppLibStateManager mgr) {
		super(mgr);
	}

	@Override
	KppLibState getState() {
		return KppLibState.PROVISIONING;
	}

	@Override
	KppLibResponse isKppSettingValid(KppLibIfParam param) {
		KppLibResponse result = new KppLibResponse(getState());

		switch (param.getAuIdLoginState()) {
		case STATE_LOGOUT:
		case STATE_LOGOUT_UNNOTIFY:
		case STATE_LOGIN_UNNOTIFY:
			result.setResponseCode(KppLibResponseCode.NECESSARY_REGISTER);
			break;
		case STATE_LOGIN:
			result.setResponseCode(KppLibResponseCode.UNNECESSARY_REGISTER);
			break;
		default:
			KppLibLog.e(TAG, "isKppSettingValid> unknown login state.");
			result.setResponseCode(KppLibResponseCode.FAILED_INVALID_PARAM);
			break;
		}

		return result;
	}

	@Override
	KppLibResponse registerForKpp(KppLibIfParam param) {
		KppLibResponse result = new KppLibResponse(getState());

		switch (param.getAuIdLoginState()) {
		case STATE_LOGOUT:
		case STATE_LOGOUT_UNNOTIFY:
		case STATE_LOGIN_UNNOTIFY:
			execDeProvisioning(param);
			result.setResponseCode(KppLibResponseCode.SUCCESS);
			break;
		case STATE_LOGIN:
			KppLibLog.e(TAG, "registerForKpp> call at bad state.");
			result.setResponseCode(KppLibResponseCode.FAILED_INVALID_STATE);
			break;
		default:
			KppLibLog.e(TAG, "registerForKpp> unknown login state.");
			result.setResponseCode(KppLibResponseCode.FAILED_INVALID_PARAM);
			break;
		}

		return result;
	}

	@Override
	KppLibResponse registerAuidForKpp(KppLibIfParam param) {
		KppLibResponse result = new KppLibResponse(getState());

		switch (param.getAuIdLoginState()) {
		case STATE_LOGOUT:
		case STATE_LOGOUT_UNNOTIFY:
		case STATE_LOGIN_UNNOTIFY:
		case STATE_LOGIN:
			KppLibLog.e(TAG, "registerAuidForKpp> call at bad state.");
			result.setResponseCode(KppLibResponseCode.FAILED_INVALID_STATE);
			break;
		default:
			KppLibLog.e(TAG, "registerAuidForKpp> unknown login state.");
			result.setResponseCode(KppLibResponseCode.FAILED_INVALID_PARAM);
			break;
		}

		return result;
	}

	@Override
	KppLibHttpConnectionListener getHttpListener(final KppLibIfParam param) {

		KppLibHttpConnectionListener listener = new KppLibHttpConnectionListener() {
			@Override
			public void Completed(KppLibHttpResponse obj) {
				// レスポンスをダンプ
				dumpResponse(obj);
				KppLibLog.d(TAG, createCompletedLogMessage((KppLibHttpResponseFromKpp) obj));

				// プロビジョニング中か？
				if (getLibState() != KppLibState.PROVISIONING) {
					// The state may have left PROVISIONING while the request was out; the late
					// result is then dropped with no callback to the app.
					KppLibLog.w(TAG, "invalid state.");
					return;
				}

				// 通信に失敗？
				if (!obj.isSuccess()) {
					// Transport failures map to CODE_CONNECTION_FAILED; otherwise the HTTP status
					// becomes the error code, so a 503 reply passes 503 to retry.
					int error = 0;
					if (obj.isSystemError()) {
						error = KppLibConstants.CODE_CONNECTION_FAILED;
					} else {
						error = obj.getHttpResponseCode();
					}

					// リトライ
					retry(param, error);
					return;
				}

				KppLibHttpResponseFromKpp responseFromKpp = (KppLibHttpResponseFromKpp) obj;
				KppLibHttpResponseFromKpp.KppServerResponse kppServerResponse = responseFromKpp
						.getKppServerResponse();

				// サーバーレスポンス不正？
				if (kppServerResponse == null || !kppServerResponse.isValid()) {
					KppLibLog.e(TAG, "server response is invalid");
					retry(param, KppLibConstants.CODE_SERVER_RESPONSE_ERROR);
					return;
				}

				// provi成功？
				if (kppServerResponse.isSuccess()) {
					// The state is switched before the app is notified, and the server's own code
					// is passed on to the app.
					changeStateToProvisioned(param);
					// 自アプリへ通知
					execCallbackDidRegisterForKpp(param,
							kppServerResponse.getCode());
					return;
				}

				KppLibLog.e(TAG, "error msg["
						+ kppServerResponse.getMessage() + "]");

				// 収束化？
				if (kppServerResponse.isConvergence(getState())) {
					// Only convergence and CocoaAccessError server errors are retried; each passes
					// the server's code so retry can recognise a convergence code.
					KppLibLog.e(TAG, "Convergence occurred.");
					retry(param, kppServerResponse.getCode());
					return;
				}

				// CocoaAccessError？
				if (kppServerResponse.isCocoaAccessError(getState())) {
					KppLibLog.e(TAG, "CocoaAccessError occurred.");
					retry(param, kppServerResponse.getCode());
					return;
				}

				// 　上記以外はリトライしない
				// 未プロビジョン状態へ遷移
				changeState(KppLibState.UNPROVISIONED, param);
				// 自アプリへ通知
				execCallbackDidFailToRegisterForKppWithError(
						kppServerResponse.getCode(), param);
			}
		};

		return listener;
	}

	/**
	 * Either ends provisioning with a failure callback or waits and re-runs it with the same
	 * parameter object, whose counter carries the attempt count between runs.
	 */
	private void retry(KppLibIfParam param, int errorCode) {
		// 収束化系ならリトライ停止時間を現在の時間にセット
		if (isConvergence(errorCode)) {
			// The retry time is stamped before the limit check, so a convergence error records it
			// even on the attempt that gives up.
			setRetryTime(System.currentTimeMillis());
		}

		// リトライ回数上限を越えたらリトライ失敗としてアプリに通知
		if (param.getRetryCounter() >= RETRY_MAX) {
			changeState(KppLibState.UNPROVISIONED, param);
			execCallbackDidFailToRegisterForKppWithError(errorCode, param);
			return;
		}

		// リトライ前に待ち受け
		KppLibLog.d(TAG, "retry provisioning waiting...");
		waitForMilliSec(param.getRetryWaitTime());
		KppLibLog.d(TAG, "retry provisioning wait expired.");

		// プロビジョニング中か？
		if (getLibState() != KppLibState.PROVISIONING) {
			// The state is checked again after the wait; if it changed meanwhile, the retry stops
			// without any failure callback.
			KppLibLog.w(TAG, "invalid state.");
			return;
		}

		// プロビジョニング実行
		param.incrementRetryCounter();
		KppLibLog.w(TAG, "retry provisioning count["
				+ param.getRetryCounter() + "]");
		execProvisioning(param);
	}
}
