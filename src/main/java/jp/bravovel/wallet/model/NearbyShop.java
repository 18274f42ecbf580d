package jp.bravovel.wallet.model;

/**
 * One nearby-shop entry. Strings start null, and the order and the flags start at 0.
 */
public class NearbyShop extends BaseParameter {
    private int displayOrder;
    private String bannerUrl;
    private String brandName;
    private String contents;
    private String linkUrl;
    private String entryMsg;
    private int smartpassAmenityFlg;
    private String shopName;
    private int stampFlg;
    private int targetingFlg;

    /**
     * クラスの新しいインスタンス。
     *
     * @return 新しくNearbyShopインスタンス
     */
    public static NearbyShop newInstance() {
        return new NearbyShop();
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(final int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(final String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(final String brandName) {
        this.brandName = brandName;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(final String contents) {
        this.contents = contents;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(final String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getEntryMsg() {
        return entryMsg;
    }

    public void setEntryMsg(final String entryMsg) {
        this.entryMsg = entryMsg;
    }

    public int getSmartpassAmenityFlg() {
        return smartpassAmenityFlg;
    }

    public void setSmartpassAmenityFlg(final int smartpassAmenityFlg) {
        this.smartpassAmenityFlg = smartpassAmenityFlg;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(final String shopName) {
        this.shopName = shopName;
    }

    public int getStampFlg() {
        return stampFlg;
    }

    public void setStampFlg(final int stampFlg) {
        this.stampFlg = stampFlg;
    }

    public int getTargetingFlg() {
        return targetingFlg;
    }

    public void setTargetingFlg(final int targetingFlg) {
        this.targetingFlg = targetingFlg;
    }
}
