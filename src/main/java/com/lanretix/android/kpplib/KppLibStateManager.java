/*
 * Keeps the library's current registration state as one KppLibStateBase object and routes each
 * interface call to it. The constructor restores the saved state from KppLibSharedPrefManager and
 * maps an interrupted transitional state to its stable or failed state. changeState swaps in a new
 * state object and persists its code. Each interface method first checks the push platform version
 * and its parameters outside the lock, then calls the state object under a static lock shared by
 * every instance of this class. validatePush also checks a push message against login state,
 * provisioning time and earlier pushes, then schedules a reporting job and sends analytics events.
 */
package com.lanretix.android.kpplib;

import android.content.Context;
import android.os.Bundle;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Trigger;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

//------------------------------------------------------------------------------
/**
 * State Manager.<br>
 * - State change<br>
 * - Interface process judgment<br>
 */
class KppLibStateManager{
//------------------------------------------------------------------------------
    private static final String LOG_TAG = "KppLibStateManager";


    /**
     * Static, so one monitor guards mState and every state change across all instances of this
     * manager, not per instance.
     */
    private static final Object lock = new Object();
    private final Context mContext;

    /** Interface processing mapping state */
    private KppLibStateBase mState;

    /**
     * Constructor.<br>
     *
     * @param context application context
     */
    KppLibStateManager(Context context) {
        mContext = context;

        //--------------------------------------------------
        // Restore the saved state; transitional states fall back to their failed/stable state.
        //--------------------------------------------------
        KppLibState beforeState = KppLibSharedPrefManager.getInstance(context).getState();

        // current status
        KppLibState currentState;

        // Only a saved transitional state is rewritten; for example, a process that stopped while
        // saved as PROVISIONING restarts as UNPROVISIONED, and through changeState that also
        // clears the stored registration values.
        switch (beforeState) {
            case UNPROVISIONED:
            case PROVISIONED:
            case DEPROVISION_FAILED:
            case PROVISION_UPDATE_FAILED:
                // if the saved status is stable, maintain the status.
                currentState = beforeState;
                break;

            case PROVISIONING:
                // Provisioning was interrupted: back to UnProvisioned.
                currentState = KppLibState.UNPROVISIONED;
                break;

            case DEPROVISIONING:
                // DeProvisioning was interrupted: DeProvisionFailed.
                currentState = KppLibState.DEPROVISION_FAILED;
                break;

            case PROVISION_UPDATING:
                // ProvisionUpdating was interrupted: ProvisionUpdateFailed.
                currentState = KppLibState.PROVISION_UPDATE_FAILED;
                break;

            // NONE and any unlisted value leave mState null: changeState(NONE) with a null mState
            // compares NONE to NONE and returns early, so each interface method then answers
            // FAILED with state NONE and nothing is saved.
            case NONE:
            default:
                currentState = KppLibState.NONE;
                break;
        }

        changeState(currentState);
    }

