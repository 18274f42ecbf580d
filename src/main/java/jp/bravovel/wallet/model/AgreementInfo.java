/*
 * Holds an agreement's title and body text as a BaseParameter; both start as empty strings rather
 * than null, and the setters store whatever they are given, null included.
 */
package jp.bravovel.wallet.model;

public class AgreementInfo extends BaseParameter {
    private String Title = "";
    private String Text = "";

    /**
     * クラスの新しいインスタンス。
     *
     * @return 新しくAgreementInfoインスタンス
     */
    public static AgreementInfo newInstance() {
        return new AgreementInfo();
    }

    /**
     * タイトルを取得します
     *
     * @return タイトル
     */
    public String getTitle() {
        return Title;
    }

    /**
     * タイトルをセットします
     *
     * @param title タイトル
     */
    public void setTitle(final String title) {
        Title = title;
    }

    /**
     * テキストを取得します
     *
     * @return テキスト
     */
    public String getText() {
        return Text;
    }

    /**
     * テキストをセットします
     *
     * @param text テキスト
     */
    public void setText(final String text) {
        Text = text;
    }

    @Override
    public String toString() {
        // Starts with the parent's toString output, then adds each field on its own line, so the
        // result depends on what BaseParameter prints first.
        return super.toString() + "AgreementInfo{"
                + "\n Title=" + Title
                + "\n Text=" + Text
                + "\n}";
    }
}
