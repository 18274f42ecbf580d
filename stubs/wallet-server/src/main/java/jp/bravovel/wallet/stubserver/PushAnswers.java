/*
 * Stands in for the push servers the app and its push library (com.lanretix.android.kpplib) talk to:
 * provisioning (KppLibHttpRequestProvi, /provi/dt), the library's push report (/pushResultReport), and the
 * app's push-result and click-through reports (SendOpoPushResultReportLogic, SendOpoClickThroughReportLogic).
 * Each keeps what it got in WalletState.
 */
package jp.bravovel.wallet.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

final class PushAnswers {
    private PushAnswers() {
    }

    /** The answer for a push-server path, or null when the path is none of them. */
    static WalletStubServer.J answer(WalletState state, String path, Map<String, String> form) {
        synchronized (state) {
            if (path.endsWith("/provi/dt")) { // the library's JSON body: provi, deprovi or update
                JsonObject body = JsonParser.parseString(form.get("_body")).getAsJsonObject();
                String request = body.get("request").getAsString();
                state.kppDeviceToken = "deprovi".equals(request) ? null
                        : body.has("device_token") ? body.get("device_token").getAsString() : state.kppDeviceToken;
                return WalletStubServer.o("ver", "2.0", "status", "success", "code", "0");
            }
            if (path.endsWith("/pushResultReport")) {
                return WalletStubServer.o("ver", "1.0", "status", "success", "code", "0");
            }
            if (path.matches(".*/push-push-result-report/?")) { // info: URL-safe Base64 of {"push_result":[...]}
                state.pushResults.add(decode(form.get("info")));
                return WalletStubServer.o("ver", "1.0", "status", "success", "content", "");
            }
            if (path.matches(".*/push-click-through-report/?")) { // info: URL-safe Base64 of {"CT_result":[...]}
                state.clickThroughs.add(decode(form.get("info")));
                return WalletStubServer.o("ver", "1.0", "status", "success");
            }
            return null;
        }
    }

    private static String decode(String info) {
        return new String(Base64.getUrlDecoder().decode(String.valueOf(info).trim()), StandardCharsets.UTF_8);
    }
}
