/*
 * Holds the settings of one promotional item: its text, link, image, colours, close-button flag
 * and close history, and derives display decisions and analytics names from them. The display path
 * runs through shouldShowSokyuu, which asks getRedisplayDay for closedDate plus redisplayDays and
 * compares that day with today, then falls back to whether closedDate is set. The two naming
 * methods map spaceNo to a format string and fill it with sokyuuText through
 * createSokyuuFormatText. All state lives in mutable fields that only the setters change, several
 * with non-zero defaults.
 */
package jp.bravovel.wallet.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.bravovel.wallet.common.WalletConstants;
import jp.bravovel.wallet.constants.GaFbConstants;
import jp.bravovel.wallet.util.DateUtil;
import jp.bravovel.wallet.util.StrUtil;
import jp.bravovel.wallet.util.WalletUtil;

/**
 * GA TOP送客.
 */
public class Sokyuu extends BaseParameter {

	/**
	 * ファクトリーメソッド.
	 * @return Sokyuuクラスのインスタンス
	 */
	public static Sokyuu newInstance() {
		return new Sokyuu();
	}

	/**
	 * 送客スペースNO.
	 */
	private int spaceNo;
	/**
	 * 
	 * @return 送客スペースNO
	 */
	public int getSpaceNo() {
		return spaceNo;
	}
	/**
	 * 
	 * @param spaceNo 送客スペースNO
	 */
	public void setSpaceNo(int spaceNo) {
		this.spaceNo = spaceNo;
	}

	/**
	 * 優先度.
	 */
	private int priority;
	/**
	 * 
	 * @return 優先度
	 */
	public int getPriority() {
		return priority;
	}
	/**
	 * 
	 * @param priority 優先度
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * 送客ID.
	 */
	private String sokyuuId = "";
	/**
	 * 
	 * @return 送客ID
	 */
	public String getSokyuuId() {
		return sokyuuId;
	}
	/**
	 * 
	 * @param sokyuuId 送客ID
	 */
	public void setSokyuuId(String sokyuuId) {
		this.sokyuuId = sokyuuId;
	}

	/**
	 * 送客テキスト.
	 */
	private String sokyuuText = "";
	/**
	 * 
	 * @return 送客テキスト
	 */
	public String getSokyuuText() {
		return sokyuuText;
	}
	/**
	 * 
	 * @param sokyuuText 送客テキスト
	 */
	public void setSokyuuText(String sokyuuText) {
		// needToShowSokyuu calls isEmpty on this field directly, so storing null here makes that
		// call throw NullPointerException; the field starts as the empty string, which counts as
		// no text to show.
		this.sokyuuText = sokyuuText;
	}

	/**
	 * 送客リンクURL(WEBビュー表示用).
	 */
	private String sokyuuOutUrl = "";
	/**
	 * 
	 * @return 送客リンクURL(WEBビュー表示用)
	 */
	public String getSokyuuOutUrl() {
		return sokyuuOutUrl;
	}
	/**
	 * 
	 * @param sokyuuOutUrl 送客リンクURL(WEBビュー表示用)
	 */
	public void setSokyuuOutUrl(String sokyuuOutUrl) {
		this.sokyuuOutUrl = sokyuuOutUrl;
	}

	/**
	 * 閉じるボタン表示フラグ.
	 */
	private int erasableFlg = 1;
	/**
	 * 
	 * @return 閉じるボタン表示フラグ
	 */
	public int getErasableFlg() {
		return erasableFlg;
	}
	/**
	 * 
	 * @param erasableFlg 閉じるボタン表示フラグ
	 */
	public void setErasableFlg(int erasableFlg) {
		// Only the value 0 makes shouldHiddenCloseButton return true; the default 1 and every
		// other value keep the close button shown.
		this.erasableFlg = erasableFlg;
	}

	/**
	 * 閉じた日時.
	 */
	private String closeDate = "";
	/**
	 * 
	 * @return 閉じた日時
	 */
	public String getCloseDate() {
		return closeDate;
	}
	/**
	 * 
	 * @param closeDate 閉じた日時
	 */
	public void setCloseDate(String closeDate) {
		// The display decision in shouldShowSokyuu reads closedDate, not this field, so setting
		// only closeDate has no effect on whether the item is shown.
		this.closeDate = closeDate;
	}

	/**
	 * ターゲティングフラグ.
	 */
	private int targetingFlg = 0;
	/**
	 * 
	 * @return ターゲティングフラグ
	 */
	public int getTargetingFlg() {
		return targetingFlg;
	}
	/**
	 * 
	 * @param targetingFlg ターゲティングフラグ
	 */
	public void setTargetingFlg(int targetingFlg) {
		this.targetingFlg = targetingFlg;
	}

