/*
 * Numeric history-type codes 0 to 3; toEnum searches the constants in order and returns ALL for
 * any code outside that range.
 */
package jp.bravovel.wallet.enums;

/**
 * アプリ内用 履歴種別
 */
public enum HistoryType {

    ALL(0),
    PREPAID(1),
    CREDIT(2),
    EASY(3);

    private int value;

    HistoryType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static HistoryType toEnum(int v) {
        for (HistoryType type : HistoryType.values()) {
            if (type.getValue() == v) {
                return type;
            }
        }
        return ALL;
    }
}
