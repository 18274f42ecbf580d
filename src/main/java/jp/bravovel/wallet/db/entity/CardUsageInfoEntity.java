/*
 * Holds one card-usage result as a plain mutable bean: totals per payment method as long amounts,
 * last-use datetimes and a start year-month as unparsed strings, plus a charge flag and an error
 * code. A caller builds it with the no-argument constructor, fills fields through the setters and
 * reads them back through the getters. No method derives one field from another or checks a value.
 * The constructor starts the sums at 0 and most strings at the empty string, so most unfilled
 * fields read as zero or empty rather than null.
 */
package jp.bravovel.wallet.db.entity;

/**
 * カード利用情報取得
 */
public class CardUsageInfoEntity {

    /**
     * ｗ前払いキャリア差引払い合計金額
     */
    private long preSumAmount;

    /**
     * ｗ前払いキャリア差引払い最終利用日
     */
    private String preFinalGetDatetime;

    /**
     * ｗ前払いクレジット払い合計金額
     */
    private long creSumAmount;

    /**
     * ｗ前払いクレジット払い最終利用日
     */
    private String creFinalGetDatetime;

    /**
     * w後払（キャリア合算請求）利用合計金額（合計）
     */
    private long handSumAmount;

    /**
     * ｗ前払いクレジット自払い合計金額
     */
    private long creSelfSumAmount;

    /**
     * ｗ共通ポイント払い合計金額
     */
    private long commonSumAmount;

    /**
     * ｗ共通ポイント自払い合計金額
     */
    private long commonSelfSumAmount;

    /**
     * w後払（キャリア合算請求）利用の利用開始年月
     */
    private String usedStartYearMonth;

    /**
     * チャージ有無フラグ
     */
    private String changeablePayFlg;

    /**
     * エラーコード
     */
    private String reasonCd;

    /**
     * e-saver残高利用最終利用日時
     */
    private String esyFinalGetDatetime;

    /**
     * e-saver残高合計金額
     */
    private long esySumAmount;

    /**
     * QUICPay 残高利用最終利用日時
     */
    private String qrFinalGetDatetime;

    /**
     * コンストラクタ
     */
    public CardUsageInfoEntity() {
        // 前払いキャリア差引払い合計金額
        setPreSumAmount(0);
        // 前払いキャリア差引払い最終利用日
        setPreFinalGetDatetime("");
        // 前払いクレジット払い合計金額
        setCreSumAmount(0);
        // 前払いクレジット払い最終利用日
        setCreFinalGetDatetime("");
        // 後払い（キャリア合算請求）利用合計金額
        setHandSumAmount(0);
        // 前払いクレジット自払い合計金額
        setCreSelfSumAmount(0);
        // 共通ポイント払い合計金額
        setCommonSumAmount(0);
        // 共通ポイント自払い合計金額
        setCommonSelfSumAmount(0);
        // 後払い（キャリア合算請求）利用の利用開始年月
        setUsedStartYearMonth("");
        // チャージ有無フラグ
        setChangeablePayFlg("");
        // QuicPay残高利用最終利用日時
        setQrFinalGetDatetime("");
    }

    /**
     * @return preSumAmount ｗ前払いキャリア差引払い合計金額
     */
    public long getPreSumAmount() {
        // Returns the stored value unchanged; 0 means either a real zero total or that no setter
        // call replaced the constructor default, and the bean cannot tell the two apart.
        return preSumAmount;
    }

    /**
     * @param preSumAmount ｗ前払いキャリア差引払い合計金額
     */
    public void setPreSumAmount(long preSumAmount) {
        // No range check: a negative amount or any other long is stored as given.
        this.preSumAmount = preSumAmount;
    }

    /**
     * @return creSumAmount ｗ前払いクレジット払い合計金額
     */
    public long getCreSumAmount() {
        return creSumAmount;
    }

    /**
     * @param creSumAmount ｗ前払いクレジット払い合計金額
     */
    public void setCreSumAmount(long creSumAmount) {
        this.creSumAmount = creSumAmount;
    }

    /**
     * @return creSelfSumAmount ｗ前払いクレジット自払い合計金額
     */
    public long getCreSelfSumAmount() {
        // Independent of the credit total above; neither value is computed from the other.
        return creSelfSumAmount;
    }

    /**
     * @param creSelfSumAmount ｗ前払いクレジット自払い合計金額
     */
    public void setCreSelfSumAmount(long creSelfSumAmount) {
        this.creSelfSumAmount = creSelfSumAmount;
    }

    /**
     * @return commonSumAmount ｗ共通ポイント払い合計金額
     */
    public long getCommonSumAmount() {
        // Like the other sums, 0 until a caller sets it.
        return commonSumAmount;
    }

    /**
     * @param commonSumAmount ｗ共通ポイント払い合計金額
     */
    public void setCommonSumAmount(long commonSumAmount) {
        this.commonSumAmount = commonSumAmount;
    }

