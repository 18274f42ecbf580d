package jp.bravovel.wallet.model;

/**
 * A result carrying only the result code and message of BaseParameter.
 */
public class Result extends BaseParameter {

    /**
     * クラスの新しいインスタンス。
     *
     * @return 新しくResultインスタンス
     */
    public static Result newInstance() {
        return new Result();
    }
}
