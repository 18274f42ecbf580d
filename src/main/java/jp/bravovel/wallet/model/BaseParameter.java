package jp.bravovel.wallet.model;

import jp.bravovel.wallet.common.ActionConstants;

/**
 * The base of the models a logic returns: a result code (0 until set) and a result message
 * ("" until set).
 */
public class BaseParameter {

    /**
     * 結果コード
     */
    private int resultCode = 0;

    /**
     * 結果メッセージ
     */
    private String resultMessage = "";

    /**
     * @return 結果コード
     */
    public int getResultCode() {
        return resultCode;
    }

    /**
     * @param resultCode 結果コード
     */
    public void setResultCode(final int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * @return 結果メッセージ
     */
    public String getResultMessage() {
        return resultMessage;
    }

    /**
     * @param resultMessage 結果メッセージ
     */
    public void setResultMessage(final String resultMessage) {
        this.resultMessage = resultMessage;
    }

    /**
     * @return 結果コードが0以外ならtrue
     */
    public boolean hasResultError() {
        return resultCode != ActionConstants.ResultCode.SUCCESS;
    }

    @Override
    public String toString() {
        // Subclasses append their own fields after this text.
        return "BaseParameter{ resultCode=" + resultCode
                + "\n resultMessage=" + resultMessage
                + "\n}";
    }
}
