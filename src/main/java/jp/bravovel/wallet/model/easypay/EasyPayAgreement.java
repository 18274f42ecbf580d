/*
 * Holds a user's acceptance state for the payment terms, together with the terms text and
 * credit-limit settings, and answers whether the user counts as not accepted. The terms text is
 * put together on read: getPayUseRules puts the change notes in front when there are any.
 * isNotAcceptUser combines acptstat with the three credit-limit fields.
 */
package jp.bravovel.wallet.model.easypay;

import android.text.TextUtils;

/**
 * Unlike EasyPayInfo this class does not extend BaseParameter; it is a plain holder whose int
 * fields default to 0 and String fields to null.
 */
public class EasyPayAgreement {
    /**
     * 空のインスタンスを返す。
     *
     * @return 空のインスタンス
     */
    public static EasyPayAgreement newInstance() {
        return new EasyPayAgreement();
    }

    /**
     * 同意状態
     */
    private int acptstat;
    /**
     * 利用規約のバージョン
     */
    private int payUseRulesVer;
    /**
     * ユーザーの利用規約同意バージョン
     */
    private int payUseRulesAcptVer;
    /**
     * 利用規約（変更点）
     */
    private String payUseRulesChg;
    /**
     * 利用規約
     */
    private String payUseRules;
    private String crdtlmtContent;
    private String crdtlmtGrp;
    private int useLimitAmtSet;

    public int getAcptstat() {
        return acptstat;
    }

    public void setAcptstat(int acptstat) {
        this.acptstat = acptstat;
    }

    public int getPayUseRulesVer() {
        return payUseRulesVer;
    }

    public void setPayUseRulesVer(int payUseRulesVer) {
        this.payUseRulesVer = payUseRulesVer;
    }

    public int getPayUseRulesAcptVer() {
        return payUseRulesAcptVer;
    }

    public void setPayUseRulesAcptVer(int payUseRulesAcptVer) {
        this.payUseRulesAcptVer = payUseRulesAcptVer;
    }

    /**
     * When payUseRulesChg is null or empty, the stored rules are returned unchanged. Otherwise the
     * result is the change text, three newline characters, then the full rules. For example,
     * change text A and rules B give A, three newlines, then B.
     */
    public String getPayUseRules() {
        if (TextUtils.isEmpty(payUseRulesChg)) {
            return payUseRules;
        }
        return payUseRulesChg + "\n\n\n" + payUseRules;
    }

    public void setPayUseRules(String payUseRules) {
        this.payUseRules = payUseRules;
    }

    public String getPayUseRulesChg() {
        return payUseRulesChg;
    }

    public void setPayUseRulesChg(String payUseRulesChg) {
        this.payUseRulesChg = payUseRulesChg;
    }

    public String getCrdtlmtContent() {
        return crdtlmtContent;
    }

    public void setCrdtlmtContent(String crdtlmtContent) {
        this.crdtlmtContent = crdtlmtContent;
    }

    public String getCrdtlmtGrp() {
        return crdtlmtGrp;
    }

    public void setCrdtlmtGrp(String crdtlmtGrp) {
        this.crdtlmtGrp = crdtlmtGrp;
    }

    public int getUseLimitAmtSet() {
        return useLimitAmtSet;
    }

    public void setUseLimitAmtSet(int useLimitAmtSet) {
        this.useLimitAmtSet = useLimitAmtSet;
    }

    /**
     * acptstat が 1 以外の場合、または acptstat が 1 で crdtlmtContent・crdtlmtGrp が空でなく
     * useLimitAmtSet が 0 以外の場合に true を返す。
     */
    public boolean isNotAcceptUser() {
        // Example: acptstat 1 with content and group both non-empty and useLimitAmtSet 0 gives
        // false, as does acptstat 1 with an empty group. acptstat 2 gives true whatever the other
        // fields hold. The null-or-empty tests check the same thing as TextUtils.isEmpty.
        return acptstat != 1 || (!(crdtlmtContent == null || crdtlmtContent.isEmpty()) && !(crdtlmtGrp == null || crdtlmtGrp.isEmpty()) && useLimitAmtSet != 0);
    }
}
