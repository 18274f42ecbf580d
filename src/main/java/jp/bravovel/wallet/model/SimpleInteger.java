package jp.bravovel.wallet.model;

/**
 * An int result value. It starts at 0 until setIntValue is called.
 */
public class SimpleInteger extends BaseParameter {
    private int intValue;

    /**
     * クラスの新しいインスタンス。
     *
     * @return 新しくSimpleIntegerインスタンス
     */
    public static SimpleInteger newInstance() {
        return new SimpleInteger();
    }

    public int getIntValue() {
        return intValue;
    }

    public void setIntValue(final int intValue) {
        this.intValue = intValue;
    }
}
