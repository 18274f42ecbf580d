package jp.bravovel.wallet.model;

/**
 * The wallet result strings start as empty text and the point result strings start as null.
 * Setters accept null for either group, so readers must handle both.
 */
public class PointInfo extends BaseParameter {

	/**
	 * 	ファクトリーメソッド.
	 * @return PointInfoクラスのインスタンス.
	 */
	public static PointInfo newInstance() {
		return new PointInfo();
	}
	
	/**
	 * カード利用ステータス.
	 */
	private int cardStatus;
	
	/**
	 * カード利用ステータス.
	 * @return カード利用ステータス.
	 */
	public int getCardStatus() {
		// Reads 0 when never set, like creditCardStatus, brdKrkMemSbt and hnnKzkHanKbn. None of
		// them is range checked.
		return cardStatus;
	}
	
	/**
	 * カード利用ステータス.
	 * @param cardStatus カード利用ステータス.
	 */
	public void setCardStatus(int cardStatus) {
		this.cardStatus = cardStatus;
	}
	
	/**
	 * ウォレットレスポンスコード.
	 */
	private String walletResultCode = "";
	
	/**
	 * ウォレットレスポンスコード.
	 * @return ウォレットレスポンスコード.
	 */
	public String getWalletResultCode() {
		// Empty until set, but setWalletResultCode accepts null, so callers still need a null
		// check.
		return walletResultCode;
	}
	
	/**
	 * ウォレットレスポンスコード.
	 * @param resultCode ウォレットレスポンスコード.
	 */
	public void setWalletResultCode(String resultCode) {
		this.walletResultCode = resultCode;
	}
	
	/**
	 * ウォレットレスポンスメッセージ.
	 */
	private String walletResultMessage = "";
	
	/**
	 * ウォレットレスポンスメッセージ.
	 * @return ウォレットレスポンスメッセージ.
	 */
	public String getWalletResultMessage() {
		return walletResultMessage;
	}
	
	/**
	 * ウォレットレスポンスメッセージ.
	 * @param resultMessage ウォレットレスポンスメッセージ.
	 */
	public void setWalletResultMessage(String resultMessage) {
		this.walletResultMessage = resultMessage;
	}
	
	/**
	 * ウォレット専用メッセージ/ウィジェット表示用メッセージ.
	 * ステータスによってはnullの場合あり.
	 */
	private String walletResultWidgetMessage = "";
	
	/**
	 * ウォレット専用メッセージ/ウィジェット表示用メッセージ.
	 * ステータスによってはnullの場合あり.
	 * @return ウォレット専用メッセージ/ウィジェット表示用メッセージ.
	 */
	public String getWalletResultWidgetMessage() {
		// The default is empty text, yet for some statuses the value is null, and the setter
		// accepts null. Treat both as no message.
		return walletResultWidgetMessage;
	}
	
	/**
	 * ウォレット専用メッセージ/ウィジェット表示用メッセージを設定.
	 * @param widgetMessage ウォレット専用メッセージ/ウィジェット表示用メッセージ.
	 */
	public void setWalletResultWidgetMessage(String widgetMessage) {
		this.walletResultWidgetMessage = widgetMessage;
	}
	
	/**
	 * ウォレット残額.
	 */
	private int walletValue;

	/**
	 * ウォレット残額を取得する.
	 * @return ウォレット残額.
	 */
	public int getWalletValue() {
		// Reads 0 when never set, so an unset balance and a zero balance look the same.
		return walletValue;
	}

	/**
	 * ウォレット残額を設定.
	 * @param value ウォレット残額.
	 */
	public void setWalletValue(final int value) {
		this.walletValue = value;
	}

	/**
	 * ウォレット残額の取得日.
	 */
	private String walletUpdateDate = null;

	/**
	 * ウォレット残額の取得日時を取得する.
	 * @return walletUpdatedDate ウォレット残額の取得日
	 */
	public String getWalletUpdateDate() {
		return walletUpdateDate;
	}

	/**
	 * ウォレット残額の取得日時を設定.
	 * @param updatedDate ウォレット残額の取得日時
	 */
	public void setWalletUpdateDate(final String updatedDate) {
		this.walletUpdateDate = updatedDate;
	}

	/**
	 * ポイントレスポンスコード.
	 */
	private String pointResultCode = null;

	/**
	 * ポイントレスポンスコード.
	 * @return 　ポイントレスポンスコード.
	 */
	public String getPointResultCode() {
		return pointResultCode;
	}

