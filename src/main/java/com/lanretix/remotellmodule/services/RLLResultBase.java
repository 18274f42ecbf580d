package com.lanretix.remotellmodule.services;

import android.content.Context;
import android.util.Xml;

import com.lanretix.remotellmodule.RLLDeviceInfoUtil;
import com.lanretix.remotellmodule.RLLLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

/**
 * Builds the XML request body that reports an operation result; subclasses add their own elements
 * after the common header fields.
 */
public abstract class RLLResultBase {

    private static final String TAG = "RLLResultBase";

    public Context mContext;
    public String mHistoryId;
    public String mServiceType;

    protected RLLResultBase(Context context, String serviceType) {
        mContext = context;
        mServiceType = serviceType;
    }

    /**
     * Formats in the default time zone with slash-separated date and 24-hour time; the pattern's
     * digits do not depend on the locale.
     */
    protected String dateFormatIso8601(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPANESE);
        return format.format(date);
    }

    /**
     * Returns an empty string if serialization throws IOException, so callers always get a
     * non-null body, possibly empty.
     */
    public String makeResponseElements() {
        String xmlContent = "";
        ByteArrayOutputStream writer = null;
        try {
            XmlSerializer serializer = Xml.newSerializer();
            writer = new ByteArrayOutputStream();
            serializer.setOutput(writer, "UTF-8");

            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "request");
            serializer.attribute("", "if_version", "1.0");
            serializer.attribute("", "type", "exec");

            // Optional elements are left out entirely when their field is null, not written empty.
            if (mHistoryId != null) {
                serializer.startTag("", "device_operation_history_id");
                serializer.text(mHistoryId);
                serializer.endTag("", "device_operation_history_id");
            }

            serializer.startTag("", "mdn");
            serializer.text(getPhoneNumber());
            serializer.endTag("", "mdn");

            if (mServiceType != null) {
                serializer.startTag("", "service_type");
                serializer.text(mServiceType);
                serializer.endTag("", "service_type");
            }

            serializer.startTag("", "operation_time");
            serializer.text(dateFormatIso8601(new Date()));
            serializer.endTag("", "operation_time");

            // Subclass elements land inside request, after operation_time and before the closing
            // tag.
            generateResponseElements(serializer);

            serializer.endTag("", "request");
            serializer.endDocument();

            xmlContent = writer.toString("UTF-8");
        } catch (IOException ex) {
            RLLLog.e(TAG, "makeResponseElements Error ", ex);
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException ex) {
                RLLLog.w(TAG, "", ex);
            }
        }
        return xmlContent;
    }

    protected abstract void generateResponseElements(XmlSerializer serializer) throws IOException;

    protected abstract String getResultCode();

    protected String getPhoneNumber() {
        return RLLDeviceInfoUtil.getPhoneNumber(mContext);
    }

}
