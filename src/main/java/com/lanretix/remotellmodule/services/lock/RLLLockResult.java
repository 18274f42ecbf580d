/*
 * Turns the outcome of a remote lock into a response code. The constructor stores a screen-lock
 * status and an NFC status. getResultCode looks that pair up in a static two-level table, and
 * generateResponseElements writes the code inside a device_result element of the response the base
 * class builds. The base is given "02" as the service type, and subclasses may override
 * getResultCode to skip the table.
 */
package com.lanretix.remotellmodule.services.lock;

import android.content.Context;

import com.lanretix.remotellmodule.services.RLLResultBase;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

public class RLLLockResult extends RLLResultBase {

    /**
     * Outcome of the NFC step; callers also pass NotSupported when no NFC step was attempted at
     * all, as the unlock path does.
     */
    public enum RLNfcStatus {
        Success,
        Denied,
        NotSupported
    }

    /**
     * Outcome of the screen-lock step; the service sets SuccessNoPassChanged when the device
     * already had a secure lock and the requested PIN was not applied.
     */
    public enum RLLLockStatus {
        Success,
        SuccessNoPassChanged,
        Denied,
        Failure
    }

    protected RLNfcStatus mNfcResult;
    protected RLLLockStatus mResult;

    /**
     * Filled once in the static block with all twelve combinations of the two enums, so any
     * non-null pair of statuses finds a code.
     */
    private static final Map<RLLLockStatus, Map<RLNfcStatus, String>> sLockResultTable;

    static {
        sLockResultTable = new HashMap<>();
        sLockResultTable.put(RLLLockStatus.SuccessNoPassChanged, new HashMap<RLNfcStatus, String>());
        sLockResultTable.get(RLLLockStatus.SuccessNoPassChanged).put(RLNfcStatus.Success, "DLOC20001");
        sLockResultTable.get(RLLLockStatus.SuccessNoPassChanged).put(RLNfcStatus.NotSupported, "DLOC20002");
        sLockResultTable.get(RLLLockStatus.SuccessNoPassChanged).put(RLNfcStatus.Denied, "DLOC20003");

        sLockResultTable.put(RLLLockStatus.Success, new HashMap<RLNfcStatus, String>());
        sLockResultTable.get(RLLLockStatus.Success).put(RLNfcStatus.Success, "DLOC20004");
        sLockResultTable.get(RLLLockStatus.Success).put(RLNfcStatus.NotSupported, "DLOC20005");
        sLockResultTable.get(RLLLockStatus.Success).put(RLNfcStatus.Denied, "DLOC20006");

        sLockResultTable.put(RLLLockStatus.Denied, new HashMap<RLNfcStatus, String>());
        sLockResultTable.get(RLLLockStatus.Denied).put(RLNfcStatus.Success, "DLOC50001");
        sLockResultTable.get(RLLLockStatus.Denied).put(RLNfcStatus.NotSupported, "DLOC50002");
        sLockResultTable.get(RLLLockStatus.Denied).put(RLNfcStatus.Denied, "DLOC50003");

        sLockResultTable.put(RLLLockStatus.Failure, new HashMap<RLNfcStatus, String>());
        sLockResultTable.get(RLLLockStatus.Failure).put(RLNfcStatus.Success, "DLOC50004");
        sLockResultTable.get(RLLLockStatus.Failure).put(RLNfcStatus.NotSupported, "DLOC50005");
        sLockResultTable.get(RLLLockStatus.Failure).put(RLNfcStatus.Denied, "DLOC50006");
    }

    public RLLLockResult(Context context, RLLLockStatus result, RLNfcStatus nfcResult) {
        super(context, "02");
        mResult = result;
        mNfcResult = nfcResult;
    }

    @Override
    protected String getResultCode() {
        // Two-step lookup: the outer map picks the row for the lock status and the inner map the
        // code for the NFC status. For example, Denied with NotSupported gives "DLOC50002".
        return sLockResultTable.get(mResult).get(mNfcResult);
    }

    @Override
    protected void generateResponseElements(XmlSerializer serializer) throws IOException {
        // Both tags use the empty namespace so the start and end tags match.
        String code = getResultCode();
        serializer.startTag("", "device_result");
        serializer.text(code);
        serializer.endTag("", "device_result");
    }
}
