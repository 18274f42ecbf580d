package jp.bravovel.wallet.model;

/**
 * No setter checks or converts its input, so null strings and any int or long value are stored as
 * given. Unset numbers read 0 and unset strings read null.
 */
public class Opo extends BaseParameter {

    /**
     * Returns a fresh instance on every call; nothing is cached or shared between calls.
     */
    public static Opo newInstance() {
        return new Opo();
    }

    /**
     * プッシュID.
     */
    private String pushId = null;

    /**
     * プッシュ通知タイトル.
     */
    private String title = null;

    /**
     * プッシュ通知メッセージ.
     */
    private String text = null;

    /**
     * 自動遷移URL.
     */
    private String transitionUrl = null;

    /**
     * 画像取得URL.
     */
    private String imageUrl = null;

    /**
     * コンテンツフラグ.
     */
    private int contentFlg;

    /**
     * フリーテキスト.
     */
    private String freeText = null;

    /**
     * KPP連携. シリアルID.
     */
    private String kppSerialId = null;

    /**
     * KPP連携. コンテンツ.
     */
    private String content = null;

    /**
     * KPP連携. エラーコード.
     */
    private String errorCode = null;

    /**
     * KPP連携. エラーメッセージ.
     */
    private String errorMessage = null;

    /**
     * クリエイティブツール連携. 送信フラグ.
     */
    private int sendFlg;

    /**
     * クリエイティブツール連携. 受信日時.
     */
    private long receiveDate;

    /**
     * クリエイティブツール連携. 送信日.
     */
    private long sendDate;

    /**
     * クリエイティブツール連携. 反応.
     */
    private int ctReaction;

    /**
     * クリエイティブツール連携. 時間.
     */
    private long ctTime;

    /**
     * クリエイティブツール連携. エラーコード.
     */
    private String ctErrorCode;

    /**
     * クリエイティブツール連携. エラーメッセージ.
     */
    private String ctErrorMessage;

    /**
     * クリエイティブツール連携. 送信フラグ.
     */
    private int ctSendFlg;

    /**
     * クリエイティブツール連携. 送信日時.
     */
    private long ctSendDate;

    /**
     * プッシュIDを取得.
     * @return プッシュID.
     */
    public String getPushId() {
        // Null until setPushId is called, so callers must not assume an id is present.
        return pushId;
    }

    /**
     * プッシュIDを設定.
     * @param pushId プッシュID.
     */
    public void setPushId(final String pushId) {
        this.pushId = pushId;
    }

    /**
     * 取得プッシュ通知タイトルの取得.
     * @return プッシュ通知タイトル.
     */
    public String getTitle() {
        return title;
    }

    /**
     * プッシュ通知タイトルを設定.
     * @param title プッシュ通知タイトル.
     */
    public void setTitle(final String title) {
        this.title = title;
    }

    /**
     * 取得プッシュ通知メッセージを取得.
     * @return プッシュ通知メッセージ.
     */
    public String getText() {
        return text;
    }

    /**
     * プッシュ通知メッセージを設定.
     * @param text プッシュ通知メッセージ.
     */
    public void setText(final String text) {
        this.text = text;
    }

    /**
     * 取得自動遷移URLを取得.
     * @return 自動遷移URL.
     */
    public String getTransitionUrl() {
        return transitionUrl;
    }

    /**
     * 自動遷移URLを設定.
     * @param transitionUrl 自動遷移URL.
     */
    public void setTransitionUrl(final String transitionUrl) {
        this.transitionUrl = transitionUrl;
    }

