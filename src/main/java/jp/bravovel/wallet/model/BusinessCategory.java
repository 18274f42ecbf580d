package jp.bravovel.wallet.model;

/**
 * A business category id with its name. Both start null and are stored as given.
 */
public class BusinessCategory extends BaseParameter {
    private String businessCategoryId;
    private String businessCategoryName;

    /**
     * クラスの新しいインスタンス。
     *
     * @return 新しくBusinessCategoryインスタンス
     */
    public static BusinessCategory newInstance() {
        return new BusinessCategory();
    }

    public String getBusinessCategoryId() {
        return businessCategoryId;
    }

    public void setBusinessCategoryId(final String businessCategoryId) {
        this.businessCategoryId = businessCategoryId;
    }

    public String getBusinessCategoryName() {
        return businessCategoryName;
    }

    public void setBusinessCategoryName(final String businessCategoryName) {
        this.businessCategoryName = businessCategoryName;
    }
}
