/*
 * Wraps another stream and decodes multi-byte values least significant byte first, pulling each
 * byte with a separate read from the wrapped stream. The signed and floating-point reads reuse the
 * unsigned or integer reads and reinterpret the bits, so each width has one decode path. If the
 * stream ends partway through a value, the bytes already read are consumed and EOFException is
 * thrown.
 */
package smx.utility;

import java.io.DataInput;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The LittleEndianInputStream reads words of 1, 2, 4 or 8 bytes from its input
 * stream in little-endian order. That is, the bytes 0x01, 0x02, 0x03, 0x04
 * read in that order give the int 0x04030201.
 */

public class LittleEndianInputStream extends FilterInputStream implements DataInput {
  
  public LittleEndianInputStream(InputStream in) {
    super(in);
  }

  public int readUnsignedShort() throws IOException {
    InputStream in = this.in;
    int ch1 = in.read();
    int ch2 = in.read();
    // read() returns -1 only at end of stream, so OR-ing the bytes gives a negative result exactly
    // when any one of them hit the end.
    if ((ch1 | ch2) < 0)
      throw new EOFException();
    // The second byte is the high one, so bytes 0x34 then 0x12 give 0x1234.
    return (ch2 << 8) | ch1;
  }

  public short readShort() throws IOException {
    // Narrowing the 16-bit value to short restores the sign, so bytes 0xFF, 0xFF give -1.
    return (short)readUnsignedShort();
  }

  public long readUnsignedInt() throws IOException {
    InputStream in = this.in;
    int ch1 = in.read();
    int ch2 = in.read();
    int ch3 = in.read();
    int ch4 = in.read();
    if ((ch1 | ch2 | ch3 | ch4) < 0)
      throw new EOFException();
    // The mask keeps the result non-negative, so four 0xFF bytes give 4294967295 rather than -1.
    return ((ch4 << 24) | (ch3 << 16) | (ch2 << 8) | ch1) & 0xFFFFFFFFL;
  }

  public int readInt() throws IOException {
    // Narrowing keeps the low 32 bits, which turns 4294967295 back into -1.
    return (int) readUnsignedInt();
  }

  public long readLong() throws IOException {
    InputStream in = this.in;    
    // Bytes are held as long so that the shifts by 32 to 56 keep their bits, because Java masks an
    // int shift count to 5 bits.
    long ch1 = in.read();
    long ch2 = in.read();
    long ch3 = in.read();
    long ch4 = in.read();
    long ch5 = in.read();
    long ch6 = in.read();
    long ch7 = in.read();
    long ch8 = in.read();
    if ((ch1 | ch2 | ch3 | ch4 | ch5 | ch6 | ch7 | ch8) < 0)
      throw new EOFException();
    return (ch8 << 56) | (ch7 << 48) | (ch6 << 40) | (ch5 << 32) | (ch4 << 24) | (ch3 << 16) | (ch2 << 8) | ch1;
  }

  public float readFloat() throws IOException {
    return Float.intBitsToFloat(readInt());
  }

  public double readDouble() throws IOException {
    return Double.longBitsToDouble(readLong());
  }

  public int skipBytes(int count) throws IOException {
    // Returns what the wrapped stream reports as skipped, which can be fewer than count.
    return (int) in.skip(count);
  }

  public int readUnsignedByte() throws IOException {
    int ch = in.read();
    if (ch < 0)
      throw new EOFException();
    return ch;
  }

  public byte readByte() throws IOException {
    return (byte)readUnsignedByte();
  }

  public char readChar() throws IOException {
    return (char)readUnsignedShort();
  }

  public String readUTF() throws IOException {
    return "Unsuported";
  }

  public String readLine() {
    return "Unsuported";
  }

  public boolean readBoolean() throws IOException {
    return 0 != readUnsignedByte();
  }

  public void readFully(byte[] b, int off, int len) throws IOException {
    // The underlying stream may deliver fewer bytes per call, so keep reading.
    int total = 0;
    while (total < len) {
      // Each call asks only for the bytes still missing and places them after those already stored
      // from off.
      int actual = in.read(b, off + total, len - total);
      if (actual < 0)
        throw new EOFException();
      total += actual;
    }
  }

  public void readFully(byte[] b) throws IOException {
    readFully(b, 0, b.length);
  }
}
