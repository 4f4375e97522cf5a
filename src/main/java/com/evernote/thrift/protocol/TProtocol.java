/*
 * Reads Thrift-encoded values from a TTransport. Subclasses decode primitives, strings and the
 * headers of structs, fields, maps, lists and sets. A caller reads a container's header and then
 * its size elements with the primitive readers. Every read reports failure as
 * EvernoteServiceException.
 */
package com.evernote.thrift.protocol;

import com.evernote.thrift.EvernoteServiceException;
import com.evernote.thrift.transport.TTransport;

public abstract class TProtocol
{
  /**
   * Fixed at construction and shared with subclasses, which read their bytes from it.
   */
  protected final TTransport transport;

  protected TProtocol(TTransport transport)
  {
    this.transport = transport;
  }

  public TTransport getTransport()
  {
    return transport;
  }

  public abstract boolean readBool() throws EvernoteServiceException;

  public abstract byte readByte() throws EvernoteServiceException;

  public abstract double readDouble() throws EvernoteServiceException;

  public abstract short readI16() throws EvernoteServiceException;

  public abstract int readI32() throws EvernoteServiceException;

  public abstract long readI64() throws EvernoteServiceException;

  public abstract String readString() throws EvernoteServiceException;

  public abstract TStruct readStructBegin() throws EvernoteServiceException;

  public abstract TField readFieldBegin() throws EvernoteServiceException;

  public abstract TMap readMapBegin() throws EvernoteServiceException;

  public abstract TList readListBegin() throws EvernoteServiceException;

  public abstract TSet readSetBegin() throws EvernoteServiceException;
}
