package com.evernote.thrift.protocol;

import com.evernote.thrift.EvernoteServiceException;

public final class SkipUtil
{
  private static int maxDepth = Integer.MAX_VALUE;

  public static void skip(TProtocol protocol, byte type)
    throws EvernoteServiceException
  {
    skip(protocol, type, maxDepth);
  }

  private static void skip(TProtocol protocol, byte type, int depth)
    throws EvernoteServiceException
  {
    if (depth <= 0)
      throw new EvernoteServiceException("Maximum skip depth exceeded");
    switch (type)
    {
    case 2:
      protocol.readBool();
      return;
    case 3:
      protocol.readByte();
      return;
    case 4:
      protocol.readDouble();
      return;
    case 6:
      protocol.readI16();
      return;
    case 8:
      protocol.readI32();
      return;
    case 10:
      protocol.readI64();
      return;
    case 11:
      protocol.readString();
      return;
    case 12:
      protocol.readStructBegin();
      while (true)
      {
        TField field = protocol.readFieldBegin();
        // a field type of 0 marks the end of the struct
        if (field.type == 0)
          return;
        skip(protocol, field.type, depth - 1);
      }
    case 13:
      TMap map = protocol.readMapBegin();
      for (int i = 0; i < map.size; i++)
      {
        skip(protocol, map.keyType, depth - 1);
        skip(protocol, map.valueType, depth - 1);
      }
      return;
    case 14:
      TList list = protocol.readListBegin();
      for (int i = 0; i < list.size; i++)
      {
        skip(protocol, list.elementType, depth - 1);
      }
      return;
    case 15:
      TSet set = protocol.readSetBegin();
      for (int i = 0; i < set.size; i++)
      {
        skip(protocol, set.elementType, depth - 1);
      }
      return;
    default:
      return;
    }
  }
}
