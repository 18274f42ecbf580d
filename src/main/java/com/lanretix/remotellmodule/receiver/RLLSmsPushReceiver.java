/*
 * Turns incoming remote-control messages into an Intent for the location, ringer or lock service
 * and starts that service. Messages arrive either as received SMS or as a test action carrying WAP
 * push extras. onReceive routes each action to a handler: handleSmsRemoteRequest extracts the
 * messages and parses only those from trusted senders, while handleWapRemoteRequest reads the data
 * bytes as text with no sender check. Both feed parseRequestMessage, which checks the service name
 * and separator and Base64-decodes the rest. It then reads fixed-width fields: a history ID, a
 * two-character service type and, for lock and unlock, a PIN. A null Intent at any step means no
 * service is started.
 */
package com.lanretix.remotellmodule.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Base64;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.lanretix.remotellmodule.RLLConfigManager;
import com.lanretix.remotellmodule.RLLConsts;
import com.lanretix.remotellmodule.RLLDeviceInfoUtil;
import com.lanretix.remotellmodule.RLLLog;
import com.lanretix.remotellmodule.services.location.RLLLocationService;
import com.lanretix.remotellmodule.services.lock.RLLLockService;
import com.lanretix.remotellmodule.services.ringer.RLLRingerService;

import java.io.UnsupportedEncodingException;

