package jp.bravovel.wallet.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 利用明細リスト
 */
public class UsageDetailList extends BaseParameter {

    /**
     * Starts as an empty list; the setter replaces it with the caller's list.
     */
    private List<UsageDetail> usageDetailList = new ArrayList<UsageDetail>();

    /**
     * クラスの新しいインスタンス。
     *
     * @return 新しくUsageDetailListインスタンス
     */
    public static UsageDetailList newInstance() {
        return new UsageDetailList();
    }

    /**
     * @return 利用明細リスト
     */
    public List<UsageDetail> getUsageDetailList() {
        return usageDetailList;
    }

    /**
     * @param usageDetailList 利用明細リスト
     */
    public void setUsageDetailList(final List<UsageDetail> usageDetailList) {
        this.usageDetailList = usageDetailList;
    }
}