	/**
	 * ポイントレスポンスコード.
	 */
	public void setPointResultCode(String pointResultCode) {
		this.pointResultCode = pointResultCode;
	}

	/**
	 * ポイントレスポンスメッセージ.
	 */
	private String pointResultMessage = null;

	/**
	 * ポイントレスポンスメッセージ.
	 * @return ポイントレスポンスメッセージ.
	 */
	public String getPointResultMessage() {
		return pointResultMessage;
	}

	/**
	 * ポイントレスポンスメッセージ.
	 * @param resultMessage ポイントレスポンスメッセージ
	 */
	public void setPointResultMessage(String resultMessage) {
		this.pointResultMessage = resultMessage;
	}

	/**
	 * ポイント展開制御用メッセージ(画面制御/エラーコード/エラーメッセージ等).
	 * ステータスによってはnullの場合あり.
	 */
	private String pointResultWidgetMessage = null;

	/**
	 * ポイント展開制御用メッセージ(画面制御/エラーコード/エラーメッセージ等).
	 * ステータスによってはnullの場合あり.
	 * @return : ポイント展開制御用メッセージ.
	 */
	public String getPointResultWidgetMessage() {
		return pointResultWidgetMessage;
	}

	/**
	 * ポイント展開制御用メッセージ(画面制御/エラーコード/エラーメッセージ等).
	 * ステータスによってはnullの場合あり.
	 * @param : widgetMessage ポイント展開制御用メッセージ.
	 */
	public void setPointResultWidgetMessage(String widgetMessage) {
		this.pointResultWidgetMessage = widgetMessage;
	}

	/**
	 * ポイント保有数.
	 */
	private String pointValue = null;

	/**
	 * ポイント保有数を取得.
	 * @return  ポイント保有数.
	 */
	public String getPointValue() {
		// Kept as text and never parsed here, so a non-numeric value passes through unchanged.
		return pointValue;
	}

	/**
	 * ポイント保有数.
	 * @param pointValue : ポイント保有数.
	 */
	public void setPointValue(String pointValue) {
		this.pointValue = pointValue;
	}

	/**
	 * ポイントの取得日時.
	 */
	private String pointUpdateDate = null;

	/**
	 * ポイントの取得日を取得する.
	 * @return pointUpdateDate ポイントの取得日時.
	 */
	public String getPointUpdateDate() {
		return pointUpdateDate;
	}

	/**
	 * ポイントの取得日時を設定.
	 * @param updatedDate ポイントの取得日時.
	 */
	public void setPointUpdateDate(final String updatedDate) {
		this.pointUpdateDate = updatedDate;
	}

	/**
	 * クレカ利用ステータス.
	 */
	private int creditCardStatus;

	/**
	 * クレカ利用ステータスを取得.
	 * @return クレカ利用ステータス.
	 */
	public int getCreditCardStatus() {
		return creditCardStatus;
	}

	/**
	 * クレカ利用ステータス設定.
	 * @param creditCardStatus クレカ利用ステータス.
	 */
	public void setCreditCardStatus(final int creditCardStatus) {
		this.creditCardStatus = creditCardStatus;
	}

	/**
	 * 直前請求年月.
	 */
	private String tkiZenSday;

	/**
	 * 直前請求年月.
	 * @return 直前請求年月.
	 */
	public String getTkiZenSday() {
		return tkiZenSday;
	}

	/**
	 * 直前請求年月.
	 * @param tkiZenSday 直前請求年月.
	 */
	public void setTkiZenSday(String tkiZenSday) {
		this.tkiZenSday = tkiZenSday;
	}

	/**
	 * 直前請求額.
	 */
	private long tkiZenSkg;

	/**
	 * 直前請求額.
	 * @return 直前請求額.
	 */
	public long getTkiZenSkg() {
		// Amounts are long, so values beyond the int range are kept. The matching year-month is a
		// separate String field, and nothing here checks that the two agree.
		return tkiZenSkg;
	}

	/**
	 * 直前請求額.
	 * @param tkiZenSkg 直前請求額.
	 */
	public void setTkiZenSkg(long tkiZenSkg) {
		this.tkiZenSkg = tkiZenSkg;
	}

	/**
	 * 当月請求年月.
	 */
	private String tkiSday;

	/**
	 * 当月請求年月.
	 * @return 当月請求年月.
	 */
	public String getTkiSday() {
		return tkiSday;
	}

