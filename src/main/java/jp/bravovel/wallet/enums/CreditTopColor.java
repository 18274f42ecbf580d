/*
 * Maps a numeric card kind to the card background drawable and the text color resource; callers
 * turn a stored code into a constant with toEnum and read both IDs from it.
 */
package jp.bravovel.wallet.enums;

import jp.bravovel.wallet.R;

/**
 * カードの色分けListのEnum
 */
public enum CreditTopColor {
    REGULAR_CARD(1, R.drawable.layout_credit, R.color.white),
    GOLD_CARD(2, R.drawable.layout_credit_gold, R.color.dark_gray);

    private int value;
    private int resourceId;
    private int fontColorId;

    CreditTopColor(int value, int resourceId, int fontColorId) {
        this.value = value;
        this.resourceId = resourceId;
        this.fontColorId = fontColorId;
    }

    public int getValue() {
        return value;
    }

    public int getResourceId() {
        return resourceId;
    }

    public int getFontColorId() {
        return fontColorId;
    }

    public static CreditTopColor toEnum(int v) {
        for (CreditTopColor type : CreditTopColor.values()) {
            if (type.getValue() == v) {
                return type;
            }
        }
        // Unmatched codes fall back to the regular card: toEnum(2) gives GOLD_CARD, but toEnum(0)
        // or toEnum(5) gives REGULAR_CARD.
        return REGULAR_CARD;
    }
}
