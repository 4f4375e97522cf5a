package com.evernote.thrift.protocol;

public final class TList
{
  public final byte elementType;
  public final int size;

  public TList()
  {
    this((byte)0, 0);
  }

  public TList(byte elementType, int size)
  {
    this.elementType = elementType;
    this.size = size;
  }
}