	/**
	 * 枠色輝度Red.
	 */
	private int brightnessBorderRed = 255;
	/**
	 * 
	 * @return 枠色輝度Red
	 */
	public int getBrightnessBorderRed() {
		return brightnessBorderRed;
	}
	/**
	 * 
	 * @param brightnessBorderRed 枠色輝度Red
	 */
	public void setBrightnessBorderRed(int brightnessBorderRed) {
		this.brightnessBorderRed = brightnessBorderRed;
	}

	/**
	 * 枠色輝度green.
	 */
	private int brightnessBorderGreen = 255;
	/**
	 * 
	 * @return 枠色輝度green
	 */
	public int getBrightnessBorderGreen() {
		return brightnessBorderGreen;
	}
	/**
	 * 
	 * @param brightnessBorderGreen 枠色輝度green
	 */
	public void setBrightnessBorderGreen(int brightnessBorderGreen) {
		this.brightnessBorderGreen = brightnessBorderGreen;
	}

	/**
	 * 枠色輝度blue.
	 */
	private int brightnessBorderBlue = 255;
	/**
	 * 
	 * @return 枠色輝度blue
	 */
	public int getBrightnessBorderBlue() {
		return brightnessBorderBlue;
	}
	/**
	 * 
	 * @param brightnessBorderBlue 枠色輝度blue
	 */
	public void setBrightnessBorderBlue(int brightnessBorderBlue) {
		this.brightnessBorderBlue = brightnessBorderBlue;
	}

	/**
	 * 背景色輝度Red.
	 */
	private int brightnessBgRed = 85;
	/**
	 * 
	 * @return 背景色輝度Red
	 */
	public int getBrightnessBgRed() {
		return brightnessBgRed;
	}
	/**
	 * 
	 * @param brightnessBgRed 背景色輝度Red
	 */
	public void setBrightnessBgRed(int brightnessBgRed) {
		this.brightnessBgRed = brightnessBgRed;
	}

	/**
	 * 背景色輝度green.
	 */
	private int brightnessBgGreen = 85;
	/**
	 * 
	 * @return 背景色輝度green
	 */
	public int getBrightnessBgGreen() {
		return brightnessBgGreen;
	}
	/**
	 * 
	 * @param brightnessBgGreen 背景色輝度green
	 */
	public void setBrightnessBgGreen(int brightnessBgGreen) {
		this.brightnessBgGreen = brightnessBgGreen;
	}

	/**
	 * 背景色輝度blue.
	 */
	private int brightnessBgBlue = 85;
	/**
	 * 
	 * @return 背景色輝度blue
	 */
	public int getBrightnessBgBlue() {
		return brightnessBgBlue;
	}
	/**
	 * 
	 * @param brightnessBgBlue 背景色輝度blue
	 */
	public void setBrightnessBgBlue(int brightnessBgBlue) {
		this.brightnessBgBlue = brightnessBgBlue;
	}

	/**
	 * 文字色輝度Red.
	 */
	private int brightnessFontRed = 255;
	/**
	 * 
	 * @return 文字色輝度Red
	 */
	public int getBrightnessFontRed() {
		return brightnessFontRed;
	}
	/**
	 * 
	 * @param brightnessFontRed 文字色輝度Red
	 */
	public void setBrightnessFontRed(int brightnessFontRed) {
		this.brightnessFontRed = brightnessFontRed;
	}

	/**
	 * 文字色輝度green.
	 */
	private int brightnessFontGreen = 255;
	/**
	 * 
	 * @return 文字色輝度green
	 */
	public int getBrightnessFontGreen() {
		return brightnessFontGreen;
	}
	/**
	 * 
	 * @param brightnessFontGreen 文字色輝度green
	 */
	public void setBrightnessFontGreen(int brightnessFontGreen) {
		this.brightnessFontGreen = brightnessFontGreen;
	}

	/**
	 * 文字色輝度blue.
	 */
	private int brightnessFontBlue = 255;
	/**
	 * 
	 * @return 文字色輝度blue
	 */
	public int getBrightnessFontBlue() {
		return brightnessFontBlue;
	}
	/**
	 * 
	 * @param brightnessFontBlue 文字色輝度blue
	 */
	public void setBrightnessFontBlue(int brightnessFontBlue) {
		this.brightnessFontBlue = brightnessFontBlue;
	}

	/**
	 * 透過率.
	 */
	private int permeability = 204;
	/**
	 * 
	 * @return 透過率
	 */
	public int getPermeability() {
		return permeability;
	}
	/**
	 * 
	 * @param permeability 透過率
	 */
	public void setPermeability(int permeability) {
		this.permeability = permeability;
	}

