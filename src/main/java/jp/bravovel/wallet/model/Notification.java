package jp.bravovel.wallet.model;

/**
 * One notice entry. Strings start null, NewFlg starts false, and InfoPopup and targetingFlg start
 * at 0.
 */
public class Notification extends BaseParameter{

    /**
     * InfoID is a plain string, and no uniqueness within a list is enforced here.
     */
    private String InfoID = null;
    /**
     * OpenDate is stored as text, so any ordering by date depends on its format.
     */
    private String OpenDate = null;
    private String InfoText1 = null;
    private String InfoText2 = null;
    private String InfoOutUrl = null;
    private boolean NewFlg;
    /**
     * InfoPopup and targetingFlg are int flags stored as given, with no check on their values.
     */
    private int InfoPopup;
    private int targetingFlg = 0;
    /**
     * The popup title is independent of InfoPopup, so setting one does not set the other.
     */
    private String InfoPopupTitle = null;

    /**
     * クラスの新しいインスタンス。
     *
     * @return 新しくNotificationインスタンス
     */
    public static Notification newInstance() {
        return new Notification();
    }

    /**
     * InfoIDを取得します。
     *
     * @return value InfoID
     */
    public String getInfoID() {
        return InfoID;
    }

    /**
     * InfoIDをセットします。
     *
     * @param infoID infoID
     */
    public void setInfoID(final String infoID) {
        this.InfoID = infoID;
    }

    /**
     * OpenDateを取得します。
     *
     * @return value OpenDate
     */
    public String getOpenDate() {
        return OpenDate;
    }

    /**
     * OpenDateをセットします。
     *
     * @param openDate openDate
     */
    public void setOpenDate(final String openDate) {
        this.OpenDate = openDate;
    }

    /**
     * InfoText1を取得します。
     *
     * @return InfoText1
     */
    public String getInfoText1() {
        return InfoText1;
    }

    /**
     * InfoText1をセットします。
     *
     * @param infoText1 infoText1
     */
    public void setInfoText1(final String infoText1) {
        this.InfoText1 = infoText1;
    }

    /**
     * InfoText2を取得します。
     *
     * @return InfoText2
     */
    public String getInfoText2() {
        return InfoText2;
    }

    /**
     * InfoText2をセットします。
     *
     * @param infoText2 infoText2
     */
    public void setInfoText2(final String infoText2) {
        this.InfoText2 = infoText2;
    }

    /**
     * InfoOutUrlを取得します。
     *
     * @return InfoOutUrl
     */
    public String getInfoOutUrl() {
        return InfoOutUrl;
    }

    /**
     * InfoOutUrlをセットします。
     *
     * @param infoOutUrl InfoOutUrl
     */
    public void setInfoOutUrl(final String infoOutUrl) {
        this.InfoOutUrl = infoOutUrl;
    }

    /**
     * NewFlgを取得します。
     *
     * @return value NewFlg
     */
    public boolean getNewFlg() {
        return NewFlg;
    }

    /**
     * NewFlgをセットします。
     *
     * @param newFlg the newFlg
     */
    public void setNewFlg(final boolean newFlg) {
        this.NewFlg = newFlg;
    }

    /**
     * ポップアップ表示フラグを取得します
     * @return ポップアップ表示フラグ
     */
    public int getInfoPopup() {
        return InfoPopup;
    }

    /**
     * ポップアップ表示フラグをセットします
     * @param infoPopup ポップアップ表示フラグ
     */
    public void setInfoPopup(final int infoPopup) {
        this.InfoPopup = infoPopup;
    }

    /**
     * ターゲティングフラグを取得します
     * @return ターゲティングフラグ
     */
    public int getTargetingFlg() {
        return targetingFlg;
    }

    /**
     * ターゲティングフラグをセットします
     * @param targetingFlg ターゲティングフラグ
     */
    public void setTargetingFlg(final int targetingFlg) {
        this.targetingFlg = targetingFlg;
    }

    /**
     * ポップアップタイトルを取得します
     * @return ポップアップタイトル
     */
    public String getInfoPopupTitle() {
        return InfoPopupTitle;
    }

    /**
     * ポップアップタイトルをセットします
     * @param infoPopupTitle ポップアップタイトル
     */
    public void setInfoPopupTitle(final String infoPopupTitle) {
        this.InfoPopupTitle = infoPopupTitle;
    }
}
