/*
 * Carries one record of six values, five strings and one int, through plain getters and setters,
 * with a factory that returns a fresh instance and a toString for debug output. No setter checks
 * its input, so null or any text is stored as given; the string fields start as null and the int
 * as zero until set.
 */
package jp.bravovel.wallet.model;

public class PointHistInfo extends BaseParameter {

	/**
	 * 	ファクトリーメソッド.
	 * @return PointHistInfoクラスのインスタンス.
	 */
	public static PointHistInfo newInstance() {
		return new PointHistInfo();
	}

	/**
	 * ポイント発行日
	 */
	private String pointHpnDate = null;

	/**
	 * ポイント発行日
	 */
	public String getPointHpnDate() {
		return pointHpnDate;
	}

	/**
	 * ポイント発行日
	 */
	public void setPointHpnDate(String pointHpnDate) {
		this.pointHpnDate = pointHpnDate;
	}

	/**
	 * ポイント数値
	 */
	private int pointNumValue = 0;

	/**
	 * ポイント数値
	 */
	public int getPointNumValue() {
		return pointNumValue;
	}

	/**
	 * ポイント数値
	 */
	public void setPointNumValue(int pointNumValue) {
		this.pointNumValue = pointNumValue;
	}

	/**
	 * ポイント利用目的
	 */
	private String pointProcName = null;

	/**
	 * ポイント利用目的
	 */
	public String getPointProcName() {
		return pointProcName;
	}

	/**
	 * ポイント利用目的
	 */
	public void setPointProcName(String pointProcName) {
		this.pointProcName = pointProcName;
	}

	/**
	 * ポイント獲得予定日
	 */
	private String pointObtnExpctDate = null;

	/**
	 * ポイント獲得予定日
	 */
	public String getPointObtnExpctDate() {
		return pointObtnExpctDate;
	}

	/**
	 * ポイント獲得予定日
	 */
	public void setPointObtnExpctDate(String pointObtnExpctDate) {
		this.pointObtnExpctDate = pointObtnExpctDate;
	}

	/**
	 * ポイント状態
	 */
	private String pointType = null;

	/**
	 * ポイント状態
	 */
	public String getPointType() {
		return pointType;
	}

	/**
	 * ポイント状態
	 */
	public void setPointType(String pointType) {
		this.pointType = pointType;
	}

	/**
	 * 対象商品
	 */
	private String commodity = null;

	/**
	 * 対象商品
	 */
	public String getCommodity() {
		return commodity;
	}

	/**
	 * 対象商品
	 */
	public void setCommodity(String commodity) {
		this.commodity = commodity;
	}

	/*
	 * (非 Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The text begins with the parent's toString and then puts each field on its own line,
		// with null strings printed as the word null. Anything that reads this output must match
		// the labels exactly as written here, including PointHpnData for the first field.
		return super.toString()
				+ "PointHistInfo{ PointHpnData="
				+ pointHpnDate + "\n pointProcName=" + pointProcName
				+ "\n pointNumValue=" + pointNumValue
				+ "\n pointObtnExpctDate=" + pointObtnExpctDate
				+ "\n pointType=" + pointType
				+ "\n commodity="  + commodity
				+ "\n}";
	}

}
