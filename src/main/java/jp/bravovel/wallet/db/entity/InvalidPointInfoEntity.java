package jp.bravovel.wallet.db.entity;

/**
 * 失効予定ポイント情報データテーブル<br>
 */
public class InvalidPointInfoEntity {

    /**
     * 共通ポイント 失効予定ポイント
     */
    private int toBeInvalidCmnPoint;

    /**
     * auID 失効予定ポイント
     */
    private int toBeInvalidAuIdPoint;

    /**
     * Ponta 失効予定ポイント
     */
    private int toBeInvalidPontaPoint;

    /**
     * 資格限定ポイント・失効ポイント 失効予定ポイント
     */
    private int toBeInvalidPointTotal;

    /**
     * 失効予定日
     */
    private String toBeInvalidDate;

    /**
     * コンストラクタ
     */
    public InvalidPointInfoEntity() {
        // 共通ポイント 失効予定ポイント
        setToBeInvalidCmnPoint(-1);
        // auID 失効予定ポイント
        setToBeInvalidAuIdPoint(-1);
        // Ponta 失効予定ポイント
        setToBeInvalidPontaPoint(-1);
        // 資格限定ポイント・失効ポイント 失効予定ポイント
        setToBeInvalidPointTotal(-1);
        // 失効予定日
        setToBeInvalidDate(null);
    }

    /**
     * @return 共通ポイント 失効予定ポイント
     */
    public int getToBeInvalidCmnPoint() {
        // All four point counts start at -1, so any value of 0 or above came from a setter. The
        // type is int, so counts above 2,147,483,647 do not fit.
        return toBeInvalidCmnPoint;
    }

    /**
     * @param toBeInvalidCmnPoint 共通ポイント 失効予定ポイント
     */
    public void setToBeInvalidCmnPoint(int toBeInvalidCmnPoint) {
        this.toBeInvalidCmnPoint = toBeInvalidCmnPoint;
    }

    /**
     * @return auID 失効予定ポイント
     */
    public int getToBeInvalidAuIdPoint() {
        return toBeInvalidAuIdPoint;
    }

    /**
     * @param toBeInvalidAuIdPoint auID 失効予定ポイント
     */
    public void setToBeInvalidAuIdPoint(int toBeInvalidAuIdPoint) {
        this.toBeInvalidAuIdPoint = toBeInvalidAuIdPoint;
    }

    /**
     * @return Ponta 失効予定ポイント
     */
    public int getToBeInvalidPontaPoint() {
        return toBeInvalidPontaPoint;
    }

    /**
     * @param toBeInvalidPontaPoint Ponta 失効予定ポイント
     */
    public void setToBeInvalidPontaPoint(int toBeInvalidPontaPoint) {
        this.toBeInvalidPontaPoint = toBeInvalidPontaPoint;
    }

    /**
     * @return 資格限定ポイント・失効ポイント 失効予定ポイント
     */
    public int getToBeInvalidPointTotal() {
        // Also -1 by default. The setter accepts negatives without checks, so a -1 set explicitly
        // looks the same as one never set.
        return toBeInvalidPointTotal;
    }

    /**
     * @param toBeInvalidPointTotal 資格限定ポイント・失効ポイント 失効予定ポイント
     */
    public void setToBeInvalidPointTotal(int toBeInvalidPointTotal) {
        this.toBeInvalidPointTotal = toBeInvalidPointTotal;
    }

    /**
     * @return 失効予定日
     */
    public String getToBeInvalidDate() {
        // Null until set, not "" as in the sibling entities. Check for null before calling String
        // methods.
        return toBeInvalidDate;
    }

    /**
     * @param toBeInvalidDate 失効予定日
     */
    public void setToBeInvalidDate(String toBeInvalidDate) {
        this.toBeInvalidDate = toBeInvalidDate;
    }
}
