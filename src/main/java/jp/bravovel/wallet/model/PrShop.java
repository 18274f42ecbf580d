package jp.bravovel.wallet.model;

/**
 * Strings start null, and the int flags and displayOrder start at 0. Setters store their input
 * unchanged.
 */
public class PrShop extends BaseParameter {

    /**
     * ファクトリーメソッド.
     * @return PrShopクラスのインスタンス
     */
    public static PrShop newInstance() {
        return new PrShop();
    }

    /**
     * 表示順.
     */
    private int displayOrder;

    /**
     * PRイメージURL.
     */
    private String prShopImageUrl;

    /**
     * PRショップタイトル.
     */
    private String prShopTitle;

    /**
     * PRショップ説明文.
     */
    private String prShopContents;

    /**
     * PRショップページURL.
     */
    private String prShopPageUrl;

    /**
     * エントリーメッセージ.
     */
    private String prShopEntryMsg;

    /**
     * 同梱クーポンフラグ.
     */
    private int prShopSmartpassAmenityFlg;

    /**
     * 提携番号(ID).
     */
    private String submitId;

    /**
     * ターゲティング判定フラグ.
     */
    private int targetingFlg;

    /**
     * PRスタンプ.
     */
    private int prShopStampFlg;

    /**
     * PRショップ更新日付 (yyyymmdd).
     */
    private long updateDate;

    /**
     * 表示順を取得.
     * @return 表示順
     */
    public int getDisplayOrder() {
        // Reads 0 when never set, so entries never given an order all share 0.
        return displayOrder;
    }

    /**
     * 表示順を設定.
     * @param displayOrder 表示順
     */
    public void setDisplayOrder(final int displayOrder) {
        this.displayOrder = displayOrder;
    }

    /**
     * PRイメージURLを取得.
     * @return PRイメージURL
     */
    public String getPrShopImageUrl() {
        return prShopImageUrl;
    }

    /**
     * PRイメージURLを設定.
     * @param prShopImageUrl PRイメージURL
     */
    public void setPrShopImageUrl(final String prShopImageUrl) {
        this.prShopImageUrl = prShopImageUrl;
    }

    /**
     * PRショップタイトルを取得.
     * @return PRショップタイトル
     */
    public String getPrShopTitle() {
        return prShopTitle;
    }

    /**
     * PRショップタイトルを設定.
     * @param prShopTitle PRショップタイトル
     */
    public void setPrShopTitle(final String prShopTitle) {
        this.prShopTitle = prShopTitle;
    }

    /**
     * PRショップ説明文を取得.
     * @return PRショップ説明文
     */
    public String getPrShopContents() {
        return prShopContents;
    }

    /**
     * PRショップ説明文を設定.
     * @param prShopContents PRショップ説明文
     */
    public void setPrShopContents(final String prShopContents) {
        this.prShopContents = prShopContents;
    }

    /**
     * PRショップページURLを取得.
     * @return PRショップページURL
     */
    public String getPrShopPageUrl() {
        return prShopPageUrl;
    }

    /**
     * PRショップページURLを設定.
     * @param prShopPageUrl PRショップページURL
     */
    public void setPrShopPageUrl(final String prShopPageUrl) {
        this.prShopPageUrl = prShopPageUrl;
    }

    /**
     * エントリーメッセージを取得.
     * @return エントリーメッセージ
     */
    public String getPrShopEntryMsg() {
        return prShopEntryMsg;
    }

    /**
     * エントリーメッセージを設定.
     * @param prShopEntryMsg エントリーメッセージ
     */
    public void setPrShopEntryMsg(final String prShopEntryMsg) {
        this.prShopEntryMsg = prShopEntryMsg;
    }

    /**
     * 同梱クーポンフラグを取得.
     * @return 同梱クーポンフラグ
     */
    public int getPrShopSmartpassAmenityFlg() {
        return prShopSmartpassAmenityFlg;
    }

    /**
     * 同梱クーポンフラグを設定.
     * @param prShopSmartpassAmenityFlg 同梱クーポンフラグ
     */
    public void setPrShopSmartpassAmenityFlg(final int prShopSmartpassAmenityFlg) {
        this.prShopSmartpassAmenityFlg = prShopSmartpassAmenityFlg;
    }

    /**
     * 提携番号(ID)を取得.
     * @return 提携番号(ID)
     */
    public String getSubmitId() {
        return submitId;
    }

    /**
     * 提携番号(ID)を設定.
     * @param submitId 提携番号(ID)
     */
    public void setSubmitId(final String submitId) {
        this.submitId = submitId;
    }

    /**
     * ターゲティング判定フラグを取得.
     * @return ターゲティング判定フラグ
     */
    public int getTargetingFlg() {
        return targetingFlg;
    }

    /**
     * ターゲティング判定フラグを設定.
     * @param targetFlg ターゲティング判定フラグ
     */
    public void setTargetingFlg(final int targetFlg) {
        // The parameter name differs from the field, but the value goes into targetingFlg.
        this.targetingFlg = targetFlg;
    }

    /**
     * PRスタンプを取得.
     * @return PRスタンプ
     */
    public int getPrShopStampFlg() {
        return prShopStampFlg;
    }

    /**
     * PRスタンプを設定.
     * @param stampFlg PRスタンプ
     */
    public void setPrShopStampFlg(final int stampFlg) {
        this.prShopStampFlg = stampFlg;
    }

    /**
     * PRショップ更新日付を取得 (yyyymmdd).
     * @return PRショップ更新日付 (yyyymmdd)
     */
    public long getUpdateDate() {
        // The date is kept as a yyyymmdd number. With eight digits, year first, numeric order
        // matches calendar order, so values compare correctly with < and >.
        return updateDate;
    }

    /**
     * PRショップ更新日付を設定 (yyyymmdd).
     * @param date PRショップ更新日付 (yyyymmdd)
     */
    public void setUpdateDate(final long date) {
        // No check that the value has eight digits. An unset date stays 0.
        this.updateDate = date;
    }

}
