/*
 * Bundles the results of two lookups, nearby shops and deals stores, in one BaseParameter. Each
 * lookup carries an int HTTP response code, a string result code and its list, so a caller can
 * check one lookup's outcome without the other. A third list of PR shops and two image URLs ride
 * along without codes of their own. Nothing is given a value at construction: ints read 0 and
 * lists and strings read null until a setter runs, so readers must check for null before iterating
 * or displaying.
 */
package jp.bravovel.wallet.model;

import java.util.List;

public class BrandInfoLists extends BaseParameter {
    /**
     * The int code, string code and list for nearby shops are set independently, so a failed
     * lookup can still leave an earlier list in place.
     */
    private int nearbyShopHttpResCd;
    private String nearbyShopResultCd;
    /**
     * Stored and returned by reference, so a caller that changes the returned list also changes
     * the one held here.
     */
    private List<NearbyShop> nearbyShopList;
    /**
     * Plays the same role as the nearby-shop code, but for the deals-store lookup.
     */
    private int dealsStoreHttpResCd;
    private String dealsStoreResultCd;
    private List<DealsStore> dealsStoreList;
    /**
     * Unlike the other two lists, it has no HTTP or result code beside it, so an empty or null
     * value is the only sign that nothing came back.
     */
    private List<PrShop> prShopList;

    /**
     * The two image URL fields stay null until set, so a screen reading them before the response
     * arrives gets null, not an empty string.
     */
    private String introUsableShopImgUrl;
    private String introEasyUsableShopImgUrl;

    /**
     * クラスの新しいインスタンス。
     *
     * @return 新しくBrandInfoListsインスタンス
     */
    public static BrandInfoLists newInstance() {
        return new BrandInfoLists();
    }

    /**
     * nearbyShopHttpResCdを取得します。
     *
     * @return value nearbyShopHttpResCd
     */
    public int getNearbyShopHttpResCd() {
        return nearbyShopHttpResCd;
    }

    /**
     * nearbyShopHttpResCdをセットします。
     *
     * @param nearbyShopHttpResCd nearbyShopHttpResCd
     */
    public void setNearbyShopHttpResCd(final int nearbyShopHttpResCd) {
        this.nearbyShopHttpResCd = nearbyShopHttpResCd;
    }

    /**
     * nearbyShopResultCdを取得します。
     *
     * @return value nearbyShopResultCd
     */
    public String getNearbyShopResultCd() {
        return nearbyShopResultCd;
    }

    /**
     * nearbyShopResultCdをセットします。
     *
     * @param nearbyShopResultCd nearbyShopResultCd
     */
    public void setNearbyShopResultCd(final String nearbyShopResultCd) {
        this.nearbyShopResultCd = nearbyShopResultCd;
    }

    /**
     * nearbyShopListを取得します。
     *
     * @return value nearbyShopList
     */
    public List<NearbyShop> getNearbyShopList() {
        // Returns null until setNearbyShopList has run; the getter never creates an empty list
        // itself.
        return nearbyShopList;
    }

    /**
     * nearbyShopListをセットします。
     *
     * @param nearbyShopList nearbyShopList
     */
    public void setNearbyShopList(final List<NearbyShop> nearbyShopList) {
        // Keeps the caller's list object itself, with no copy and no null check.
        this.nearbyShopList = nearbyShopList;
    }

    /**
     * dealsStoreHttpResCdを取得します。
     *
     * @return value dealsStoreHttpResCd
     */
    public int getDealsStoreHttpResCd() {
        return dealsStoreHttpResCd;
    }

    /**
     * dealsStoreHttpResCdをセットします。
     *
     * @param dealsStoreHttpResCd dealsStoreHttpResCd
     */
    public void setDealsStoreHttpResCd(final int dealsStoreHttpResCd) {
        this.dealsStoreHttpResCd = dealsStoreHttpResCd;
    }

    /**
     * dealsStoreResultCdを取得します。
     *
     * @return value dealsStoreResultCd
     */
    public String getDealsStoreResultCd() {
        return dealsStoreResultCd;
    }

    /**
     * dealsStoreResultCdをセットします。
     *
     * @param dealsStoreResultCd dealsStoreResultCd
     */
    public void setDealsStoreResultCd(final String dealsStoreResultCd) {
        this.dealsStoreResultCd = dealsStoreResultCd;
    }

    /**
     * dealsStoreListを取得します。
     *
     * @return value dealsStoreList
     */
    public List<DealsStore> getDealsStoreList() {
        return dealsStoreList;
    }

    /**
     * dealsStoreListをセットします。
     *
     * @param dealsStoreList dealsStoreList
     */
    public void setDealsStoreList(final List<DealsStore> dealsStoreList) {
        this.dealsStoreList = dealsStoreList;
    }

    /**
     * prShopListを取得します。
     *
     * @return value prShopList
     */
    public List<PrShop> getPrShopList() {
        return prShopList;
    }

    /**
     * prShopListをセットします。
     *
     * @param prShopList prShopList
     */
    public void setPrShopList(final List<PrShop> prShopList) {
        this.prShopList = prShopList;
    }

    /**
     * introUsableShopImgUrlを取得します。
     *
     * @return value introUsableShopImgUrl
     */
    public String getIntroUsableShopImgUrl() {
        return introUsableShopImgUrl;
    }

    /**
     * introUsableShopImgUrlをセットします。
     *
     * @param introUsableShopImgUrl introUsableShopImgUrl
     */
    public void setIntroUsableShopImgUrl(String introUsableShopImgUrl) {
        this.introUsableShopImgUrl = introUsableShopImgUrl;
    }

    /**
     * introEasyUsableShopImgUrlを取得します。
     *
     * @return value introEasyUsableShopImgUrl
     */
    public String getIntroEasyUsableShopImgUrl() {
        return introEasyUsableShopImgUrl;
    }

    /**
     * introEasyUsableShopImgUrlをセットします。
     *
     * @param introEasyUsableShopImgUrl introEasyUsableShopImgUrl
     */
    public void setIntroEasyUsableShopImgUrl(String introEasyUsableShopImgUrl) {
        this.introEasyUsableShopImgUrl = introEasyUsableShopImgUrl;
    }
}
