package jp.bravovel.wallet;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one byte per native call through a KSL.Handle, the counterpart of KSLOutputStream. A read
 * of zero bytes is the end of the file.
 */
public class KSLInputStream extends InputStream {
    protected KSL.Handle handle;

    public KSLInputStream(KSL.Handle h) {
        handle = h;
    }

    @Override
    public int read() throws IOException {
        byte[] bytes = new byte[1];
        int[] count = new int[1];
        int ret = handle.read(bytes, count);
        if (ret != KSLJava.KSL_OK) {
            throw new KSLException(ret);
        }
        return count[0] == 1 ? (bytes[0] & 0xff) : -1;
    }

    @Override
    public void close() throws IOException {
        int ret = handle.close();
        if (ret != KSLJava.KSL_OK) {
            throw new KSLException(ret);
        }
    }
}