	/**
	 * 当月請求年月.
	 * @param tkiSday 当月請求年月.
	 */
	public void setTkiSday(String tkiSday) {
		this.tkiSday = tkiSday;
	}

	/**
	 * 当月請求額.
	 */
	private long tkiSkg;

	/**
	 * 当月請求額.
	 * @return 当月請求額.
	 */
	public long getTkiSkg() {
		return tkiSkg;
	}

	/**
	 * 当月請求額.
	 * @param tkiSkg 当月請求額.
	 */
	public void setTkiSkg(long tkiSkg) {
		this.tkiSkg = tkiSkg;
	}

	/**
	 * 翌月請求年月.
	 */
	private String tkiYtiSday;

	/**
	 * 翌月請求年月.
	 * @return 翌月請求年月.
	 */
	public String getTkiYtiSday() {
		return tkiYtiSday;
	}

	/**
	 * 翌月請求年月.
	 * @param tkiYtiSday 翌月請求年月.
	 */
	public void setTkiYtiSday(String tkiYtiSday) {
		this.tkiYtiSday = tkiYtiSday;
	}

	/**
	 * 翌月請求額.
	 */
	private long tkiYtiSkg;

	/**
	 * 翌月請求額.
	 * @return 翌月請求額.
	 */
	public long getTkiYtiSkg() {
		return tkiYtiSkg;
	}

	/**
	 * 翌月請求額.
	 * @param tkiYtiSkg 翌月請求額.
	 */
	public void setTkiYtiSkg(long tkiYtiSkg) {
		this.tkiYtiSkg = tkiYtiSkg;
	}

	/**
	 * 当月表示判定請求年月.
	 */
	private String tkiDispSday;

	/**
	 * 当月表示判定請求年月.
	 * @return 当月表示判定請求年月.
	 */
	public String getTkiDispSday() {
		return tkiDispSday;
	}

	/**
	 * 当月表示判定請求年月.
	 * @param tkiDispSday 当月表示判定請求年月.
	 */
	public void setTkiDispSday(String tkiDispSday) {
		this.tkiDispSday = tkiDispSday;
	}

	/**
	 * 当月表示判定請求額.
	 */
	private long tkiDispSkg;

	/**
	 * 当月表示判定請求額.
	 * @return 当月表示判定請求額.
	 */
	public long getTkiDispSkg() {
		// The tkiDispSday and tkiDispSkg pair is stored independently of the current-month pair;
		// nothing here copies one into the other.
		return tkiDispSkg;
	}

	/**
	 * 当月表示判定請求額.
	 * @param tkiDispSkg 当月表示判定請求額.
	 */
	public void setTkiDispSkg(long tkiDispSkg) {
		this.tkiDispSkg = tkiDispSkg;
	}

	/**
	 * ブランドmemberのロケ判定状態.
	 */
	private int brdKrkMemSbt;

	/**
	 * ブランドmemberのロケ判定状態.
	 * @return ブランドmemberのロケ判定状態.
	 */
	public int getBrdKrkMemSbt() {
		return brdKrkMemSbt;
	}

	/**
	 * ブランドmemberのロケ判定状態.
	 * @param brdKrkMemSbt ブランドmemberのロケ判定状態 .
	 */
	public void setBrdKrkMemSbt(int brdKrkMemSbt) {
		this.brdKrkMemSbt = brdKrkMemSbt;
	}

	/**
	 * クレカ種別.
	 */
	private String crdSbt;

	/**
	 * クレカ種別.
	 * @return クレカ種別.
	 */
	public String getCrdSbt() {
		return crdSbt;
	}

	/**
	 * クレカ種別.
	 * @param crdSbt クレカ種別.
	 */
	public void setCrdSbt(String crdSbt) {
		this.crdSbt = crdSbt;
	}

	/**
	 * 判定結果フラグ.
	 */
	private int hnnKzkHanKbn;

	/**
	 * 判定結果フラグ.
	 * @return : 判定結果フラグ.
	 */
	public int getHnnKzkHanKbn() {
		return hnnKzkHanKbn;
	}

	/**
	 * 判定結果フラグ.
	 * @param  hnnKzkHanKbn : 判定結果フラグ.
	 */
	public void setHnnKzkHanKbn(int hnnKzkHanKbn) {
		this.hnnKzkHanKbn = hnnKzkHanKbn;
	}
    
}
