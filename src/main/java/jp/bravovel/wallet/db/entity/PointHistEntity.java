package jp.bravovel.wallet.db.entity;

/**
 * ポイント履歴データテーブル<br>
 */
public class PointHistEntity {
    /**
     * ポイント発行日
     */
    private String pointHpnDate;
    /**
     * 取得ポイント
     */
    private int point;
    /**
     * ポイント処理名
     */
    private String pointProcName;
    /**
     * ポイント獲得予定日
     */
    private String pointObtnExpctDate;
    /**
     * ポイント種別
     */
    private String pointType;
    /**
     * 商品名称
     */
    private String commodity;

    /**
     * コンストラクタ
     */
    public PointHistEntity() {
        // ポイント発行日
        setPointHpnDate(null);
        // 取得ポイント
        setPoint(-1);
        // ポイント処理名
        setPointProcName(null);
        // 商品名称
        setCommodity(null);
    }

    /**
     * @return ポイント発行日
     */
    public String getPointHpnDate() {
        // The constructor sets this to null explicitly, as it does the process name and commodity.
        return pointHpnDate;
    }

    /**
     * @param pointHpnDate ポイント発行日
     */
    public void setPointHpnDate(String pointHpnDate) {
        this.pointHpnDate = pointHpnDate;
    }

    /**
     * @return 取得ポイント
     */
    public int getPoint() {
        // Defaults to -1, so a 0 here is a real value from a setter.
        return point;
    }

    /**
     * @param point 取得ポイント
     */
    public void setPoint(int point) {
        this.point = point;
    }

    /**
     * @return ポイント処理名
     */
    public String getPointProcName() {
        return pointProcName;
    }

    /**
     * @param pointProcName ポイント処理名
     */
    public void setPointProcName(String pointProcName) {
        this.pointProcName = pointProcName;
    }

    /**
     * @return pointObtnExpctDate ポイント獲得予定日
     */
    public String getPointObtnExpctDate() {
        // The constructor skips this field, so it stays null until set, the same as the explicit
        // nulls beside it.
        return pointObtnExpctDate;
    }

    /**
     * @param pointObtnExpctDate ポイント獲得予定日
     */
    public void setPointObtnExpctDate(String pointObtnExpctDate) {
        this.pointObtnExpctDate = pointObtnExpctDate;
    }

    /**
     * @return pointType ポイント種別
     */
    public String getPointType() {
        // Also null by default. Every String field of this class starts as null, not "".
        return pointType;
    }

    /**
     * @param pointType ポイント種別
     */
    public void setPointType(String pointType) {
        this.pointType = pointType;
    }

    /**
     * @return commodity 商品名称
     */
    public String getCommodity() {
        return commodity;
    }

    /**
     * @param commodity 商品名称
     */
    public void setCommodity(String commodity) {
        this.commodity = commodity;
    }
}
