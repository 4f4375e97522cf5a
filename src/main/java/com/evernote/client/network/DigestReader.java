package com.evernote.client.network;

import java.io.IOException;
import java.io.Reader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A wrapper class for a Reader.  It adds the ability to keep track of the
 * MD5 checksum of the data being read.
 *
 */
public final class DigestReader extends Reader {

  private Reader reader;
  private MessageDigest digest;
  private byte[] hashBytes;
  private long count;

  /**
   * Computes MD5 over the characters read. Hash and count become available only after a clean
   * close.
   */
  public DigestReader(Reader input) throws NoSuchAlgorithmException {
      if (input == null) {
          throw new IllegalArgumentException("null reader");
      }
      this.reader = input;
    
      initDigest();
  }
  
  /**
   * For when you don't care about the content just the
   * hash/length from reading it.
   */
  public final void drain() throws IOException {
	char[] buf = new char[1024];
    // Reading to the end feeds every character into the digest before close finalises it.
    while (read(buf) >= 0) {
    }

    close();
  }

  @Override
  public final void close() throws IOException {
    if (digest == null) {
      // Closing the wrapped reader again has no effect, but it is released after a reset or failed read.
      reader.close();
      throw new IOException("Already closed");
    }
    
    // Finalise the hash before closing the wrapped reader, so it exists even if that close throws.
    hashBytes = digest.digest();
    
    // Delegate the close to the wrapped stream.
    reader.close();
    // A null digest marks the reader closed; a second close throws.
    digest = null;
  }

  @Override
  public final int read(char[] buf, int off, int len) throws IOException {
    int bytesRead;
    try {
      bytesRead = reader.read(buf, off, len);
    } catch (IOException ex) {
      // Once a read fails, no hash is produced and the getters keep throwing.
      digest = null;
      throw ex;
    }
    if (bytesRead > 0 && digest != null) {
    	// Characters are hashed through the platform default charset, while count counts
    	// characters, not bytes.
    	String str = new String(buf, off, bytesRead);
		digest.update(str.getBytes());
		count += bytesRead;
    }
    return bytesRead;
  }

  @Override
  public final void reset() throws IOException {
    // Data before and after a reset cannot form one hash, so hashing stops here.
    digest = null;
    reader.reset();
  }
  
  public final byte[] getHashBytes() {
    if (hashBytes == null) {
      throw new IllegalStateException("Not available (stream not closed, " +
          "IOException occurred, reset");
    }
    return hashBytes;
  }
  
  public final long getCount() {
    if (hashBytes == null) {
      throw new IllegalStateException("Not available (stream not closed, " +
          "IOException occurred, reset");
    }
    return this.count;
  }
  
  private void initDigest() throws NoSuchAlgorithmException {
    this.digest = MessageDigest.getInstance("MD5");
    this.hashBytes = null;
    this.count = 0;
  }

}
