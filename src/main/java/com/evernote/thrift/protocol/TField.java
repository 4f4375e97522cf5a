/*
 * Holds the name, type code and numeric id of one struct field, as readFieldBegin returns it.
 */
package com.evernote.thrift.protocol;

public final class TField
{
  public final String name;
  public final byte type;
  public final short id;

  public TField(String name, byte type, short id)
  {
    this.name = name;
    this.type = type;
    this.id = id;
  }
}
