/*
 * Holds what was learned about one received push and turns it into a JSON object of drop reasons,
 * one per check. That covers the login state, whether the library state was valid, the
 * provisioning time, the duplicate flag and the payload. The object round-trips through JSON text:
 * toJsonText writes the five fields under fixed keys, and the String constructor reads them back,
 * which is how a result reaches the reporting job as a job extra. The validity checks walk from
 * payload to extras to field, and any missing link counts as failed or empty.
 */
package com.lanretix.android.kpplib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push result.
 */
class KppLibPushResult {
    private static final String TAG = "KppLibPushResult";

    /**
     * Keys shared by toJsonText and the String constructor; renaming one makes text written
     * earlier unreadable.
     */
    private static final String KEY_AUID_LOGIN_STATE = "auidLoginState";
    private static final String KEY_VALID_KPP_LIB_STATE = "isValidKppLibState";
    private static final String KEY_PROVISIONED_TIME = "provisionedTime";
    private static final String KEY_DUPLICATE_MSG = "isDuplicateMessage";
    private static final String KEY_PAYLOAD = "payload";

    private KppLibAuidLoginState mLoginState;
    /**
     * Defaults that stay when a field is never set; a provisioning time of -1 counts as missing in
     * isValidPushReceiveTime.
     */
    private boolean mIsValidKppLibState = false;
    private long mProvisionedTime = -1;
    private boolean mIsDuplicateMessage = false;
    private KppLibPushPayload mPayload;

    KppLibPushResult(KppLibPushPayload msg, KppLibAuidLoginState loginState) {
        mPayload = msg;
        mLoginState = loginState;
    }

    /**
     * Parsing stops at the first missing or mistyped key: fields read before it keep their parsed
     * values and the rest keep their defaults, and the error is only logged. An unknown login
     * state name makes valueOf throw IllegalArgumentException, which is not caught here.
     */
    KppLibPushResult(String jsonStr) {
        try {
            JSONObject obj = new JSONObject(jsonStr);
            mLoginState = KppLibAuidLoginState.valueOf(obj.getString(KEY_AUID_LOGIN_STATE));
            mIsValidKppLibState = obj.getBoolean(KEY_VALID_KPP_LIB_STATE);
            mProvisionedTime = obj.getLong(KEY_PROVISIONED_TIME);
            mIsDuplicateMessage = obj.getBoolean(KEY_DUPLICATE_MSG);
            mPayload = new KppLibPushPayload(obj.getString(KEY_PAYLOAD));
        } catch (JSONException e) {
            KppLibLog.e(TAG, "create KppLibPushResult failed.");
        }
    }

