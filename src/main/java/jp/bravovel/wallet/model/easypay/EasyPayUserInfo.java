/*
 * Holds the user's amount and limit figures for the payment feature as a mutable bean filled
 * through setters. Some getters clamp negative values to 0 on read, while the others return what
 * was stored.
 */
package jp.bravovel.wallet.model.easypay;

public class EasyPayUserInfo {
    /**
     * 空のインスタンスを返す。
     *
     * @return 空のインスタンス
     */
    public static EasyPayUserInfo newInstance() {
        return new EasyPayUserInfo();
    }

    private long totalAmt;
    private long processingAmt;
    private long allTotalAmt;
    private long availableAmt;
    private long limitAmt;
    private int userLimitAmt;
    private long regultLimitAmt;
    private long userAvailableAmt;

    /**
     * Negative stored values read as 0; for example -500 returns 0 while 1200 returns 1200, and
     * the field itself keeps the negative number. getAvailableAmt and getLimitAmt clamp the same
     * way, while totalAmt, processingAmt and the remaining getters do not.
     */
    public long getAllTotalAmt() {
        return allTotalAmt < 0 ? 0 : allTotalAmt;
    }

    public void setAllTotalAmt(long allTotalAmt) {
        this.allTotalAmt = allTotalAmt;
    }

    public long getTotalAmt() {
        return totalAmt;
    }

    public void setTotalAmt(long totalAmt) {
        this.totalAmt = totalAmt;
    }

    public long getProcessingAmt() {
        return processingAmt;
    }

    public void setProcessingAmt(long processingAmt) {
        this.processingAmt = processingAmt;
    }

    public long getAvailableAmt() {
        return availableAmt < 0 ? 0 : availableAmt;
    }

    public void setAvailableAmt(long availableAmt) {
        this.availableAmt = availableAmt;
    }

    public long getLimitAmt() {
        return limitAmt < 0 ? 0 : limitAmt;
    }

    public void setLimitAmt(long limitAmt) {
        this.limitAmt = limitAmt;
    }

    /**
     * userLimitAmt is an int while the other amounts are long, so values set here are bounded by
     * the int range.
     */
    public int getUserLimitAmt() {
        return userLimitAmt;
    }

    public void setUserLimitAmt(int userLimitAmt) {
        this.userLimitAmt = userLimitAmt;
    }

    public long getRegultLimitAmt() {
        return regultLimitAmt;
    }

    public void setRegultLimitAmt(long regultLimitAmt) {
        this.regultLimitAmt = regultLimitAmt;
    }

    public long getUserAvailableAmt() {
        return userAvailableAmt;
    }

    public void setUserAvailableAmt(long userAvailableAmt) {
        this.userAvailableAmt = userAvailableAmt;
    }
}
