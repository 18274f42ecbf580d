// Stand-in for com.lanretix.android.ast.client.auLoginInternalError (the ID sign-in SDK, not served
// here): the SDK's own error results.
package com.lanretix.android.ast.client;

import com.lanretix.android.ast.auIdLogin;

public class auLoginInternalError {
    public enum ResultCode {
        // Code 1 results are shown to the user with their message; code 3 is the ALML family.
        ERR_CONNECTION(1, "AST_ERR_CONNECTION", "Could not connect. Check the network and try again."),
        ERR_NOT_LOGIN(1, "AST_ERR_NOT_LOGIN", "Not signed in. Please sign in first."),
        ALML_CONNECT_ERROR(3, "AST_ALML_CONNECT_ERROR", "Could not connect to the line login."),
        ERR_UNSUPPORTED_ASTCORE(9, "AST_ERR_UNSUPPORTED_ASTCORE", "The sign-in module is not available.");

        private final int code;
        private final String messageId;
        private final String message;

        ResultCode(int code, String messageId, String message) {
            this.code = code;
            this.messageId = messageId;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessageId() {
            return messageId;
        }

        public String getMessage() {
            return message;
        }
    }

    private auLoginInternalError() {
    }

    public static auIdLogin.ASTResult createASTResult(ResultCode resultCode) {
        return new auIdLogin.ASTResult(resultCode.getCode(), resultCode.getMessageId(), resultCode.getMessage(),
                resultCode.name() + " (" + resultCode.getMessageId() + ")");
    }
}