    /**
     * @return commonSelfSumAmount ｗ共通ポイント自払い合計金額
     */
    public long getCommonSelfSumAmount() {
        return commonSelfSumAmount;
    }

    /**
     * @param commonSelfSumAmount ｗ共通ポイント自払い合計金額
     */
    public void setCommonSelfSumAmount(long commonSelfSumAmount) {
        this.commonSelfSumAmount = commonSelfSumAmount;
    }

    /**
     * @return preFinalGetDatetime ｗ前払いキャリア差引払い最終利用日
     */
    public String getPreFinalGetDatetime() {
        // Kept as the raw string the setter received; no date format is enforced, and the
        // constructor default is the empty string.
        return preFinalGetDatetime;
    }

    /**
     * @param preFinalGetDatetime ｗ前払いキャリア差引払い最終利用日
     */
    public void setPreFinalGetDatetime(String preFinalGetDatetime) {
        // Passing null here replaces the empty-string default, so readers that call string methods
        // on the result must then handle null.
        this.preFinalGetDatetime = preFinalGetDatetime;
    }

    /**
     * @return creFinalGetDatetime ｗ前払いクレジット払い最終利用日
     */
    public String getCreFinalGetDatetime() {
        return creFinalGetDatetime;
    }

    /**
     * @param creFinalGetDatetime ｗ前払いクレジット払い最終利用日
     */
    public void setCreFinalGetDatetime(String creFinalGetDatetime) {
        this.creFinalGetDatetime = creFinalGetDatetime;
    }

    /**
     * @return handSumAmount ｗ後払（キャリア合算請求）利用の利用合計金額（合計）
     */
    public long getHandSumAmount() {
        // This value is not computed from the prepaid sums or any other amount; it is whatever the
        // last setter call stored.
        return handSumAmount;
    }

    /**
     * @param handSumAmount ｗ後払（キャリア合算請求）利用の利用合計金額（合計）
     */
    public void setHandSumAmount(long handSumAmount) {
        this.handSumAmount = handSumAmount;
    }

    /**
     * @return usedStartYearMonth ｗ後払（キャリア合算請求）利用の利用開始年月
     */
    public String getUsedStartYearMonth() {
        // The year-month is stored as text with no format check; the default is the empty string.
        return usedStartYearMonth;
    }

    /**
     * @param usedStartYearMonth ｗ後払（キャリア合算請求）利用の利用開始年月
     */
    public void setUsedStartYearMonth(String usedStartYearMonth) {
        this.usedStartYearMonth = usedStartYearMonth;
    }

    /**
     * @return changeablePayFlg チャージ有無フラグ
     */
    public String getChangeablePayFlg() {
        // The flag is an opaque string; this class attaches no meaning to any value, and the
        // default is empty.
        return changeablePayFlg;
    }

    /**
     * @param changeablePayFlg チャージ有無フラグ
     */
    public void setChangeablePayFlg(String changeablePayFlg) {
        this.changeablePayFlg = changeablePayFlg;
    }

    /**
     * @return reasonCd エラーコード
     */
    public String getReasonCd() {
        // The constructor never sets this field, so this returns null until setReasonCd is called,
        // unlike most other string fields.
        return reasonCd;
    }

    /**
     * @param reasonCd エラーコード
     */
    public void setReasonCd(String reasonCd) {
        this.reasonCd = reasonCd;
    }

    /**
     * @return esyFinalGetDatetime e-saver残高利用最終利用日時
     */
    public String getEsyFinalGetDatetime() {
        // The constructor also skips this field, so it returns null when unset, while the other
        // last-use datetimes default to the empty string.
        return esyFinalGetDatetime;
    }

    /**
     * @param esyFinalGetDatetime e-saver残高利用最終利用日時
     */
    public void setEsyFinalGetDatetime(String esyFinalGetDatetime) {
        this.esyFinalGetDatetime = esyFinalGetDatetime;
    }

    /**
     * @return esySumAmount e-saver残高合計金額
     */
    public long getEsySumAmount() {
        // The constructor does not set this field, but as a long field it still starts at 0 like
        // the other totals.
        return esySumAmount;
    }

    /**
     * @param esySumAmount e-saver残高合計金額
     */
    public void setEsySumAmount(long esySumAmount) {
        this.esySumAmount = esySumAmount;
    }

    /**
     * @return qrFinalGetDatetime QUICPay残高利用最終利用日時
     */
    public String getQrFinalGetDatetime() {
        // Defaults to the empty string from the constructor.
        return qrFinalGetDatetime;
    }

    /**
     * @param qrFinalGetDatetime QUICPay残高利用最終利用日時
     */
    public void setQrFinalGetDatetime(String qrFinalGetDatetime) {
        // Overwrites the previous value; the last setter call wins and no earlier value is kept.
        this.qrFinalGetDatetime = qrFinalGetDatetime;
    }

}