public class RLLSmsPushReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = "RLLSmsPushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        RLLLog.i(TAG, "i am : " + context.getPackageName() + " , ACTION : " + intent.getAction());

        if ("com.lanretix.remotellmodule.RLL_MODULE_INTENT_TEST_WAP_PUSH_RECEIVED_ACTION".equals(intent.getAction())) {

            Intent parsedIntent = handleWapRemoteRequest(context, intent);
            if (parsedIntent != null) {
                // From API 26, background service starts are restricted, so the service is started
                // as a foreground service; earlier versions use startWakefulService, which holds a
                // wake lock while the service starts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(parsedIntent);
                } else {
                    startWakefulService(context, parsedIntent);
                }
            }
        } else if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {

            RLLLog.d(TAG, "SMS_RECEIVED_ACTION Received");

            Intent parsedIntent = handleSmsRemoteRequest(context, intent);
            if (parsedIntent != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(parsedIntent);
                } else {
                    startWakefulService(context, parsedIntent);
                }
            }

        }
    }

    /**
     * SmsのPush Requestを処理する。
     */
    private Intent handleSmsRemoteRequest(Context context, Intent intent) {

        try {
            SmsMessage msgs[] = null;
            Bundle bundle = intent.getExtras();

            // Without extras there are no PDUs to read, so there is no request.
            if (null == bundle) {

                RLLLog.w(TAG, "No available bundle");
                return null;
            }

            // Get the SMS message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            } else {
                Object pdus[] = (Object[]) bundle.get("pdus");
                msgs = new SmsMessage[pdus.length];

                for (int i = 0; i < msgs.length; i++) {
                    msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                }
            }

            Intent parsedIntent = null;

            // A delivery can hold several messages. Each message from a trusted sender is parsed
            // on its own, the first one that yields an Intent wins, and later messages are
            // ignored. Messages from untrusted senders are never parsed.
            for (SmsMessage msg : msgs) {

                String from = msg.getOriginatingAddress();
                String body = msg.getMessageBody();

                if (isTrustedSender(context, from)) {

                    parsedIntent = parseRequestMessage(context, body);
                    if (parsedIntent != null) {
                        break;
                    }
                }
            }
            return parsedIntent;
        } catch (Exception ex) {
            // Any failure while reading the PDUs or parsing the text counts as no request.
            RLLLog.e(TAG, "exception occurred.", ex);
            return null;
        }
    }

    private boolean isTrustedSender(Context context, String from) {

        RLLLog.d(TAG, "isTrustedSender from:" + from);
        RLLConfigManager rllConfigManager = RLLConfigManager.getInstance(context);

        // The configured address is compared with the originating address by exact string
        // equality, so a number written in another format, such as with a country prefix, does not
        // match.
        String configAddress =
                rllConfigManager.getConfigStringValue("SmsSenderAddress",
                "00000000000");

        if (configAddress.equals(from) == true) {
            RLLLog.d(TAG, "trusted sender.");
            return true;
        }

        // When the config allows it, a message sent from the device's own number is also accepted.
        if (rllConfigManager.getSmsAllowSelfAddress()) {
            if (RLLDeviceInfoUtil.getPhoneNumber(context).equals(from)) {
                RLLLog.d(TAG, "trusted sender. its my address.");
                return true;
            }
        }

        RLLLog.d(TAG, "not trusted.");

        return false;
    }

    /**
     * WAP Pushのリモートリクエストを処理する
     */
    private Intent handleWapRemoteRequest(Context context, Intent intent) {

        // Missing extras default to 0 or null; transactionId, pduType and header are only logged
        // and play no part in the result.
        int transactionId = intent.getIntExtra("transactionId", 0x0);
        int pduType = intent.getIntExtra("pduType", 0x0);
        byte[] header = intent.getByteArrayExtra("header");
        byte[] data = intent.getByteArrayExtra("data");

        // Parse Binary WAP Push Message
        String dataStr = null;
        String headerStr = null;
        try {
            // The payload is read as UTF-8 text; a missing data extra leaves it null, which
            // parseRequestMessage treats as no request.
            dataStr = null != data ? new String(data, "UTF-8") : null;
            headerStr = null != header ? new String(header, "UTF-8") : null;
        } catch (Exception e) {
            RLLLog.e(TAG, "Parse Error", e);
        }

        // Debug Logs
        RLLLog.v(TAG, "transactionId : " + transactionId);
        RLLLog.v(TAG, "pduType : " + pduType);
        RLLLog.v(TAG, "headerStr : " + headerStr);
        RLLLog.v(TAG, "dataStr : " + dataStr);

        return parseRequestMessage(context, dataStr);
    }

    /**
     * 遠隔要求のメッセージを処理する
     */
    private Intent parseRequestMessage(Context context, String msg) {

        RLLLog.d(TAG, "msg : " + msg);
        Intent parsedIntent = null;

        if (msg == null) {
            return null;
        }

        // The service name must start at index 0, or at index 2 after a two-character prefix that
        // is then dropped. Any other position, including absence (-1), rejects the message.
        int startIndex = msg.indexOf("hunshitsu");

        if (startIndex != 0 && startIndex != 2) {
            RLLLog.d(TAG, "Message is not request from PLIUS server");
            return null;
        }
        if (startIndex == 2 ) {
            msg = msg.substring(2, msg.length());
        }

        if (msg.startsWith("hunshitsu")) {
            // Service code
            String serviceCode = msg.substring(0, 9);

            // serviceCode holds the nine-character name. The remainder must be a slash followed by
            // Base64 text, e.g. name + "/" + payload; anything else is rejected.
            msg = msg.substring(9);
            if (msg.startsWith("/")) {

                msg = msg.substring(1);
            } else {
                // Invalid Separate Code
                RLLLog.w(TAG, "Invalid Separate Code");
                return null;
            }
            // Decode Base64
            try {
                // Malformed Base64 throws IllegalArgumentException and rejects the message; the
                // decoded bytes are read as UTF-8 and hold the fixed-width fields parsed below.
                msg = new String(Base64.decode(msg, Base64.DEFAULT), "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // Base64 Decode Fail
                RLLLog.w(TAG, "Base64 Decode Fail");
                return null;
            }

            // Get Device Operation History ID
            if (msg.length() >= RLLConsts.RLL_DEVICE_OPERATION_HISTORY_ID_LENGTH) {
                // Fields are cut from the front in order: history ID, then service type, then the
                // PIN for types 02 and 03, each using its RLLConsts width. A remainder too short
                // for a field ends parsing with a null result, and any text after the last field
                // is ignored.
                String deviceOpHistoryId = msg.substring(0, RLLConsts.RLL_DEVICE_OPERATION_HISTORY_ID_LENGTH);
                msg = msg.substring(RLLConsts.RLL_DEVICE_OPERATION_HISTORY_ID_LENGTH);

                // Service code
                if (msg.length() >= RLLConsts.RLL_SERVICE_TYPE_LENGTH) {
                    String serviceTypeStr = msg.substring(0, RLLConsts.RLL_SERVICE_TYPE_LENGTH);
                    msg = msg.substring(RLLConsts.RLL_SERVICE_TYPE_LENGTH);

                    String pinCode = null;
                    RLLLog.d(TAG, "serviceType : " + serviceTypeStr);

                    // Only lock (02) and unlock (03) carry a PIN; for the other types pinCode
                    // stays null.
                    if ("02".equals(serviceTypeStr) || "03".equals(serviceTypeStr)) {

                        // Pin Code
                        if (msg.length() >= RLLConsts.RLL_LOCK_PIN_CODE_LENGTH) {
                            pinCode = msg.substring(0, RLLConsts.RLL_LOCK_PIN_CODE_LENGTH);
                            msg = msg.substring(RLLConsts.RLL_LOCK_PIN_CODE_LENGTH);
                        } else {

                            // Invalid PIN Code Length
                            RLLLog.w(TAG, "Invalid PIN Code Length");
                            return null;
                        }
                    }

                    if (serviceCode.equals("hunshitsu")) {

                        // Location, lock and unlock are handled only in the designated package.
                        // Any other app receiving the message returns null here, so ringer
                        // requests (04) are the only ones those apps act on.
                        if (("02".equals(serviceTypeStr) || "03".equals(serviceTypeStr) || "01".equals(serviceTypeStr))
                                && context.getPackageName().equals("com.lanretix.cs.app001") == false) {

                            RLLLog.d(TAG, "i am : " + context.getPackageName() + ", not MyAuApp, do nothing with LOCATION or LOCK/UNLOCK");
                            return null;
                        }

                        // The two-character type maps to a command: 01 location, 04 ringer, 02
                        // lock, 03 unlock. Any other value keeps -1 and reaches default, so the
                        // result stays null.
                        int commandType = -1;
                        if ("01".equals(serviceTypeStr)) { // 位置取得要求
                            commandType = 0;
                        } else if ("04".equals(serviceTypeStr)) { // 鳴動要求
                            commandType = 1;
                        } else if ("02".equals(serviceTypeStr)) { // ロック要求
                            commandType = 2;
                        } else if ("03".equals(serviceTypeStr)) { // 解除要求
                            commandType = 3;
                        }

                        switch (commandType) {
                            case 0:
                                // Location Request
                                RLLLog.i(TAG, "Detected Location Request");
                                // deviceOpHistoryId from the message is passed into every service
                                // intent built below.
                                parsedIntent = RLLLocationService.getRequestLocationIntent(context, deviceOpHistoryId);
                                break;
                            case 1:
                                // Ringer Request
                                RLLLog.i(TAG, "Detected Ringer Request");
                                parsedIntent = RLLRingerService.getRequestStartRingerIntent(context, deviceOpHistoryId);
                                break;
                            case 2:
                                //Lock Request
                                RLLLog.i(TAG, "Detected Lock Request");
                                // For types 02 and 03 the earlier length check has already either
                                // set pinCode or returned null, so this check passes whenever this
                                // case is reached.
                                if (pinCode != null) {
                                    parsedIntent = RLLLockService.getRequestLockIntent(context, deviceOpHistoryId, pinCode);
                                }

                                break;
                            case 3:
                                //Unlock Request
                                RLLLog.i(TAG, "Detected Unlock Request");
                                if (pinCode != null) {
                                    parsedIntent = RLLLockService.getRequestUnlockIntent(context, deviceOpHistoryId, pinCode);
                                }

                                break;
                            default:
                                RLLLog.w(TAG, "Unknown Service type (" + serviceTypeStr + ")");
                                break;
                        }
                    } else {
                        RLLLog.w(TAG, "Service Name(" + serviceCode + ") is Invalid");
                    }
                } else {
                    // Invalid Service Type Length
                    RLLLog.w(TAG, "Invalid Service Type Length");
                }
            } else {
                // Invalid Device Operation History ID Length
                RLLLog.w(TAG, "Invalid Device Operation History ID Length");
            }

        } else {
            // Request Service Name is Invalid
            RLLLog.w(TAG, "Request Service Name is Invalid");
        }
        return parsedIntent;
    }
}
