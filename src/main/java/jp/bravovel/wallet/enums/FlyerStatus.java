/*
 * Pairs each status with a numeric code, 0 for normal and 71 or 90 to 94 for error kinds, and
 * turns codes back into constants through toEnum.
 */
package jp.bravovel.wallet.enums;

/**
 * ステータス＋エラー用Enum
 */
public enum FlyerStatus {
    NORMAL(0),
    MAINTENANCE_ERROR(71),
    NO_POINT_PROGRAM_ERROR(90),
    USER_ERROR(91),
    SYSTEM_ERROR(92),
    COMPANY_USER_ERROR(93),
    CONNECTION_ERROR(94);

    private int value;

    FlyerStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static FlyerStatus toEnum(int v) {
        for (FlyerStatus type : FlyerStatus.values()) {
            if (type.getValue() == v) {
                return type;
            }
        }
        // Any unmatched code reads as NORMAL.
        return NORMAL;
    }
}
