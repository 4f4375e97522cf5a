package com.evernote.client.network;

import java.io.IOException;
import java.io.Writer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A wrapper class for a Writer.  It adds the ability to keep track of the
 * MD5 checksum of the data being written.
 *
 */
public final class DigestWriter extends Writer {

  private Writer writer;
  private MessageDigest digest;
  private byte[] hashBytes;

  private long count;
  
  /**
   * Computes MD5 over the characters written. Hash and count are readable only after close.
   */
  public DigestWriter(Writer output) throws NoSuchAlgorithmException {
      if (output == null) {
          throw new IllegalArgumentException("null writer");
      }
      this.writer = output;
    
      initDigest();
  }

  @Override
  public final void close() throws IOException {
    if (digest == null) {
      // Closing the wrapped writer again has no effect if it is already closed.
      writer.close();
      throw new IOException("Already closed");
    }
    
    // Finalise the hash first, so it exists even if closing the wrapped writer throws.
    hashBytes = digest.digest();
    
    // Delegate the close to the wrapped stream.
    writer.close();
    digest = null;
  }

  @Override
  public final void flush() throws IOException {
    writer.flush();
  }

  @Override
  public final void write(char[] buf, int off, int len) throws IOException {
    try {
      // Write before hashing, so a failed write is never counted or hashed.
      writer.write(buf, off, len);
    } catch (IOException ex) {
      digest = null;
      throw ex;
    }

    if (len > 0 && digest != null) {
      // Hashed via the platform default charset; count adds characters, not bytes.
      String str = new String(buf, off, len);
      digest.update(str.getBytes());
      count += len;
    }

  }
  
  public final byte[] getHashBytes() {
    if (hashBytes == null) {
      throw new IllegalStateException("Not available (stream not closed or " +
          "IOException occurred");
    }
    return hashBytes;
  }
  
  public final long getCount() {
    if (hashBytes == null) {
      throw new IllegalStateException("Not available (stream not closed or " +
          "IOException occurred");
    }
    return this.count;
  }
  
  private void initDigest() throws NoSuchAlgorithmException {
    this.digest = MessageDigest.getInstance("MD5");
    this.hashBytes = null;
    this.count = 0;
  } 

}
