package com.evernote.thrift.transport;

public abstract class TTransport
{
  public final int readAll(byte[] buffer, int length)
    throws TTransportException
  {
    int total = 0;
    while (total < length)
    {
      int count = read(buffer, 0 + total, length - total);
      if (count <= 0)
        throw new TTransportException("Cannot read. Remote side has closed. Tried to read " + length + " bytes, but only got " + total + " bytes.");
      total += count;
    }
    return total;
  }

  public void close()
  {
  }

  public void flush()
    throws TTransportException
  {
  }

  public abstract int read(byte[] buffer, int offset, int length)
    throws TTransportException;

  public abstract void write(byte[] buffer, int offset, int length);
}