    /**
     * Checks whether KPP settings is valid.
     *
     * @param param the parameter of KPP Library interface.
     *
     * @return Response of KPP Library interface.
     */
    KppLibResponse isKppSettingValid(KppLibIfParam param){
        // KPP Version check.
        if (!isValidKppVersion()) {
            // The version and parameter checks run outside the lock; getState still takes the lock
            // briefly to report the current state in the failure response.
            return new KppLibResponse(KppLibResponseCode.FAILED_UNSUPPORTED, getState());
        }

        // Parameter check. [device token only]
        if (!isValidParam(param, false, false)) {
            return new KppLibResponse(KppLibResponseCode.FAILED_INVALID_PARAM,
                    this.getState());
        }

        synchronized (lock) {
            if (mState == null) {
                return new KppLibResponse(KppLibResponseCode.FAILED, KppLibState.NONE);
            } else {
                KppLibResponse response = mState.isKppSettingValid(param);

                // Within one hour of the stored retry time, a registration request
                // is reported as UNNECESSARY_REGISTER.
                switch (response.getResponseCode()){
                    case NECESSARY_REGISTER:
                    case NECESSARY_REGISTER_AUID:
                    {
                        KppLibSharedPrefManager pref = KppLibSharedPrefManager.getInstance(mContext);
                        // A stored value of -1 is treated as no retry time, so the state object's
                        // response passes through unchanged.
                        long time = pref.getRetryTime();
                        if (time != -1L) {

                            long current = System.currentTimeMillis();
                            // limit is the stored time plus WAIT_HOURS_FOR_RETRY hours in
                            // milliseconds; e.g. a stored time of 1,000,000 and a one-hour wait
                            // give 4,600,000, so a call at 2,000,000 is answered
                            // UNNECESSARY_REGISTER, while a call at 5,000,000 clears the stored
                            // time and keeps NECESSARY_REGISTER.
                            long limit = time + TimeUnit.HOURS.toMillis(KppLibConstants.WAIT_HOURS_FOR_RETRY);

                            KppLibLog.d(LOG_TAG, "current[" + current + "]");
                            KppLibLog.d(LOG_TAG, "limit  [" + limit + "]");

                            if(current < limit) {
                                KppLibLog.w(LOG_TAG, "fake response -> unnecessary register.");
                                // Only the response code is altered; the state object and the
                                // saved state are left as they are.
                                response.setResponseCode(KppLibResponseCode.UNNECESSARY_REGISTER);
                            } else {
                                //clear the time.
                                pref.clearRetryTime();
                            }
                        }
                    }
                    break;

                    default:
                        break;
                }

                return response;
            }
        }
    }

    /**
     * Registers KPP service.
     *
     * @param param the parameter of KPP Library interface.
     *
     * @return Response of KPP Library interface.
     */
    KppLibResponse registerForKpp(KppLibIfParam param) {
        // KPP Version check.
        if (!isValidKppVersion()) {
            // Unlike isKppSettingValid, the parameter check here also requires a non-null
            // callback, while the AUID token is not checked.
            return new KppLibResponse(KppLibResponseCode.FAILED_UNSUPPORTED, getState());
        }

        // Parameter check. [device token and callback]
        if (!isValidParam(param, false, true)) {
            return new KppLibResponse(KppLibResponseCode.FAILED_INVALID_PARAM,
                    getState());
        }

        synchronized (lock) {
            if (mState == null) {
                return new KppLibResponse(KppLibResponseCode.FAILED, KppLibState.NONE);
            } else {
                // The state object decides what registration means for the current state, such as
                // starting deprovisioning or a provisioning update, and its response is returned
                // without the retry-window adjustment used in isKppSettingValid.
                return mState.registerForKpp(param);
            }
        }
    }

    /**
     * Registers KPP service and AUID token.
     *
     * @param param the parameter of KPP Library interface.
     *
     * @return Response of KPP Library interface.
     */
    KppLibResponse registerAuidForKpp(KppLibIfParam param) {
        // KPP Version check.
        if (!isValidKppVersion()) {
            return new KppLibResponse(KppLibResponseCode.FAILED_UNSUPPORTED, getState());
        }

        // Parameter check. [device token and AUID token and callback]
        if (!isValidParam(param, true, true)) {
            return new KppLibResponse(KppLibResponseCode.FAILED_INVALID_PARAM,
                    getState());
        }

        synchronized (lock) {
            if (mState == null) {
                return new KppLibResponse(KppLibResponseCode.FAILED, KppLibState.NONE);
            } else {
                return mState.registerAuidForKpp(param);
            }
        }
    }

    /**
     * Private helper for the public validatePush: false when the platform version is not 2 or no
     * state is held, otherwise the state object's own verdict.
     */
    private boolean validatePush() {
        if (!isValidKppVersion()) {
            return false;
        }

        synchronized (lock) {
            if (mState == null) {
                return false;
            } else {
                return mState.validatePush();
            }
        }
    }