	/**
	 * 送客実績連携対象フラグ.
	 */
	private int closedFlg = 0;
	/**
	 * 
	 * @return 送客実績連携対象フラグ
	 */
	public int getClosedFlg() {
		return closedFlg;
	}
	/**
	 * 
	 * @param closedFlg 送客実績連携対象フラグ
	 */
	public void setClosedFlg(int closedFlg) {
		this.closedFlg = closedFlg;
	}

	/**
	 * 送客画像.
	 */
	private String sokyuuImg;
	/**
	 * 
	 * @return 送客画像
	 */
	public String getSokyuuImg() {
		return sokyuuImg;
	}
	/**
	 * 
	 * @param sokyuuImg 送客画像
	 */
	public void setSokyuuImg(String sokyuuImg) {
		this.sokyuuImg = sokyuuImg;
	}

	/**
	 * 再表示までの日数.
	 */
	private Integer redisplayDays;
	/**
	 * 
	 * @return 再表示までの日数
	 */
	public Integer getRedisplayDays() {
		return redisplayDays;
	}
	/**
	 * 
	 * @param redisplayDays 再表示までの日数
	 */
	public void setRedisplayDays(Integer redisplayDays) {
		// Only values above zero take part in getRedisplayDay; null, zero or a negative count mean
		// there is no redisplay day, so an item once closed stays hidden.
		this.redisplayDays = redisplayDays;
	}

	/**
	 * クローズ日時.
	 */
	private String closedDate;
	/**
	 * 
	 * @return 	クローズ日時
	 */
	public String getClosedDate() {
		return closedDate;
	}
	/**
	 * 
	 * @param closedDate クローズ日時
	 */
	public void setClosedDate(String closedDate) {
		// Expected as yyyyMMdd text, because getRedisplayDay parses it with that pattern. Any
		// non-empty value hides the item unless redisplayDays is positive, the text parses, and
		// the close day plus that count is today or earlier.
		this.closedDate = closedDate;
	}

	/**
	 * 送客ターゲティング表示用.
	 */
	public String getTargeting() {
		String str = "";
		// The suffix is added only when the flag is exactly 1; the default 0 or any other value,
		// such as 2, yields the empty string.
		if (targetingFlg == 1) {
			str = "_targeting";
		}
		return str;
	}
	
	/**
	 * 送客メッセージを表示するかしないかの判定.
	 */
	public boolean needToShowSokyuu() {
        // This checks only for non-empty text; the close state and redisplay rules live in
        // shouldShowSokyuu, and this result ignores them.
        return !sokyuuText.isEmpty();
    }
	
	/**
	 * 送客枠色を取得.
	 * @return Stroke Color
	 */
	public String getStrokeColor() {
		// Each of the three colour getters hands one red, green and blue triple to
		// WalletUtil.getSokyuuColor. With no setter calls, stroke and text use 255 on each channel
		// and the background uses 85.
		return WalletUtil.getSokyuuColor(brightnessBorderRed,
				brightnessBorderGreen, brightnessBorderBlue);
	}
	
	/**
	 * 送客背景色を取得.
	 *　@return Background Color
	 */
	public String getBackgroundColor() {
		return WalletUtil.getSokyuuColor(brightnessBgRed,
				brightnessBgGreen, brightnessBgBlue);
	}
	
	/**
	 * 送客テキスト色を取得.
	 * @return Text Color
	 */
	public String getTextColor() {
		return WalletUtil.getSokyuuColor(brightnessFontRed,
				brightnessFontGreen, brightnessFontBlue);
	}
	
	/**
	 * 送客閉じるボタン表示サインを取得.
	 * @return 送客閉じるボタン表示サイン
	 */
	public boolean shouldHiddenCloseButton() {
	    return erasableFlg == 0;
	}

	/**
	 * 送客セクションのGA画面名を取得.
	 * @return 送客スペースNOに対応する画面名
	 */
	public String getSokyuuTextScreenName() {
	    // Matching is by exact spaceNo against three constants. Any other space yields null, so
	    // callers must handle null before using the name.
	    switch (spaceNo) {
            case WalletConstants.SOKYUU_TYPE_TOP_PREPAID: {
                return createSokyuuFormatText(GaFbConstants.Screen.TOP_PREPAID_SOKYUU_TEXT.getScreenName());
            }
            case WalletConstants.SOKYUU_TYPE_TOP_CREDIT: {
                return createSokyuuFormatText(GaFbConstants.Screen.TOP_CREDIT_SOKYUU_TEXT.getScreenName());
            }
            case WalletConstants.SOKYUU_TYPE_TOP_EASY_PAY: {
                return createSokyuuFormatText(GaFbConstants.Screen.TOP_EASY_PAY_SOKYUU_TEXT.getScreenName());
            }
            // その他のスペースは対象外
            default: {
                return null;
            }
        }
	}