    /**
     * Needs mLoginState and mPayload to be set, since methods are called on both. A JSONException
     * is only logged, and the text of whatever was put so far is returned.
     */
    String toJsonText() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(KEY_AUID_LOGIN_STATE, mLoginState.name());
            obj.put(KEY_VALID_KPP_LIB_STATE, mIsValidKppLibState);
            obj.put(KEY_PROVISIONED_TIME, mProvisionedTime);
            obj.put(KEY_DUPLICATE_MSG, mIsDuplicateMessage);
            obj.put(KEY_PAYLOAD, mPayload.toJsonText());
        } catch (JSONException e) {
            KppLibLog.e(TAG, "fail to json text.");
        }

        return obj.toString();
    }

    KppLibPushPayload getPayload() {
        return mPayload;
    }

    /**
     * Returns true when the payload, its extras or the content id is null; an empty string id
     * counts as present.
     */
    boolean isContentIdEmpty() {
        if (mPayload == null) {
            KppLibLog.w(TAG, "payload is empty.");
            return true;
        }
        if (mPayload.getExtras() == null) {
            KppLibLog.w(TAG, "extras is empty.");
            return true;
        }
        if (mPayload.getExtras().getContentId() == null) {
            KppLibLog.w(TAG, "content id is empty.");
            return true;
        }

        return false;
    }

    /**
     * True only when the content id starts with "OPO_"; isContentIdEmpty is called first so the
     * chain of calls cannot hit a null.
     */
    boolean isOpoPush() {
        if (!isContentIdEmpty()) {
            return mPayload.getExtras().getContentId().startsWith("OPO_");
        }
        return false;
    }

    boolean isValidLoginState() {
        return (mLoginState == KppLibAuidLoginState.STATE_LOGIN);
    }

    void setIsValidKppLibState(boolean validState) {
        mIsValidKppLibState = validState;
    }

    boolean isValidKppLibState() {
        return mIsValidKppLibState;
    }

    void setProvisionedTime(long provisionedTime) {
        mProvisionedTime = provisionedTime;
    }

    /**
     * The push counts as on time when its push time is at or after the provisioning time. For
     * example, with provisioning at 1000, a push at 1000 passes and a push at 999 fails. A
     * negative value for either time counts as unset and fails.
     */
    boolean isValidPushReceiveTime() {
        if (mProvisionedTime < 0) {
            KppLibLog.w(TAG, "provisioned time is empty.");
            return false;
        }

        if (mPayload == null) {
            KppLibLog.w(TAG, "payload is empty.");
            return false;
        }
        if (mPayload.getExtras() == null) {
            KppLibLog.w(TAG, "extras is empty.");
            return false;
        }
        if (mPayload.getExtras().getKppPushTime() < 0) {
            KppLibLog.w(TAG, "PushTime is empty.");
            return false;
        }

        return (mPayload.getExtras().getKppPushTime() >= mProvisionedTime);
    }

    boolean isDuplicateMessage() {
        return mIsDuplicateMessage;
    }

    void setIsDuplicateMessage(boolean dup) {
        mIsDuplicateMessage = dup;
    }

    String getKppSerialId() {
        if (mPayload == null) {
            return null;
        }
        if (mPayload.getExtras() == null) {
            return null;
        }
        return mPayload.getExtras().getKppSerialId();
    }

    /**
     * Returns -1 when the payload or extras are missing, the same unset value the push-time check
     * treats as empty.
     */
    long getPushTime() {
        if (mPayload == null) {
            return -1;
        }
        if (mPayload.getExtras() == null) {
            return -1;
        }

        return mPayload.getExtras().getKppPushTime();
    }

    /**
     * Codes each check as 0 for OK, 1 for NG or -1 for NOT_CHECKED. Push time is checked only when
     * the library state was valid. The duplicate check runs only when library state, login and
     * push time are all valid and a serial id exists, and it gives 1 for a duplicate. Example:
     * logged out with a valid library state and a good push time gives auidLogin 1, pushTime 0 and
     * duplicate -1. When isSetIfValid is false, only the entries with value 1 end up in the
     * object.
     */
    JSONObject createDropReason(boolean isSetIfValid) {
        DropReason dropReason = new DropReason(isSetIfValid);
        try {
            dropReason.setValue(DropReason.KEY_AUID_LOGIN, (isValidLoginState()) ? 0 : 1);
            dropReason.setValue(DropReason.KEY_KPP_LIB, (isValidKppLibState()) ? 0 : 1);
            if (isValidKppLibState()) {
                dropReason.setValue(DropReason.KEY_PUSH_TIME, (isValidPushReceiveTime()) ? 0 : 1);
            } else {
                dropReason.setValue(DropReason.KEY_PUSH_TIME, DropReason.NOT_CHECKED);
            }
            if (isValidKppLibState() && isValidLoginState() && isValidPushReceiveTime() && (getKppSerialId() != null)) {
                dropReason.setValue(DropReason.KEY_DUPLICATE, (isDuplicateMessage()) ? 1 : 0);
            } else {
                dropReason.setValue(DropReason.KEY_DUPLICATE, DropReason.NOT_CHECKED);
            }
            dropReason.setValue(DropReason.KEY_SERIAL_ID, (getKppSerialId() == null) ? 1 : 0);
        } catch (JSONException e) {
            KppLibLog.e(TAG, "createDropReason failed.");
        }
        return dropReason.get();
    }

    /**
     * Collects drop-reason codes into one JSON object; the flag decides whether OK and not-checked
     * codes are written or left out.
     */
    private class DropReason {
        private static final int NOT_CHECKED = -1;
        private static final int OK = 0;
        private static final int NG = 1;

        private static final String KEY_AUID_LOGIN = "auidLogin";
        private static final String KEY_KPP_LIB = "kpplibSt";
        private static final String KEY_PUSH_TIME = "pushTime";
        private static final String KEY_DUPLICATE = "duplicate";
        private static final String KEY_SERIAL_ID = "serialId";

        private final JSONObject mReason = new JSONObject();
        private final boolean mIsSetIfValid;

        DropReason(boolean isSetIfValid) {
            mIsSetIfValid = isSetIfValid;
        }

        /**
         * NG is always stored; any other value, including one outside the three constants, is
         * stored only when mIsSetIfValid is true.
         */
        void setValue(String key, int value) throws JSONException {
            switch (value) {
                case NG:
                    mReason.put(key, value);
                    break;
                case NOT_CHECKED:
                case OK:
                default:
                    if (mIsSetIfValid) {
                        mReason.put(key, value);
                    }
                    break;
            }
        }

        JSONObject get() {
            return mReason;
        }
    }
}