    /**
     * Every check runs even after an earlier one fails, so pushMessage is given each result (state
     * validity, provisioning time, duplicate flag) before it is reported; any failed check clears
     * isValid.
     */
    KppLibValidatePushResponse validatePush(KppLibAuidLoginState auidLoginState,
                                            KppLibPushPayload payload){

        // push message
        KppLibPushResult pushMessage = new KppLibPushResult(payload, auidLoginState);

        // au ID state
        boolean isValid = pushMessage.isValidLoginState();
        if (!isValid) {
            KppLibLog.w(LOG_TAG, "invalid auid login state.");
        }

        // KppLib state
        boolean isValidState = validatePush();
        pushMessage.setIsValidKppLibState(isValidState);
        if (!isValidState) {
            isValid = false;
        }

        // push date
        KppLibSharedPrefManager pref = KppLibSharedPrefManager.getInstance(mContext);
        // The stored provisioning time is handed to pushMessage, which judges the push receive
        // time against it.
        long provisionedTime = pref.getProvisionTime();

        pushMessage.setProvisionedTime(provisionedTime);
        if (!pushMessage.isValidPushReceiveTime()) {
            KppLibLog.w(LOG_TAG, "invalid push date.");
            isValid = false;
        }

        // duplicate message
        if (isValid && pushMessage.isOpoPush()) {
            // Only an OPO push that is still valid is checked for duplicates; a missing serial id
            // marks it invalid without touching the push cache.
            String kppSerialId = pushMessage.getKppSerialId();
            if (null == kppSerialId) {
                KppLibLog.w(LOG_TAG, "KppSerialId is not exist.");
                isValid = false;
            } else {
                KppLibPushCache newPush = new KppLibPushCache(
                        pushMessage.getKppSerialId(),
                        pushMessage.getPushTime());

                // The cache entry is built from the serial id and push time; the stored cache it
                // is checked against is emptied by clearPrefValues whenever the state returns to
                // UNPROVISIONED.
                boolean isDuplicate = pref.isPushDuplicate(newPush);

                pushMessage.setIsDuplicateMessage(isDuplicate);
                if (isDuplicate) {
                    KppLibLog.w(LOG_TAG, "duplicate Message.");
                    isValid = false;
                }
            }
        }

        // Firebase Job
        schedulePushReportJob(pushMessage);

        // response
        KppLibValidatePushResponse response =
                new KppLibValidatePushResponse(isValid, pushMessage.isOpoPush());
        // Firebase Analytics
        try {
            // schedulePushReportJob has already run whatever isValid is; an unsupported analytics
            // setup is swallowed so it never changes the returned response.
            new KppLibAnalyticsEvent(mContext, "validatePush")
                    .setState(getState(), auidLoginState)
                    .addParameter(payload)
                    .addResponse(pushMessage)
                    .addResponse(response)
                    .sendInterfaceRun();
        } catch (KppLibAnalyticsManager.NotSupportedException ex) {
            // do nothing
        }

        return response;
    }

