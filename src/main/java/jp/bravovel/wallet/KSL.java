package jp.bravovel.wallet;

/**
 * Handles on files opened through KSLJava. A PlainHandle reads and writes the file's bytes as
 * stored (KSLReadPlain / KSLWritePlain); a CryptoHandle goes through the library's cipher
 * (KSLRead / KSLWrite). Both wrap the native handle of another Handle, so they share its position.
 * Every method returns the native KSL code.
 */
public class KSL {

    public abstract class Handle {
        /** KSLJava.KSLOpenFile が返したハンドル */
        protected final int nativeHandle;

        protected Handle(int nativeHandle) {
            this.nativeHandle = nativeHandle;
        }

        public KSL getKSL() {
            return KSL.this;
        }

        public abstract int read(byte[] buffer, int[] count);

        public abstract int write(byte[] buffer, int[] count);

        public int close() {
            return KSLJava.KSLClose(nativeHandle);
        }

        public int getPos(long[] pos) {
            return KSLJava.KSLGetPos(nativeHandle, pos);
        }

        public int setPos(long pos, int whence) {
            return KSLJava.KSLSetPos(nativeHandle, pos, whence);
        }
    }

    public class PlainHandle extends Handle {
        public PlainHandle(Handle handle) {
            super(handle.nativeHandle);
        }

        @Override
        public int read(byte[] buffer, int[] count) {
            return KSLJava.KSLReadPlain(nativeHandle, buffer, count);
        }

        @Override
        public int write(byte[] buffer, int[] count) {
            return KSLJava.KSLWritePlain(nativeHandle, buffer, count);
        }
    }

    public class CryptoHandle extends Handle {
        public CryptoHandle(Handle handle) {
            super(handle.nativeHandle);
        }

        private CryptoHandle(int nativeHandle) {
            super(nativeHandle);
        }

        @Override
        public int read(byte[] buffer, int[] count) {
            return KSLJava.KSLRead(nativeHandle, buffer, count);
        }

        @Override
        public int write(byte[] buffer, int[] count) {
            return KSLJava.KSLWrite(nativeHandle, buffer, count);
        }
    }

    /**
     * Opens a file through the library (the only way to get a first Handle).
     *
     * @param path ファイルパス
     * @param flags KSLJava.KSL_FLAGS_*
     * @param cipher KSLJava.KSL_CIPHER_*
     * @return 暗号化ハンドル
     * @throws KSLException オープン失敗
     */
    public CryptoHandle open(String path, int flags, int cipher) {
        int[] handle = new int[1];
        int ret = KSLJava.KSLOpenFile(path, flags, handle, cipher);
        if (ret != KSLJava.KSL_OK) {
            throw new KSLException(ret);
        }
        return new CryptoHandle(handle[0]);
    }
}
