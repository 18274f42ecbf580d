package jp.bravovel.wallet.model;

/**
 * A boolean result value. It starts false until setBoolValue is called.
 */
public class SimpleBoolean extends BaseParameter {
    private boolean boolValue;

    /**
     * クラスの新しいインスタンス。
     *
     * @return 新しくSimpleBooleanインスタンス
     */
    public static SimpleBoolean newInstance() {
        return new SimpleBoolean();
    }

    public boolean getBoolValue() {
        return boolValue;
    }

    public void setBoolValue(final boolean boolValue) {
        this.boolValue = boolValue;
    }
}
