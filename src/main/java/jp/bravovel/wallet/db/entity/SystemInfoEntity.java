package jp.bravovel.wallet.db.entity;

/**
 * システム情報データテーブル<br>
 */
public class SystemInfoEntity {

    /**
     * インフォメーション区分
     */
    private String infoKey;

    /**
     * シーケンス
     */
    private int infoSequence;

    /**
     * インフォメーション内容
     */
    private String infoValue;

    /**
     * コンストラクタ
     */
    public SystemInfoEntity() {
        // インフォメーション区分
        setInfoKey("");
        // シーケンス
        setInfoSequence(-1);
        // インフォメーション内容
        setInfoValue("");
    }

    /**
     * @return infoKey インフォメーション区分
     */
    public String getInfoKey() {
        // Starts as "" rather than null, like infoValue.
        return infoKey;
    }

    /**
     * @param infoKey インフォメーション区分
     */
    public void setInfoKey(String infoKey) {
        this.infoKey = infoKey;
    }

    /**
     * @return infoSequence シーケンス
     */
    public int getInfoSequence() {
        // Holds -1 until set, so a 0 is a real sequence value.
        return infoSequence;
    }

    /**
     * @param infoSequence シーケンス
     */
    public void setInfoSequence(int infoSequence) {
        this.infoSequence = infoSequence;
    }

    /**
     * @return infoValue インフォメーション内容
     */
    public String getInfoValue() {
        // Empty string until set. Any text, null included, is stored as given.
        return infoValue;
    }

    /**
     * @param infoValue インフォメーション内容
     */
    public void setInfoValue(String infoValue) {
        this.infoValue = infoValue;
    }
}