    /**
     * 送客セクションのアクション名を取得.
     * @return 送客スペースNOに対応するGAイベントアクション名
     */
    public String getSokyuuTextEventActionName() {
        // Uses the same three spaceNo cases as getSokyuuTextScreenName but takes the format from
        // the action-name constants instead of the screen-name ones, and likewise returns null for
        // any other space.
        switch (spaceNo) {
            case WalletConstants.SOKYUU_TYPE_TOP_PREPAID: {
                return createSokyuuFormatText(GaFbConstants.Action.TOP_PREPAID_SOKYUU_TEXT.getActionName());
            }
            case WalletConstants.SOKYUU_TYPE_TOP_CREDIT: {
                return createSokyuuFormatText(GaFbConstants.Action.TOP_CREDIT_SOKYUU_TEXT.getActionName());
            }
            case WalletConstants.SOKYUU_TYPE_TOP_EASY_PAY: {
                return createSokyuuFormatText(GaFbConstants.Action.TOP_EASY_PAY_SOKYUU_TEXT.getActionName());
            }
            // その他のスペースは対象外
            default: {
                return null;
            }
        }
    }

    /**
     * 書式文字列に送客テキストを埋め込む.
     * 送客テキストが空の場合は空文字を埋め込む.
     * @param format GA名の書式文字列
     * @return 送客テキストを埋め込んだ文字列
     */
    private String createSokyuuFormatText(final String format) {
        // The format receives exactly one argument. For example, a format of top_%s with the text
        // Sale gives top_Sale, and with empty text it gives top_.
        return StrUtil.isEmpty(sokyuuText) ? String.format(format, "") : String.format(format, sokyuuText);
    }
	
	/**
	 * 送客メッセージを表示するかしないかの判定.
	 */
	public Boolean shouldShowSokyuu() {
	    // 期間を開けての再表示の日を算出する。(ある場合nullにならない)
	    final Date redisplayDay = getRedisplayDay();

	    // 期間を開けての再表示の日がある場合
	    if (redisplayDay != null) {
	        // 今日の日付を取得（yyyyMMdd形式）
	        final Calendar nowCal = Calendar.getInstance();
	        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN);
            // Today is turned into yyyyMMdd text and parsed back, so both sides of the comparison
            // are built from day-only text. compareTo returns a negative number, zero or a
            // positive number, so a result below 1 means the redisplay day is today or earlier.
            // For example, closing on day D with redisplayDays 3 gives D+3: the item stays hidden
            // on D+1 and D+2 and shows again from D+3 on.
            final Date nowDate = DateUtil.convertStringToDate(sdf.format(nowCal.getTime()), "yyyyMMdd");
	        // 再表示日が今日以前の場合に表示する
	        return redisplayDay.compareTo(nowDate) < 1;
	    } else if (closedDate != null && !closedDate.isEmpty()) {
	        // 期間を開けての再表示の日がなくて、閉じたことがある場合、表示しない
	        return false;
	    } else {
	        // 期間を開けての再表示の日がなくて、閉じたことがない場合、表示する
	        return true;
	    }
	}

	/**
	 * Returns a date only when redisplayDays is positive and closedDate is non-null and parses.
	 * Calendar.add carries across month and year ends, so adding 5 days to the 30th of a 30-day
	 * month lands on the 5th of the next month.
	 */
	private Date getRedisplayDay() {
	    // 期間を開けての再表示日が数値か、クローズ日時の判定
        if (redisplayDays != null && redisplayDays > 0 && closedDate != null) {
            // 送客が閉じられる時に「クローズ日時」をyyyyMMdd 形式で登録される。
            // "yyyyMMdd"形式
            final String format = "yyyyMMdd";
            // yyyyMMddでクローズ日時をDateに変換
            // closedDateはnullにならない
            final Date closedDateData = DateUtil.convertStringToDate(closedDate, format);

            // A closedDate that does not parse ends here with null, after which shouldShowSokyuu
            // decides from closedDate alone and keeps a non-empty one hidden.
            if (closedDateData == null) {
                return null;
            }
            // クローズ日時の日付を算出
            // 比較用Calendarを取得
            final Calendar cal = Calendar.getInstance();
            // クローズ日時の日付をセット
            cal.setTime(closedDateData);

            // クローズ日時 + 期間の再表示日で日数を足す。
            cal.add(Calendar.DATE, redisplayDays);
            // 計算された日付をDate型に変換して、返す。
            return cal.getTime();
        }
        // Reached when there is no positive day count or no closedDate; shouldShowSokyuu then
        // shows the item only if closedDate is null or empty.
        return null;
    }
}
