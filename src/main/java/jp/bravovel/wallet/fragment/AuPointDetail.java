/*
 * Plain holder for one point earn-or-use history entry, filled through setters and read through
 * the matching getters; no field is checked or derived from another.
 */
package jp.bravovel.wallet.fragment;

/**
 * auポイント獲得・利用詳細オブジェクト
 */
public class AuPointDetail {

    // 表示履歴通知日時（ポイント獲得・利用日）
    private String mPointHpnDate;
    // 履歴種別
    private String mPointProcName;
    // ポイント履歴明細ポイント数
    private int mPoint;
    // ポイント利用商品名
    private String mCommodity;
    // ポイント種別
    private String mPointType;

    /** コンストラクタ **/
    public AuPointDetail() {

        // The four text fields start as empty strings, so a new entry can be shown without null
        // checks, while mPoint keeps Java's default 0. A setter given null still stores null.
        mPointHpnDate = "";
        mPointProcName = "";
        mCommodity = "";
        mPointType = "";
    }

    /** 表示履歴通知日時（ポイント獲得・利用日）を取得 **/
    public String getPointHpnDate() {
        return mPointHpnDate;
    }

    /** 表示履歴通知日時（ポイント獲得・利用日）を設定 **/
    public void setPointHpnDate(String pPointHpnDate) {
        this.mPointHpnDate = pPointHpnDate;
    }

    /** 履歴種別を取得 **/
    public String getPointProcName() {
        return mPointProcName;
    }

    /** 履歴種別を設定 **/
    public void setPointProcName(String pPointProcName) {
        this.mPointProcName = pPointProcName;
    }

    /** ポイント数を取得 **/
    public int getPoint() {
        return mPoint;
    }

    /** ポイント数を設定 **/
    public void setPoint(int pPoint) {
        // Stored as given; zero or negative counts are not rejected.
        this.mPoint = pPoint;
    }

    /** ポイント利用商品名を取得 **/
    public String getCommodity() {
        return mCommodity;
    }

    /** ポイント利用商品名を設定 **/
    public void setCommodity(String pCommodity) {
        this.mCommodity = pCommodity;
    }

    /** ポイント種別を取得 **/
    public String getPointType() {
        return mPointType;
    }

    /** ポイント種別を設定 **/
    public void setPointType(String pPointType) {
        this.mPointType = pPointType;
    }

}
