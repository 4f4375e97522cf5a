package com.evernote.client.network;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A wrapper class for a InputStream.  It adds the ability to keep track of the
 * MD5 checksum of the data being read.
 *
 */
public final class DigestInputStream extends InputStream {

  private InputStream inStream;
  private MessageDigest digest;
  private byte[] hashBytes;
  private long count;
  
  /**
   * Computes MD5 over the bytes read. The hash is available only after a clean close.
   */
  public DigestInputStream(InputStream input) throws NoSuchAlgorithmException {
      if (input == null) {
          throw new IllegalArgumentException("null inStream");
      }
      this.inStream = input;
    
      initDigest();
  }
  
  /**
   * For when you don't care about the content just the
   * hash/length from reading it.
   */
  public final void drain() throws IOException {
    // Reading to the end feeds every byte into the digest before close finalises it.
    byte[] buf = new byte[1024];
    while (read(buf) >= 0) {
    }
    
    close();
  }

  @Override
  public final void close() throws IOException {
    if (digest == null) {
      inStream.close();
      throw new IOException("Already closed");
    }
    
    // Finalise the hash before closing the wrapped stream, so it exists even if that close throws.
    hashBytes = digest.digest();
    
    // Delegate the close to the wrapped stream.
    inStream.close();
    // A null digest marks the stream closed; a second close throws.
    digest = null;
  }

  @Override
  public final int read() throws IOException {
      int b = inStream.read();
      if (b >= 0 && digest != null) {
        digest.update((byte) b);
        count++;
      }
      return b;
  }

  @Override
  public final int read(byte[] buf, int off, int len) throws IOException {
    int bytesRead;
    try {
      bytesRead = inStream.read(buf, off, len);
    } catch (IOException ex) {
      // After a failed read no hash is produced, and getHashBytes keeps throwing.
      digest = null;
      throw ex;
    }
    // A return of -1 or 0 adds nothing to the digest.
    if (bytesRead > 0 && digest != null) {
		digest.update(buf, off, bytesRead);
		count += bytesRead;
    }
    return bytesRead;
  }

  @Override
  public final void reset() throws IOException {
    // Bytes before and after a reset cannot form one hash, so hashing stops.
    digest = null;
    inStream.reset();
  }
  
  public final byte[] getHashBytes() {
    if (hashBytes == null) {
      throw new IllegalStateException("Not available (stream not closed, " +
          "IOException occurred, reset");
    }
    return hashBytes;
  }
  
  private void initDigest() throws NoSuchAlgorithmException {
    this.digest = MessageDigest.getInstance("MD5");
    this.hashBytes = null;
    this.count = 0;
  }

}
