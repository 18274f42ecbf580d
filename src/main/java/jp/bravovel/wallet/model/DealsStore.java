package jp.bravovel.wallet.model;

/**
 * One deals-store entry. Strings start null, and the order and both flags start at 0.
 */
public class DealsStore extends BaseParameter {
    /**
     * DisplayOrder is only stored. No sorting happens in this class.
     */
    private int DisplayOrder;
    private String BrandImg   = null;
    private String BrandName  = null;
    private String BrandText  = null;
    private String BrandOutUrl   = null;
    /**
     * The flags are plain ints stored as given, and no range of values is enforced.
     */
    private int BrandSpAmenityFlg;
    private int BrandShopStampFlg;
    /**
     * CloMessage stays null until set.
     */
    private String CloMessage = null;

    /**
     * クラスの新しいインスタンス。
     *
     * @return 新しくDealsStoreインスタンス
     */
    public static DealsStore newInstance() {
        return new DealsStore();
    }

    /**
     * DisplayOrderを取得します。
     *
     * @return value DisplayOrder
     */
    public int getDisplayOrder() {
        return DisplayOrder;
    }

    /**
     * DisplayOrderをセットします。
     *
     * @param displayOrder
     *            displayOrder
     */
    public void setDisplayOrder(int displayOrder) {
        this.DisplayOrder = displayOrder;
    }

    /**
     * BrandImgを取得します。
     *
     * @return value BrandImg
     */
    public String getBrandImg() {
        return BrandImg;
    }

    /**
     * BrandImgをセットします。
     *
     * @param brandImg
     *            brandImg
     */
    public void setBrandImg(String brandImg) {
        this.BrandImg = brandImg;
    }

    /**
     * BrandNameを取得します。
     *
     * @return value BrandName
     */
    public String getBrandName() {
        return BrandName;
    }

    /**
     * BrandNameをセットします。
     *
     * @param brandName
     *            brandName
     */
    public void setBrandName(String brandName) {
        this.BrandName = brandName;
    }

    /**
     * BrandTextを取得します。
     *
     * @return value BrandText
     */
    public String getBrandText() {
        return BrandText;
    }

    /**
     * BrandTextをセットします。
     *
     * @param brandText
     *            brandText
     */
    public void setBrandText(String brandText) {
        this.BrandText = brandText;
    }

    /**
     * BrandOutUrlを取得します。
     *
     * @return value BrandOutUrl
     */
    public String getBrandOutUrl() {
        return BrandOutUrl;
    }

    /**
     * BrandOutUrlをセットします。
     *
     * @param BrandOutUrl brandOutUrl
     */
    public void setBrandOutUrl(String BrandOutUrl) {
        // The parameter has the same name as the field, so "this." is required. Without it, the
        // parameter would be assigned to itself and the field would stay unchanged.
        this.BrandOutUrl = BrandOutUrl;
    }

    /**
     * BrandSpAmenityFlgを取得します。
     *
     * @return value BrandSpAmenityFlg
     */
    public int getBrandSpAmenityFlg() {
        return BrandSpAmenityFlg;
    }

    /**
     * BrandSpAmenityFlgをセットします。
     *
     * @param brandSpAmenityFlg
     *            brandSpAmenityFlg
     */
    public void setBrandSpAmenityFlg(int brandSpAmenityFlg) {
        this.BrandSpAmenityFlg = brandSpAmenityFlg;
    }

    /**
     * BrandShopStampFlgを取得します。
     *
     * @return value BrandShopStampFlg
     */
    public int getBrandShopStampFlg() {
        return BrandShopStampFlg;
    }

    /**
     * BrandShopStampFlgをセットします。
     *
     * @param brandShopStampFlg
     *            brandShopStampFlg
     */
    public void setBrandShopStampFlg(int brandShopStampFlg) {
        this.BrandShopStampFlg = brandShopStampFlg;
    }

    /**
     * CloMessageを取得します。
     *
     * @return value CloMessage
     */
    public String getCloMessage() {
        return CloMessage;
    }

    /**
     * CloMessageをセットします。
     *
     * @param cloMessage the cloMessage
     */
    public void setCloMessage(String cloMessage) {
        this.CloMessage = cloMessage;
    }
}
