package jp.bravovel.wallet.model;

public class SimpleString extends BaseParameter {

	/**
	 * ファクトリーメソッド.
	 * @return SimpleStringクラスのインスタンス
	 */
	public static SimpleString newInstance() {
		return new SimpleString();
	}

	/**
	 * Null until setStringValue is called, so the getter can return null.
	 */
	private String stringValue = null;

	/**
	 * @return stringValue
	 */
	public String getStringValue() {
		return stringValue;
	}

	/**
	 * @param stringValue セットする stringValue
	 */
	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}

}