    /**
     * 取得画像取得URLを取得.
     * @return 画像取得URL.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * 画像取得URLを設定.
     * @param imageUrl 画像取得URL.
     */
    public void setImageUrl(final String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * コンテンツフラグを取得.
     * @return コンテンツフラグ.
     */
    public int getContentFlg() {
        // Reads 0 when never set, so an unset flag can't be told apart from an explicit 0.
        return contentFlg;
    }

    /**
     * コンテンツフラグを設定.
     * @param contentFlg コンテンツフラグ.
     */
    public void setContentFlg(final int contentFlg) {
        this.contentFlg = contentFlg;
    }

    /**
     * 取得フリーテキストを取得.
     * @return フリーテキスト
     */
    public String getFreeText() {
        return freeText;
    }

    /**
     * フリーテキストを設定.
     * @param freeText フリーテキスト.
     */
    public void setFreeText(final String freeText) {
        this.freeText = freeText;
    }

    /**
     * 取得KPP連携シリアルIDを取得.
     * @return KPP連携シリアルID.
     */
    public String getKppSerialId() {
        return kppSerialId;
    }

    /**
     * KPP連携シリアルIDを設定.
     * @param kppSerialId KPP連携シリアルID.
     */
    public void setKppSerialId(final String kppSerialId) {
        this.kppSerialId = kppSerialId;
    }

    /**
     * KPP連携コンテンツを取得.
     * @return KPP連携コンテンツ.
     */
    public String getContent() {
        return content;
    }

    /**
     * KPP連携コンテンツを設定.
     * @param content KPP連携コンテンツ.
     */
    public void setContent(final String content) {
        this.content = content;
    }

    /**
     * 取得KPP連携エラーコードを取得.
     * @return KPP連携エラーコード.
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * KPP連携エラーコードを設定.
     * @param errorCode KPP連携エラーコード.
     */
    public void setErrorCode(final String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * KPP連携エラーメッセージを取得.
     * @return KPP連携エラーメッセージ.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * KPP連携エラーメッセージを設定.
     * @param errorMessage KPP連携エラーメッセージ.
     */
    public void setErrorMessage(final String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * 取得クリエイティブツール連携送信フラグを取得.
     * @return クリエイティブツール連携送信フラグ.
     */
    public int getSendFlg() {
        return sendFlg;
    }

    /**
     * クリエイティブツール連携送信フラグを設定.
     * @param sendFlg クリエイティブツール連携送信フラグ.
     */
    public void setSendFlg(final int sendFlg) {
        // sendFlg and ctSendFlg are separate fields with the same doc label. Setting one leaves
        // the other unchanged.
        this.sendFlg = sendFlg;
    }

    /**
     * クリエイティブツール連携受信日時を取得.
     * @return クリエイティブツール連携受信日時.
     */
    public long getReceiveDate() {
        return receiveDate;
    }

    /**
     * クリエイティブツール連携受信日時を設定.
     * @param receiveDate クリエイティブツール連携受信日時.
     */
    public void setReceiveDate(long receiveDate) {
        // Stored as given with no unit or time zone applied, so the caller that fills the value
        // fixes its meaning.
        this.receiveDate = receiveDate;
    }

    /**
     * クリエイティブツール連携送信日時を取得.
     * @return クリエイティブツール連携送信日時.
     */
    public long getSendDate() {
        return sendDate;
    }

    /**
     * クリエイティブツール連携日時を設定.
     * @param sendDate クリエイティブツール連携日時.
     */
    public void setSendDate(long sendDate) {
        // Writes sendDate only. ctSendDate has its own setter, and neither value is derived from
        // the other.
        this.sendDate = sendDate;
    }

    /**
     * クリエイティブツール連携反応を取得.
     * @return クリエイティブツール連携反応.
     */
    public int getCtReaction() {
        return ctReaction;
    }

    /**
     * クリエイティブツール連携反応を設定.
     * @param ctReaction クリエイティブツール連携反応.
     */
    public void setCtReaction(int ctReaction) {
        this.ctReaction = ctReaction;
    }

    /**
     * クリエイティブツール連携時間を取得.
     * @return クリエイティブツール連携時間.
     */
    public long getCtTime() {
        // ctTime is a long kept apart from receiveDate, sendDate and ctSendDate; nothing here
        // relates them.
        return ctTime;
    }

    /**
     * クリエイティブツール連携時間を設定.
     * @param ctTime クリエイティブツール連携時間
     */
    public void setCtTime(long ctTime) {
        this.ctTime = ctTime;
    }

    /**
     * クリエイティブツール連携エラーコードを取得.
     * @return クリエイティブツール連携エラーコード
     */
    public String getCtErrorCode() {
        // The creative tool error fields have no initializer, but they read null when unset, just
        // like the KPP error fields.
        return ctErrorCode;
    }

    /**
     * クリエイティブツール連携エラーコードを設定.
     * @param ctErrorCode クリエイティブツール連携エラーコード
     */
    public void setCtErrorCode(String ctErrorCode) {
        this.ctErrorCode = ctErrorCode;
    }

    /**
     * クリエイティブツール連携エラーメッセージを取得.
     * @return クリエイティブツール連携エラーメッセージ
     */
    public String getCtErrorMessage() {
        return ctErrorMessage;
    }

    /**
     * クリエイティブツール連携エラーメッセージを設定.
     * @param ctErrorMessage クリエイティブツール連携エラーメッセージ
     */
    public void setCtErrorMessage(String ctErrorMessage) {
        this.ctErrorMessage = ctErrorMessage;
    }

    /**
     * クリエイティブツール送信フラグを取得.
     * @return クリエイティブツール送信フラグ
     */
    public int getCtSendFlg() {
        return ctSendFlg;
    }

    /**
     * クリエイティブツール送信フラグを設定.
     * @param ctSendFlg クリエイティブツール送信フラグ
     */
    public void setCtSendFlg(int ctSendFlg) {
        // Paired by name with setSendFlg, but this class never syncs the two.
        this.ctSendFlg = ctSendFlg;
    }

    /**
     * クリエイティブツール送信日時を取得.
     * @return クリエイティブツール送信日時.
     */
    public long getCtSendDate() {
        return ctSendDate;
    }

    /**
     * クリエイティブツール連携日時を設定.
     * @param ctSendDate クリエイティブツール連携日時.
     */
    public void setCtSendDate(long ctSendDate) {
        this.ctSendDate = ctSendDate;
    }

}
