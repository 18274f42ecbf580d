/*
 * Gives a KSL.Handle a RandomAccessFile-like interface. A DataInputStream over KSLInputStream
 * serves the reads and a DataOutputStream over KSLOutputStream serves the writes, both on the same
 * handle. Positioning calls the handle's getPos and setPos directly. Any nonzero status throws
 * KSLException. KSLException is thrown from methods without a throws clause, so it is unchecked.
 */
package jp.bravovel.wallet;

import java.io.Closeable;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

public class KSLRandomAccessFile implements Closeable, DataInput, DataOutput {

    protected KSL.Handle handle;
    /**
     * Both streams wrap the one handle, so reads, writes and seeks all move a single shared file
     * position.
     */
    protected DataInputStream dataInputStream;
    protected DataOutputStream dataOutputStream;

    protected KSL getKSL() {
        return handle.getKSL();
    }

    public KSLRandomAccessFile(KSL.Handle h) {
        handle = h;
        dataInputStream = new DataInputStream(new KSLInputStream(handle));
        dataOutputStream = new DataOutputStream(new KSLOutputStream(handle));
    }

    /**
     * The new object wraps a new PlainHandle around the current handle, so it works on the same
     * underlying file.
     */
    public KSLRandomAccessFile getPlainRandomAccessFile() {
        return new KSLRandomAccessFile(getKSL().new PlainHandle(handle));
    }

    public KSLRandomAccessFile getCryptoRandomAccessFile() {
        return new KSLRandomAccessFile(getKSL().new CryptoHandle(handle));
    }

    // @override Closeable
    public void close() {
        int ret = handle.close();
        if (ret != KSLJava.KSL_OK) {
            throw new KSLException(ret);
        }
        // The handle is cleared only after a successful close; calling any method after that
        // throws NullPointerException.
        handle = null;
    }

    public long getFilePointer() {
        long[] pos = new long[1];
        int ret = handle.getPos(pos);
        if (ret != KSLJava.KSL_OK) {
            throw new KSLException(ret);
        }
        return pos[0];
    }

    /**
     * Saves the position, seeks to the end, reads the position as the size, then seeks back.
     * Example: at position 10 in a 100-byte file, setPos(0, END) moves to 100, getFilePointer
     * returns 100, and seek(10) restores 10. If the second getFilePointer throws, the position is
     * left at the end.
     */
    public long length() {
        // Store pointer
        long pointer = getFilePointer();
        int ret = handle.setPos(0, KSLJava.KSL_SEEK_END);
        if (ret != KSLJava.KSL_OK) {
            throw new KSLException(ret);
        }
        long length = getFilePointer();
        seek(pointer);
        return length;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return dataInputStream.read(b, off, len);
    }

    public int read(byte[] b) throws IOException {
        return dataInputStream.read(b);
    }

    public int read() throws IOException {
        return dataInputStream.read();
    }

    public boolean readBoolean() throws IOException {
        return dataInputStream.readBoolean();
    }

    public byte readByte() throws IOException {
        return dataInputStream.readByte();
    }

    public char readChar() throws IOException {
        return dataInputStream.readChar();
    }

    public double readDouble() throws IOException {
        return dataInputStream.readDouble();
    }

    public float readFloat() throws IOException {
        return dataInputStream.readFloat();
    }

    public void readFully(byte[] b) throws IOException {
        dataInputStream.readFully(b);
    }

    public void readFully(byte[] b, int off, int len) throws IOException {
        dataInputStream.readFully(b, off, len);
    }

    public int readInt() throws IOException {
        return dataInputStream.readInt();
    }

    public String readLine() throws IOException {
        return dataInputStream.readLine();
    }

    public long readLong() throws IOException {
        return dataInputStream.readLong();
    }

    public short readShort() throws IOException {
        return dataInputStream.readShort();
    }

    public String readUTF() throws IOException {
        return dataInputStream.readUTF();
    }

    public int readUnsignedByte() throws IOException {
        return dataInputStream.readUnsignedByte();
    }

    public int readUnsignedShort() throws IOException {
        return dataInputStream.readUnsignedShort();
    }

    /**
     * Moves to an absolute position via KSL_SEEK_SET. A nonzero status throws before anything else
     * happens.
     */
    public void seek(long pos) {
        int ret = handle.setPos(pos, KSLJava.KSL_SEEK_SET);
        if (ret != KSLJava.KSL_OK) {
            throw new KSLException(ret);
        }
    }

    /**
     * Example: at position 5, setLength(50) seeks to 50 and then back to 5. No bytes are written,
     * so length() afterwards still reports whatever the handle gives at SEEK_END.
     */
    public void setLength(long length) {
        // 実際の長さは変更せず、シークのみで模擬する
        long pointer = getFilePointer();
        seek(length);
        seek(pointer);
    }

    public int skipBytes(int n) throws IOException {
        return dataInputStream.skipBytes(n);
    }

    public void write(int b) throws IOException {
        dataOutputStream.write(b);
    }

    /**
     * KSLOutputStream does not override the array write, so OutputStream's default sends one
     * handle.write per byte. writeLong therefore makes 8 native-backed calls, and any of them can
     * throw partway through.
     */
    public void write(byte[] b, int off, int len) throws IOException {
        dataOutputStream.write(b, off, len);
    }

    public void write(byte[] b) throws IOException {
        dataOutputStream.write(b);
    }

    public void writeBoolean(boolean v) throws IOException {
        dataOutputStream.writeBoolean(v);
    }

    public void writeByte(int v) throws IOException {
        dataOutputStream.writeByte(v);
    }

    public void writeBytes(String s) throws IOException {
        dataOutputStream.writeBytes(s);
    }

    public void writeChar(int v) throws IOException {
        dataOutputStream.writeChar(v);
    }

    public void writeChars(String s) throws IOException {
        dataOutputStream.writeChars(s);
    }

    public void writeDouble(double v) throws IOException {
        dataOutputStream.writeDouble(v);
    }

    public void writeFloat(float v) throws IOException {
        dataOutputStream.writeFloat(v);
    }

    public void writeInt(int v) throws IOException {
        dataOutputStream.writeInt(v);
    }

    public void writeLong(long v) throws IOException {
        dataOutputStream.writeLong(v);
    }

    public void writeShort(int v) throws IOException {
        dataOutputStream.writeShort(v);
    }

    public void writeUTF(String str) throws IOException {
        dataOutputStream.writeUTF(str);
    }
}
