/*
 * Wraps the outcome of a ringer request as a result object that writes one device_result element.
 * The element holds a status code chosen from the two-valued status passed to the constructor.
 */
package com.lanretix.remotellmodule.services.ringer;

import android.content.Context;

import com.lanretix.remotellmodule.services.RLLResultBase;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class RLLRingerResult extends RLLResultBase {
    public enum SMRingerStatus {
        Success,
        Failure,
    }

    private SMRingerStatus mResult;

    public RLLRingerResult(Context context, SMRingerStatus result) {
        super(context, "04");
        mResult = result;
    }

    /**
     * Any status other than Success, including null, yields the failure code.
     */
    protected String getResultCode() {
        if (mResult == SMRingerStatus.Success) {
            return "DRUM20001";
        } else {
            return "DRUM50001";
        }
    }

    /**
     * Only the status code goes into this element, and it is written with an empty namespace.
     */
    protected void generateResponseElements(final XmlSerializer serializer) throws IOException {
        String resultCode = getResultCode();

        serializer.startTag("", "device_result");
        serializer.text(resultCode);
        serializer.endTag("", "device_result");
    }

}
