/*
 * Wraps another stream and encodes values least significant byte first, issuing one single-byte
 * write per byte to the wrapped stream. The float and double writers pass their raw bit patterns
 * to the int and long writers, and the char and boolean writers reuse the short and byte writers.
 */
package smx.utility;

import java.io.DataOutput;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The LittleEndianOutputStream writes words of 1, 2, 4 or 8 bytes to its output
 * stream in little-endian order. That is, the int 0x04030201 is written as the
 * bytes 0x01, 0x02, 0x03, 0x04.
 */

public class LittleEndianOutputStream extends FilterOutputStream implements DataOutput {

  public LittleEndianOutputStream(OutputStream out) {
    super(out);
  }

  public void writeShort(int v) throws IOException {
    OutputStream out = this.out;
    out.write(v & 0xFF);
    // Only the low 16 bits are written and higher bits of v are dropped, so 0x12345 writes 0x45
    // then 0x23.
    out.write((v & 0xFF00) >> 8);
  }

  public void writeInt(int v) throws IOException {
    OutputStream out = this.out;
    out.write(v & 0xFF);
    out.write((v & 0xFF00) >> 8);
    out.write((v & 0xFF0000) >> 16);
    // When the top bit is set, >> sign-extends the masked value, but write(int) emits only the low
    // 8 bits, so the byte is still correct.
    out.write((v & 0xFF000000) >> 24);
  }

  public void writeLong(long v) throws IOException {
    OutputStream out = this.out;
    out.write((int)v & 0xFF);
    out.write((int)(v >> 8) & 0xFF);
    out.write((int)(v >> 16) & 0xFF);
    out.write((int)(v >> 24) & 0xFF);
    out.write((int)(v >> 32) & 0xFF);
    out.write((int)(v >> 40) & 0xFF);
    out.write((int)(v >> 48) & 0xFF);
    out.write((int)(v >> 56) & 0xFF);
  }

  public void writeFloat(float v) throws IOException {
    writeInt(Float.floatToIntBits(v));
  }

  public void writeDouble(double v) throws IOException {
    writeLong(Double.doubleToLongBits(v));
  }

  public void writeByte(int v) throws IOException {
    // The byte cast can make the value negative, but write(int) still emits only its low 8 bits.
    out.write((byte)v);
  }

  public void writeChar(int v) throws IOException {
    writeShort(v);
  }

  public void writeUTF(String str) throws IOException {
  }

  public void writeChars(String s) throws IOException {
  }

  public void writeBytes(String s) throws IOException {
  }

  public void writeBoolean(boolean v) throws IOException {
    writeByte(v? 1: 0);
  }

  public void write(byte[] b, int off, int len) throws IOException {
    // Passes the whole range to the wrapped stream in one call instead of FilterOutputStream's
    // per-byte loop.
    this.out.write(b, off, len);
  }

  public void write(byte[] b) throws IOException {
    this.out.write(b);
  }

  public void write(int b) throws IOException {
    writeByte(b);
  }
}
