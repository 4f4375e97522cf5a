/*
 * Header that readSetBegin returns: the element type code and the number of elements.
 */
package com.evernote.thrift.protocol;

public final class TSet
{
  public final byte elementType;
  public final int size;

  public TSet(byte elementType, int size)
  {
    this.elementType = elementType;
    this.size = size;
  }
}
