package com.evernote.thrift.transport;

import com.evernote.thrift.EvernoteServiceException;

public final class TTransportException extends EvernoteServiceException
{
  protected int type = 0;

  public TTransportException()
  {
  }

  // the argument is ignored; this constructor always sets type 3
  public TTransportException(byte code)
  {
    this.type = 3;
  }

  public TTransportException(String message)
  {
    super(message);
  }

  public TTransportException(Throwable cause)
  {
    super(cause);
  }
}
