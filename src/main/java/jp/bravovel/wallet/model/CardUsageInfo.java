package jp.bravovel.wallet.model;

/**
 * Usage totals and last-fetch times per payment kind. Amounts are long and default to 0, and the
 * string fields default to null, so an unset amount reads as 0.
 */
public class CardUsageInfo extends BaseParameter {

    /**
     * Each prefix (pre, cre, common, hand, esy) has its own sum amount. Only cre and common also
     * have a Self variant.
     */
    private long preSumAmount;
    private long creSumAmount;
    private long creSelfSumAmount;
    private long commonSumAmount;
    private long commonSelfSumAmount;
    private long handSumAmount;
    private long esySumAmount;
    /**
     * Datetimes are kept as the strings received. No parsing or format check happens here, so any
     * comparison between them depends on the sender's format.
     */
    private String preFinalGetDatetime;
    private String creFinalGetDatetime;
    /**
     * qrFinalGetDatetime has no matching sum amount field.
     */
    private String qrFinalGetDatetime;
    /**
     * usedStartYearMonth, changeablePayFlg and reasonCd are strings, so flags and codes must be
     * compared as text, not as numbers.
     */
    private String usedStartYearMonth;
    private String changeablePayFlg;
    private String reasonCd;
    private String esyFinalGetDatetime;

    /**
     * @return the preSumAmount
     */
    public long getPreSumAmount() {
        return preSumAmount;
    }

    /**
     * @param preSumAmount the preSumAmount to set
     */
    public void setPreSumAmount(final long preSumAmount) {
        this.preSumAmount = preSumAmount;
    }

    /**
     * @return the creSumAmount
     */
    public long getCreSumAmount() {
        return creSumAmount;
    }

    /**
     * @param creSumAmount the creSumAmount to set
     */
    public void setCreSumAmount(final long creSumAmount) {
        this.creSumAmount = creSumAmount;
    }

    /**
     * @return the creSelfSumAmount
     */
    public long getCreSelfSumAmount() {
        return creSelfSumAmount;
    }

    /**
     * @param creSelfSumAmount the creSelfSumAmount to set
     */
    public void setCreSelfSumAmount(final long creSelfSumAmount) {
        this.creSelfSumAmount = creSelfSumAmount;
    }

    /**
     * @return the commonSumAmount
     */
    public long getCommonSumAmount() {
        return commonSumAmount;
    }

    /**
     * @param commonSumAmount the commonSumAmount to set
     */
    public void setCommonSumAmount(final long commonSumAmount) {
        this.commonSumAmount = commonSumAmount;
    }

    /**
     * @return the commonSelfSumAmount
     */
    public long getCommonSelfSumAmount() {
        return commonSelfSumAmount;
    }

    /**
     * @param commonSelfSumAmount the commonSelfSumAmount to set
     */
    public void setCommonSelfSumAmount(final long commonSelfSumAmount) {
        this.commonSelfSumAmount = commonSelfSumAmount;
    }

    /**
     * @return the preFinalGetDatetime
     */
    public String getPreFinalGetDatetime() {
        return preFinalGetDatetime;
    }

    /**
     * @param preFinalGetDatetime the preFinalGetDatetime to set
     */
    public void setPreFinalGetDatetime(final String preFinalGetDatetime) {
        this.preFinalGetDatetime = preFinalGetDatetime;
    }

    /**
     * @return the creFinalGetDatetime
     */
    public String getCreFinalGetDatetime() {
        return creFinalGetDatetime;
    }

    /**
     * @param creFinalGetDatetime the creFinalGetDatetime to set
     */
    public void setCreFinalGetDatetime(final String creFinalGetDatetime) {
        this.creFinalGetDatetime = creFinalGetDatetime;
    }

    /**
     * @return the handSumAmount
     */
    public long getHandSumAmount() {
        return handSumAmount;
    }

    /**
     * @param handSumAmount the handSumAmount to set
     */
    public void setHandSumAmount(final long handSumAmount) {
        this.handSumAmount = handSumAmount;
    }

    /**
     * @return the usedStartYearMonth
     */
    public String getUsedStartYearMonth() {
        return usedStartYearMonth;
    }

    /**
     * @param usedStartYearMonth the usedStartYearMonth to set
     */
    public void setUsedStartYearMonth(final String usedStartYearMonth) {
        this.usedStartYearMonth = usedStartYearMonth;
    }

    /**
     * @return the changeablePayFlg
     */
    public String getChangeablePayFlg() {
        return changeablePayFlg;
    }

    /**
     * @param changeablePayFlg the changeablePayFlg to set
     */
    public void setChangeablePayFlg(final String changeablePayFlg) {
        this.changeablePayFlg = changeablePayFlg;
    }

    /**
     * @return the reasonCd
     */
    public String getReasonCd() {
        return reasonCd;
    }

    /**
     * @param reasonCd the reasonCd to set
     */
    public void setReasonCd(final String reasonCd) {
        this.reasonCd = reasonCd;
    }

    /**
    * インスタンスを取得します。
    *
    * @return CardUsageInfoクラスのインスタンス
    */
    public static CardUsageInfo newInstance() {
        // Each call returns a fresh instance with every field at its default.
        return new CardUsageInfo();
    }

    /**
     * @return the esyFinalGetDatetime
     */
    public String getEsyFinalGetDatetime() {
        return esyFinalGetDatetime;
    }

    /**
     * @param esyFinalGetDatetime the esyFinalGetDatetime to set
     */
    public void setEsyFinalGetDatetime(final String esyFinalGetDatetime) {
        this.esyFinalGetDatetime = esyFinalGetDatetime;
    }

    /**
     * @return the esySumAmount
     */
    public long getEsySumAmount() {
        return esySumAmount;
    }

    /**
     * @param esySumAmount the esySumAmount to set
     */
    public void setEsySumAmount(long esySumAmount) {
        this.esySumAmount = esySumAmount;
    }

    /**
     * QRの最終取得日時を取得します
     * @return the qrFinalGetDatetime
     */
    public String getQrFinalGetDatetime() {
        return qrFinalGetDatetime;
    }

    /**
     * QRの最終取得日時をセットします
     * @param qrFinalGetDatetime the qrFinalGetDatetime to set
     */
    public void setQrFinalGetDatetime(final String qrFinalGetDatetime) {
        this.qrFinalGetDatetime = qrFinalGetDatetime;
    }

}