    /**
     * Schedules the reporting job for an OPO push message when the push platform version is valid,
     * and sends the push received analytics event.
     *
     * @param pushMessage the push result
     */
    private void schedulePushReportJob(KppLibPushResult pushMessage) {

        // Nothing is scheduled or sent unless the platform version is 2 and the push is an OPO
        // push, so the PushReceived event further down also depends on both checks.
        if (KppLibUtils.getValidPushPlatformVersionWrapper(getContext()) != KppLibConstants.KPP_VERSION2){
            KppLibLog.d(LOG_TAG, "invalid platform version.");
            return;
        }
        if (!pushMessage.isOpoPush()) {
            KppLibLog.d(LOG_TAG, "not schedule target.");
            return;
        }
        try {
            FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(mContext));
            Bundle extras = new Bundle();
            // The push result reaches KppLibPushReportingJobService as JSON text under the key
            // args.
            extras.putString("args", pushMessage.toJsonText());
            // The tag carries the current time in milliseconds so each push gets its own job, and
            // setReplaceCurrent(false) keeps any existing job that has the same tag.
            String jobTag = "kpplib-push-reporting-job_" + System.currentTimeMillis();
            Job job = dispatcher.newJobBuilder()
                    .setService(KppLibPushReportingJobService.class)
                    .setTag(jobTag)
                    .setTrigger(Trigger.NOW) // ASAP
                    .setRecurring(false)
                    .setConstraints(2)
                    .setExtras(extras)
                    .setReplaceCurrent(false)
                    .build();
            KppLibLog.d(LOG_TAG, "scheduled job: " + jobTag);
            dispatcher.mustSchedule(job);
        } catch (NoClassDefFoundError ex) {
            // Raised when the app does not include the job dispatcher library; no job is
            // scheduled, but the analytics event below is still attempted.
            KppLibLog.e(LOG_TAG, "Application has not added FirebaseJobDispatcher dependency", ex);
        }

