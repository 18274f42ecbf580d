package jp.bravovel.wallet.model;

/**
 * A popup's title and detail text. Both start null.
 */
public class PopupMessage extends BaseParameter {
    private String title;
    private String detail;

    /**
     * クラスの新しいインスタンス。
     *
     * @return 新しくPopupMessageインスタンス
     */
    public static PopupMessage newInstance() {
        return new PopupMessage();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(final String detail) {
        this.detail = detail;
    }
}
