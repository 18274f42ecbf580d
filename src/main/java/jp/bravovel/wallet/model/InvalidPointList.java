/*
 * Wraps a list of InvalidPointInfo entries as one BaseParameter.
 */
package jp.bravovel.wallet.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 失効予定ポイントリスト
 *
 */
public class InvalidPointList extends BaseParameter {

    /**
     * Starts as an empty ArrayList, so the getter is non-null until setInvalidPointInfos is given
     * null.
     */
    private List<InvalidPointInfo> InvalidPointInfos = new ArrayList<InvalidPointInfo>();

    /**
     * クラスの新しいインスタンス。
     *
     * @return 新しくInvalidPointListインスタンス
     */
    public static InvalidPointList newInstance() {
        return new InvalidPointList();
    }

    /**
     * @return 失効予定ポイントリスト
     */
    public List<InvalidPointInfo> getPInvalidPointInfos() {
        // Returns the live list, so adding to it changes this object.
        return InvalidPointInfos;
    }

    /**
     * @param invalidPointInfos 失効予定ポイントリスト
     */
    public void setInvalidPointInfos(final List<InvalidPointInfo> invalidPointInfos) {
        this.InvalidPointInfos = invalidPointInfos;
    }

    @Override
    public String toString() {
        // The list's toString calls each InvalidPointInfo.toString, so every entry's fields appear
        // in the output.
        return super.toString() + "InvalidPointInfoList{"
                + " InvalidPointInfos=" + InvalidPointInfos
                + "\n}";
    }
}
