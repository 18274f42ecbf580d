package jp.bravovel.wallet.model;

/**
 * A category code with its large and small names. All three start null and are stored as given.
 */
public class Category extends BaseParameter  {
    private String categoryCd;
    private String categoryLargeName;
    private String categorySmallName;

    /**
     * クラスの新しいインスタンス。
     *
     * @return 新しくCategoryインスタンス
     */
    public static Category newInstance() {
        return new Category();
    }

    /**
     * categoryCdを取得します。
     *
     * @return value categoryCd
     */
    public String getCategoryCd() {
        return categoryCd;
    }

    /**
     * categoryCdをセットします。
     *
     * @param categoryCd categoryCd
     */
    public void setCategoryCd(String categoryCd) {
        // The three fields are set independently, and nothing ties a code to its names.
        this.categoryCd = categoryCd;
    }

    /**
     * categoryLargeNameを取得します。
     *
     * @return value categoryLargeName
     */
    public String getCategoryLargeName() {
        return categoryLargeName;
    }

    /**
     * categoryLargeNameをセットします。
     *
     * @param categoryLargeName categoryLargeName
     */
    public void setCategoryLargeName(String categoryLargeName) {
        this.categoryLargeName = categoryLargeName;
    }

    /**
     * categorySmallNameを取得します。
     *
     * @return value categorySmallName
     */
    public String getCategorySmallName() {
        return categorySmallName;
    }

    /**
     * categorySmallNameをセットします。
     *
     * @param categorySmallName categorySmallName
     */
    public void setCategorySmallName(String categorySmallName) {
        this.categorySmallName = categorySmallName;
    }
}