        try {
            // for Firebase Analytics
            KppLibAnalyticsEvent event = new KppLibAnalyticsEvent(mContext, "PushReceived");
            // An empty result from createDropReason(false) is sent as not dropped; otherwise the
            // detailed form from createDropReason(true) is sent as its JSON string.
            JSONObject dropReason = pushMessage.createDropReason(false);
            // ContentID is sent as null when the payload or its extras are missing.
            event.addResponse("DeviceToken", KppLibSharedPrefManager.getInstance(mContext).getDeviceToken())
                    .addResponse("ContentID", ((pushMessage.getPayload() != null) && (pushMessage.getPayload().getExtras() != null)) ? pushMessage.getPayload().getExtras().getContentId() : null)
                    .setDropReason(
                            (dropReason.length() == 0) ?
                                    "not dropped" :
                                    pushMessage.createDropReason(true).toString())
                    .sendPushReceived();
        } catch (KppLibAnalyticsManager.NotSupportedException ex) {
            // do nothing
        }
    }

    /**
     * change state.
     *
     * @param stateCode kpplib state code
     */
    void changeState(KppLibState stateCode){
        synchronized (lock) {
            // A null mState counts as NONE, so the first change after construction always proceeds
            // unless the target is NONE.
            KppLibState currentState = (mState == null) ? KppLibState.NONE : mState.getState();

            String currentCode = currentState.name();
            String newCode = stateCode.name();

            // Names are compared, so a request for the state already held returns early without
            // clearing preferences, replacing the state object or writing the saved state.
            if (currentCode.equals(newCode)) {
                KppLibLog.d(LOG_TAG, "ignore changeState[" + currentCode + " -> " + newCode + "]");
                return;
            }

            KppLibLog.d(LOG_TAG, "changeState[" + currentCode + " -> " + newCode + "]");

            switch (stateCode) {
                case UNPROVISIONED:
                    // Entering UNPROVISIONED wipes the stored registration data first, including
                    // the push cache used for duplicate checks.
                    clearPrefValues();
                    mState = new KppLibStateUnProvisioned(this);
                    break;
                case PROVISIONING:
                    mState = new KppLibStateProvisioning(this);
                    break;
                case PROVISIONED:
                    mState = new KppLibStateProvisioned(this);
                    break;
                case DEPROVISIONING:
                    mState = new KppLibStateDeProvisioning(this);
                    break;
                case DEPROVISION_FAILED:
                    mState = new KppLibStateDeProvisionFailed(this);
                    break;
                case PROVISION_UPDATING:
                    mState = new KppLibStateProvisionUpdating(this);
                    break;
                case PROVISION_UPDATE_FAILED:
                    mState = new KppLibStateProvisionUpdateFailed(this);
                    break;
                // NONE reaches this branch when mState is already set: the current state object is
                // kept and is saved again below.
                default:
                    KppLibLog.e(LOG_TAG, "changeState> change to unknown state req.");
                    break;
            }

            KppLibSharedPrefManager pref = KppLibSharedPrefManager.getInstance(getContext());
            // Only a held state is persisted, and the constructor reads it back on the next start.
            if (mState != null) {
                pref.setState(mState.getState());
            }
        }
    }

    /**
     * Get the Context.
     *
     * @return Application Context
     */
    Context getContext(){
        return mContext;
    }

    /**
     * Get a state.
     *
     * @return current state
     */
    KppLibState getState(){
        synchronized (lock){
            return (mState == null) ? KppLibState.NONE : mState.getState();
        }
    }

    /**
     * Get the interface callback for each state.
     *
     * @param param the parameter of KPP Library interface.
     *
     * @return callback by state
     */
    KppLibHttpConnectionListener getListener(KppLibIfParam param){

        synchronized (lock){
            // Null when no state is held.
            return (mState == null) ? null : mState.getHttpListener(param);
        }
    }

    /**
     * Validation check.<br>
     *
     * @param param IF parameter
     * @param auidToken whether check Auid token
     * @param callback whether check callback
     *
     * @return validation result
     */
    private boolean isValidParam(KppLibIfParam param, boolean auidToken, boolean callback){

        // Checks run in the order device token, callback, AUID token, and the first failure ends
        // the check with its own log line; param itself must not be null.
        if (!isValidDeviceToken(param.getDeviceToken())) {
            KppLibLog.w(LOG_TAG, "invalid device token");
            return false;
        }

        if (callback && !isValidCallback(param.getKppLibCallback())){
            KppLibLog.w(LOG_TAG, "callback is null");
            return false;
        }

        if (auidToken && !isValidAuidToken(param.getAuIdToken())) {
            KppLibLog.w(LOG_TAG, "invalid auid token");
            return false;
        }

        return true;
    }

    /**
     * Validation check for device token.<br>
     *
     * @param deviceToken the device token
     *
     * @return validation result
     */
    private boolean isValidDeviceToken(String deviceToken) {
        // Null and empty strings are rejected; a string of only spaces passes.
        return (deviceToken != null) && !deviceToken.isEmpty();
    }

    /**
     * Validation check for auidToken.<br>
     *
     * @param auidToken the auidToken
     *
     * @return validation result
     */
    private boolean isValidAuidToken(String auidToken) {
        return (auidToken != null) && !auidToken.isEmpty();
    }

    private boolean isValidKppVersion() {
        // Only push platform version 2 is permitted
        int kppVersion = KppLibUtils.getValidPushPlatformVersionWrapper(getContext());
        // Any other version makes isKppSettingValid, registerForKpp and registerAuidForKpp answer
        // FAILED_UNSUPPORTED, and makes the private validatePush report an invalid state.
        if (kppVersion != KppLibConstants.KPP_VERSION2) {

            KppLibLog.d(LOG_TAG, "Invalid kpp ver. " +
                    "Permit ver is " + kppVersion + ".");

            return false;
        }
        return true;
    }

    /**
     * Called only from changeState when entering UNPROVISIONED; tokens, hashed MDN, provisioning
     * time, push cache and device key id are cleared, while the retry time and saved state are
     * left alone.
     */
    private void clearPrefValues() {
        // Clear registration data in the SharedPreferences
        KppLibSharedPrefManager pref = KppLibSharedPrefManager.getInstance(getContext());
        pref.clearAuidToken();
        pref.clearHashedMdn();
        pref.clearDeviceToken();

        pref.clearProvisionTime();
        pref.clearPushCache();

        // deviceKeyId
        pref.clearDeviceKeyID();
    }

    private boolean isValidCallback(KppLibCallback callback){
        return callback != null;
    }

}
//------------------------------------------------------------------------------
// End Of File
//------------------------------------------------------------------------------
