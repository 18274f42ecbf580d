/*
 * Holds points due to expire, split across three sources, plus a total and an expiry date, as a
 * BaseParameter. The int fields read 0 until set, and the date reads null.
 */
package jp.bravovel.wallet.model;

/**
 * 失効予定ポイント情報
 *
 */
public class InvalidPointInfo extends BaseParameter {

    /**
     * The three per-source amounts are independent ints; nothing here adds them up.
     */
    private int toBeInvalidCmnPoint;
    private int toBeInvalidAuIdPoint;
    private int toBeInvalidPontaPoint;
    /**
     * The total is set on its own rather than computed from the three parts, so its value depends
     * entirely on what the caller supplies.
     */
    private int toBeInvalidPointTotal;
    /**
     * Kept as a string; no date parsing or format check happens in this class.
     */
    private String toBeInvalidDate;

    /**
     * クラスの新しいインスタンス。
     *
     * @return 新しくInvalidPointInfoインスタンス
     */
    public static InvalidPointInfo newInstance() {
        return new InvalidPointInfo();
    }

    /**
     * @return Common内失効予定ポイント
     */
    public int getToBeInvalidCmnPoint() {
        return toBeInvalidCmnPoint;
    }

    /**
     * @param toBeInvalidCmnPoint Common内失効予定ポイント
     */
    public void setToBeInvalidCmnPoint(final int toBeInvalidCmnPoint) {
        this.toBeInvalidCmnPoint = toBeInvalidCmnPoint;
    }

    /**
     * @return au ID内失効予定ポイント
     */
    public int getToBeInvalidAuIdPoint() {
        return toBeInvalidAuIdPoint;
    }

    /**
     * @param toBeInvalidAuIdPoint au ID内失効予定ポイント
     */
    public void setToBeInvalidAuIdPoint(final int toBeInvalidAuIdPoint) {
        this.toBeInvalidAuIdPoint = toBeInvalidAuIdPoint;
    }

    /**
     * @return Ponta内失効予定ポイント
     */
    public int getToBeInvalidPontaPoint() {
        return toBeInvalidPontaPoint;
    }

    /**
     * @param toBeInvalidPontaPoint Ponta内失効予定ポイント
     */
    public void setToBeInvalidPontaPoint(final int toBeInvalidPontaPoint) {
        this.toBeInvalidPontaPoint = toBeInvalidPontaPoint;
    }

    /**
     * @return 失効予定合計ポイント
     */
    public int getToBeInvalidPointTotal() {
        return toBeInvalidPointTotal;
    }

    /**
     * @param toBeInvalidPointTotal 失効予定合計ポイント
     */
    public void setToBeInvalidPointTotal(final int toBeInvalidPointTotal) {
        this.toBeInvalidPointTotal = toBeInvalidPointTotal;
    }

    /**
     * @return 失効予定日
     */
    public String getToBeInvalidDate() {
        return toBeInvalidDate;
    }

    /**
     * @param toBeInvalidDate 失効予定日
     */
    public void setToBeInvalidDate(final String toBeInvalidDate) {
        this.toBeInvalidDate = toBeInvalidDate;
    }

    @Override
    public String toString() {
        // Appends the fields after the parent's text, mostly one per line, which makes it useful
        // for log output of a single entry.
        return super.toString() + "InvalidPointInfo{"
                + " toBeInvalidCmnPoint=" + toBeInvalidCmnPoint
                + "\n toBeInvalidAuIdPoint=" + toBeInvalidAuIdPoint
                + "\ntoBeInvalidPontaPoint=" + toBeInvalidPontaPoint
                + "\n toBeInvalidPointTotal=" + toBeInvalidPointTotal
                + "\n toBeInvalidDate=" + toBeInvalidDate
                + "\n}";
    }
}
