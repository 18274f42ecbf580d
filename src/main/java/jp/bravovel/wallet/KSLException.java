package jp.bravovel.wallet;

/**
 * A KSL native call that returned a code other than KSLJava.KSL_OK. Unchecked, since
 * KSLRandomAccessFile throws it from methods without a throws clause.
 */
public class KSLException extends RuntimeException {

    /** KSLJava の KSL_ERR コード */
    private final int ret;

    public KSLException(int ret) {
        super("KSL error " + ret);
        this.ret = ret;
    }
}
