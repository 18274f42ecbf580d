/*
 * Returns the total of points due to expire, wrapped in a SimpleInteger, or 0 on days outside the
 * check window. isInCheckDay decides whether to query at all, and getCheckDate chooses the cutoff
 * date passed to InvalidPointInfoDao.getTotalInvalidPoint.
 */
package jp.bravovel.wallet.logic;

import android.content.Context;

import java.util.Calendar;

import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.db.dao.InvalidPointInfoDao;
import jp.bravovel.wallet.model.BaseParameter;
import jp.bravovel.wallet.model.SimpleInteger;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.StrUtil;

/**
 * 失効ポイント情報取得ロジック
 */
public class GetInvalidPointLogic {
	/**
	 * コンテキスト
	 */
	private Context mContext;

	/**
	 * ポイントなし
	 */
	final int INVALIDPOINT_NON = 0;

	/**
	 * コンストラクタ
	 * 
	 * @param mContext
	 *            コンテキスト
	 */
	public GetInvalidPointLogic(Context mContext) {
		super();
		this.mContext = mContext;
	}

	public BaseParameter execute() {
		
		//初期化
		SimpleInteger simpleInt = SimpleInteger.newInstance();
		// The value stays 0 unless the DAO returns a positive total, so zero or negative totals
		// also yield 0.
		simpleInt.setIntValue(INVALIDPOINT_NON);

		// データベースオブジェクト生成
		DbManager dbm = new DbManager(mContext);

		try {

			// Outside the window the database is not queried, but it is still closed in finally.
			boolean isCheckDate = isInCheckDay();
			if (isCheckDate) {
				InvalidPointInfoDao dao = new InvalidPointInfoDao(dbm);
				// データベースから取得
				int totalInvalidPoint = dao.getTotalInvalidPoint(getCheckDate());
				if (totalInvalidPoint > INVALIDPOINT_NON) {
					simpleInt.setIntValue(totalInvalidPoint);
					LogUtil.d("失効ポイント取得：" + totalInvalidPoint);
				}
			}

		} finally {
			// データベースを閉じる.
			dbm.closeDb();
			LogUtil.d("closeDb");
		}

		LogUtil.d("失効ポイント戻り値：" + simpleInt.getIntValue());

		return simpleInt;
	}

	/**
	 * 本日日付がチェック対象の日付かどうかを確認する
	 * 
	 * @return チェック対象日の場合、true　チェック対象日でない場合、false
	 */
	private boolean isInCheckDay() {

		boolean isCheckDate = false;

		Calendar cal = Calendar.getInstance();

		int day = cal.get(Calendar.DATE);

		// The window is days 5 to 15 plus day 20 to the month's end. For example, days 3 and 17
		// give false, and days 10 and 25 give true.
		if (day >= 5 && (day <= 15 || day >= 20)) {
			isCheckDate = true;
		}

		LogUtil.d("チェック日判定：" + isCheckDate);
		return isCheckDate;
	}

	/**
	 * チェック日付を算出し、年月に 15日or末日 を付加した形式で返す
	 * 
	 * @return チェック日付(yyyyMMdd)
	 */
	private String getCheckDate() {

		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int mon = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DATE);

		//判定処理
		String checkDate = "";
		int setDay = 15;
		// Days up to 15 use the 15th as the cutoff, and later days use StrUtil.getLastDay for the
		// current month. For example, day 25 of a 30-day month gives yyyyMM30.
		if (day <= 15) {
			setDay = 15;
		} else {
			//現在月の末日
			setDay = StrUtil.getLastDay(year, mon, day);
		}

		String yearStr = String.valueOf(year);
		String monStr = String.valueOf(mon);
		String dayStr = String.valueOf(setDay);

		// Only the month needs padding, because the day is 15 or a month's last day and already
		// has two digits.
		if (monStr.length() == 1) {
			monStr = "0" + monStr;
		}

		checkDate = yearStr + monStr + dayStr;

		return checkDate;
	}

}
