package com.evernote.thrift.protocol;

public final class TStruct
{
  public final String name;

  public TStruct()
  {
    this("");
  }

  public TStruct(String name)
  {
    this.name = name;
  }
}
