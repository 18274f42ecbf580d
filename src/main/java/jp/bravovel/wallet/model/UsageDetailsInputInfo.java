/*
 * Carries a creation time string plus HTTP response and result codes for two separate calls, as a
 * mutable bean filled through setters after newInstance.
 */
package jp.bravovel.wallet.model;

public class UsageDetailsInputInfo extends BaseParameter {
    /**
     * 空のインスタンスを返す。
     *
     * @return 空のインスタンス
     */
    public static UsageDetailsInputInfo newInstance() {
        return new UsageDetailsInputInfo();
    }

    /**
     * 作成日時
     */
    private String createDate = "";

    /**
     * HTTPレスポンスコード
     */
    private int codeisyHttpResCd;

    /**
     * 結果コード
     */
    private String codeisyResultCd;

    /**
     * HTTPレスポンスコード
     */
    private int bruleeHttpResCd;

    /**
     * Returns an empty string rather than null until a value is set, because the field starts as
     * ""; passing null to the setter removes that guarantee.
     */
    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }


    /**
     * Reads 0 until set, as bruleeHttpResCd does, so a stored 0 may also mean no code was
     * recorded.
     */
    public int getCodeisyHttpResCd() {
        return codeisyHttpResCd;
    }

    public void setCodeisyHttpResCd(int codeisyHttpResCd) {
        this.codeisyHttpResCd = codeisyHttpResCd;
    }

    public String getCodeisyResultCd() {
        return codeisyResultCd;
    }

    public void setCodeisyResultCd(String codeisyResultCd) {
        this.codeisyResultCd = codeisyResultCd;
    }

    public int getBruleeHttpResCd() {
        return bruleeHttpResCd;
    }

    public void setBruleeHttpResCd(int bruleeHttpResCd) {
        this.bruleeHttpResCd = bruleeHttpResCd;
    }
}
