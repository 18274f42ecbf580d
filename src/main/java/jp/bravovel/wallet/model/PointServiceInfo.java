package jp.bravovel.wallet.model;

/**
 * One point-service entry. Strings start null; the times are kept as the text the server or the table gave.
 */
public class PointServiceInfo extends BaseParameter {
    private String itemId;
    private int displayOrder;
    private String titleText;
    private String detailText;
    private String outUrl;
    private String dispImg;
    private String lastUpdateTime;
    private String lastConfirmTime;

    /**
     * クラスの新しいインスタンス。
     *
     * @return 新しくPointServiceInfoインスタンス
     */
    public static PointServiceInfo newInstance() {
        return new PointServiceInfo();
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(final String itemId) {
        this.itemId = itemId;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(final int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(final String titleText) {
        this.titleText = titleText;
    }

    public String getDetailText() {
        return detailText;
    }

    public void setDetailText(final String detailText) {
        this.detailText = detailText;
    }

    public String getOutUrl() {
        return outUrl;
    }

    public void setOutUrl(final String outUrl) {
        this.outUrl = outUrl;
    }

    public String getDispImg() {
        return dispImg;
    }

    public void setDispImg(final String dispImg) {
        this.dispImg = dispImg;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(final String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getLastConfirmTime() {
        return lastConfirmTime;
    }

    public void setLastConfirmTime(final String lastConfirmTime) {
        this.lastConfirmTime = lastConfirmTime;
    }
}
