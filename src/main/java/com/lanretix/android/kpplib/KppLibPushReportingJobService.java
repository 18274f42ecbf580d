/*
 * Runs a scheduled job that rebuilds a push result from the JSON text in the "args" extra, sends
 * it synchronously to the reporting endpoint, and records the outcome in shared preferences. When
 * the server response is present, valid and successful, all stored pending reports are cleared.
 * Otherwise a fresh push-result JSON is taken from the request object and appended to the pending
 * list for a later send. Every return gives RESULT_SUCCESS, so the dispatcher is never asked to
 * reschedule; retrying rests on the pending reports kept in preferences.
 */
package com.lanretix.android.kpplib;

import android.os.Bundle;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.SimpleJobService;

import org.json.JSONObject;

/**
 * JobService.
 */
public class KppLibPushReportingJobService extends SimpleJobService {
    private static final String TAG = "KppLibPushReportingJobService";

    @Override
    public int onRunJob(JobParameters job) {
        KppLibLog.d(TAG, "onRunJob: " + job.getTag());

        // Missing extras or a missing "args" string end the job as finished, with nothing sent and
        // nothing stored.
        Bundle bundle = job.getExtras();
        if (bundle == null) {
            KppLibLog.d(TAG, "bundle is null.");
            return JobService.RESULT_SUCCESS;
        }

        String pendingReportJson = bundle.getString("args");
        if (pendingReportJson == null) {
            KppLibLog.d(TAG, "args is null.");
            return JobService.RESULT_SUCCESS;
        }

        // If the JSON text cannot be parsed, the constructor only logs, so a result with unset
        // fields is still sent.
        KppLibPushResult pushResult = new KppLibPushResult(pendingReportJson);
        KppLibHttpRequestReporting httpRequestReporting = new KppLibHttpRequestReporting(this, pushResult);
        KppLibHttpResponse sync = httpRequestReporting.startSync(this);
        dumpResponse(sync);
        // The cast relies on startSync returning the KppLibHttpResponseFromOpo subtype, which is
        // the only type that carries the server response read below.
        KppLibHttpResponseFromOpo httpResponseFromOpo = (KppLibHttpResponseFromOpo) sync;
        KppLibHttpResponseFromOpo.OpoServerResponse opoServerResponse = httpResponseFromOpo.getOpoServerResponse();
        KppLibSharedPrefManager pref = KppLibSharedPrefManager.getInstance(this);
        // Success needs three things: a parsed server response, that response passing its own
        // validity check, and a success result. Clearing drops every stored pending report, not
        // only the one just sent.
        if ((opoServerResponse != null) && opoServerResponse.isValid() && opoServerResponse.isSuccess()) {
            KppLibLog.d(TAG, "RequestReporting success.");
            pref.clearPendingPushReport();
        } else {
            KppLibLog.w(TAG, "RequestReporting failed.");
            if (opoServerResponse != null) {
                KppLibLog.d(TAG, "ver[" + opoServerResponse.getVersion() + "]");
                KppLibLog.d(TAG, "code[" + opoServerResponse.getErrorCode() + "]");
                KppLibLog.d(TAG, "message[" + opoServerResponse.getMessage() + "]");
            }
            // On failure the report is rebuilt from the request object, not from the incoming
            // args, and then queued through addPendingPushReport.
            JSONObject pushResultJson = httpRequestReporting.createPushResult();
            if (pushResultJson != null) {
                pref.addPendingPushReport(pushResultJson.toString());
            }
        }

        KppLibLog.d(TAG, "onRunJob finish.");
        return JobService.RESULT_SUCCESS;
    }

    /**
     * Logs only when DEBUG_MODE is on, and prints the server part only for the
     * KppLibHttpResponseFromOpo subtype.
     */
    private void dumpResponse(KppLibHttpResponse response) {
        if (!KppLibConstants.DEBUG_MODE) {
            return;
        }

        KppLibLog.d(TAG, "-----KppLibHttpResponse Dump-----");
        KppLibLog.d(TAG, "isSuccess    : " + response.isSuccess());
        KppLibLog.d(TAG, "isSystemError: " + response.isSystemError());
        KppLibLog.d(TAG, "getSysErrorReason: " + response.getSysErrorReason());
        KppLibLog.d(TAG, "getHttpResponseCode: " + response.getHttpResponseCode());
        if (!(response instanceof KppLibHttpResponseFromOpo)) {
            return;
        }

        KppLibHttpResponseFromOpo.OpoServerResponse opoRes =
                ((KppLibHttpResponseFromOpo) response).getOpoServerResponse();
        if (opoRes != null) {
            KppLibLog.d(TAG, "OpoServerResponse.isValid: " + opoRes.isValid());
            KppLibLog.d(TAG, "OpoServerResponse.isSuccess: " + opoRes.isSuccess());
            KppLibLog.d(TAG, "OpoServerResponse.getErrorCode: " + opoRes.getErrorCode());
            KppLibLog.d(TAG, "OpoServerResponse.getMessage: " + opoRes.getMessage());
            KppLibLog.d(TAG, "OpoServerResponse.getVersion: " + opoRes.getVersion());
            KppLibLog.d(TAG, "OpoServerResponse.toString: " + opoRes.toString());

        } else {
            KppLibLog.d(TAG, "OpoServerResponse: null");
        }
    }

}
