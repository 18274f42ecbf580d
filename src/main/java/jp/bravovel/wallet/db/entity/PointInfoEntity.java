package jp.bravovel.wallet.db.entity;

/**
 * ポイント情報データテーブル<br>
 */
public class PointInfoEntity {

    /**
     * WalletPoint口座状況
     */
    private int pointStatus;
    /**
     * 共通ポイント利用可能ポイント
     */
    private long useableCmnPoint;
    /**
     * auID利用可能ポイント
     */
    private long useableAuIdPoint;
    /**
     * Ponta利用可能ポイント
     */
    private long useablePontaPoint;
    /**
     * 資格限定ポイント・失効ポイント利用可能ポイント
     */
    private long useablePointTotal;
    /**
     * 仮付与ポイント
     */
    private long tempObtnPoint;
    /**
     * 利用可能P組み合わせパターン
     */
    private int pointUseable;
    /**
     * Ponta連携ステータス
     */
    private String pontaLinkStatus;
    /**
     * 最終更新日
     */
    private long updateDate;

    /**
     * コンストラクタ
     */
    public PointInfoEntity() {

        // WalletPoint口座状況
        setPointStatus(-1);
        // 共通ポイント利用可能ポイント
        setUseableCmnPoint(-1L);
        // auID利用可能ポイント
        setUseableAuIdPoint(-1L);
        // Ponta利用可能ポイント
        setUseablePontaPoint(-1L);
        // 資格限定ポイント・失効ポイント利用可能ポイント
        setUseablePointTotal(-1L);
        // 仮付与ポイント
        setTempObtnPoint(-1L);
        // 利用可能P組み合わせパターン
        setPointUseable(-1);
        // Ponta連携ステータス
        setPontaLinkStatus("");
        // 最終更新日
        setUpdateDate(-1L);
    }

    /**
     * @return pointStatus WalletPoint口座状況
     */
    public int getPointStatus() {
        // Starts at -1 like the other numeric fields here, so a 0 is a value someone set.
        return pointStatus;
    }

    /**
     * @param pointStatus WalletPoint口座状況
     */
    public void setPointStatus(int pointStatus) {
        this.pointStatus = pointStatus;
    }

    /**
     * @return useableCmnPoint 共通ポイント利用可能ポイント
     */
    public long getUseableCmnPoint() {
        // A long that defaults to -1. Use hasUseableCmnPoint when only "any points at all"
        // matters.
        return useableCmnPoint;
    }

    /**
     * @return 共通ポイント利用可能ポイントが0より大きい場合はtrue
     * @see PointInfoEntity#getUseableCmnPoint()
     */
    public boolean hasUseableCmnPoint() {
        // The test is strictly greater than 0, so it returns false for both the default -1 and a
        // real 0. A false result therefore does not show whether the value was set. For example, 1
        // gives true, while 0 and -1 give false.
        return useableCmnPoint > 0;
    }

    /**
     * @param useableCmnPoint 共通ポイント利用可能ポイント
     */
    public void setUseableCmnPoint(long useableCmnPoint) {
        this.useableCmnPoint = useableCmnPoint;
    }

    /**
     * @return useableAuIdPoint auID利用可能ポイント
     */
    public long getUseableAuIdPoint() {
        return useableAuIdPoint;
    }

    /**
     * @param useableAuIdPoint auID利用可能ポイント
     */
    public void setUseableAuIdPoint(long useableAuIdPoint) {
        this.useableAuIdPoint = useableAuIdPoint;
    }

    /**
     * @return useablePontaPoint Ponta利用可能ポイント
     */
    public long getUseablePontaPoint() {
        return useablePontaPoint;
    }

    /**
     * @param useablePontaPoint Ponta利用可能ポイント
     */
    public void setUseablePontaPoint(long useablePontaPoint) {
        this.useablePontaPoint = useablePontaPoint;
    }

    /**
     * @return useablePointTotal 資格限定ポイント・失効ポイント利用可能ポイント
     */
    public long getUseablePointTotal() {
        return useablePointTotal;
    }

    /**
     * @param useablePointTotal 資格限定ポイント・失効ポイント利用可能ポイント
     */
    public void setUseablePointTotal(long useablePointTotal) {
        this.useablePointTotal = useablePointTotal;
    }

    /**
     * @return tempObtnPoint 仮付与ポイント
     */
    public long getTempObtnPoint() {
        // Also -1 until set. A negative value here is never checked or rejected.
        return tempObtnPoint;
    }

    /**
     * @param tempObtnPoint 仮付与ポイント
     */
    public void setTempObtnPoint(long tempObtnPoint) {
        this.tempObtnPoint = tempObtnPoint;
    }

    /**
     * @return pointUseable 利用可能P組み合わせパターン
     */
    public int getPointUseable() {
        return pointUseable;
    }

    /**
     * @param pointUseable 利用可能P組み合わせパターン
     */
    public void setPointUseable(int pointUseable) {
        this.pointUseable = pointUseable;
    }

    /**
     * @return pontaLinkStatus Ponta連携ステータス
     */
    public String getPontaLinkStatus() {
        // Empty string by default. Setting null is allowed, and isPontaLinkedState still returns
        // false for it.
        return pontaLinkStatus;
    }

    /**
     * @param pontaLinkStatus Ponta連携ステータス
     */
    public void setPontaLinkStatus(String pontaLinkStatus) {
        this.pontaLinkStatus = pontaLinkStatus;
    }

    /**
     * Ponta口座連携済みの状態かどうかを判定する
     *
     * @return Ponta口座連携済みの状態の場合はtrue(連携済み), それ以外の場合はfalse(未連携)
     */
    public boolean isPontaLinkedState() {
        // Only the exact text "1" counts as linked. The default "", as well as "01", " 1" and
        // null, all give false. Null does not throw because the literal is the receiver.
        return "1".equals(getPontaLinkStatus()) ? true : false;
    }

    /**
     * @return updateDate 最終更新日
     */
    public long getUpdateDate() {
        // A long, not a date string as in the other entities; it holds -1 until set.
        return updateDate;
    }

    /**
     * @param updateDate 最終更新日
     */
    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }
}
