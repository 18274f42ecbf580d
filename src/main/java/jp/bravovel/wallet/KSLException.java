package jp.bravovel.wallet;

/**
 * A KSL native call that returned a code other than KSLJava.KSL_OK. Unchecked, since
 * KSLRandomAccessFile throws it from methods without a throws clause.
 */
public class KSLException extends RuntimeException {

    public KSLException(int ret) {
        // The KSL_ERR code is kept in the message.
        super("KSL error " + ret);
    }
}
