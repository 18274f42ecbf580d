/*
 * Adapts a KSL.Handle to OutputStream, sending each byte through handle.write. A nonzero status
 * becomes a KSLException carrying that code. close passes straight to the handle. The two factory
 * methods wrap the same handle in a PlainHandle or CryptoHandle created from the handle's own KSL.
 */
package jp.bravovel.wallet;

import java.io.IOException;
import java.io.OutputStream;

public class KSLOutputStream extends OutputStream {
    protected KSL.Handle handle;

    protected KSL getKSL() {
        return handle.getKSL();
    }

    public KSLOutputStream(KSL.Handle h) {
        handle = h;
    }
    
    public KSLOutputStream getPlainInputStream()
    {
        return new KSLOutputStream(getKSL().new PlainHandle(handle));
    }
    
    public KSLOutputStream getCryptoInputStream()
    {
        return new KSLOutputStream(getKSL().new CryptoHandle(handle));
    }

    @Override
    public void write(int b) throws IOException {
        byte[] bytes = new byte[1];
        int [] wrote = new int[1];
        bytes[0] = (byte) b;
        int ret = handle.write(bytes, wrote);
        if (ret != KSLJava.KSL_OK)
        {
            throw new KSLException(ret);
        }
        // A KSL_OK status with a count other than 1 still fails, but as a plain IOException rather
        // than a KSLException.
        if (wrote[0] != 1)
        {
            throw new IOException("Invalid byte count");
        }
    }
    public void close() throws IOException
    {
        int ret = handle.close();
        if (ret != KSLJava.KSL_OK)
        {
            throw new KSLException(ret);
        }
    }
}
