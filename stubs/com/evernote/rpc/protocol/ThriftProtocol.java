// Stands in for the Thrift binary protocol of the remote note service's calls. Each value travels self-described,
// a type byte and then the value; a struct travels as its class name and its named fields and is rebuilt by
// reflection, so the replacement stores and the local service share the data types as they are. An app's own
// subclass of a service type (a person's note, a resource read from its file) travels as that service type.
package com.evernote.rpc.protocol;

import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TSet;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.transport.TTransport;
import com.evernote.thrift.transport.TTransportException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ThriftProtocol extends TProtocol {

    private static final byte STOP = 0, NULL = 1, BOOL = 2, BYTE = 3, DOUBLE = 4, I16 = 6, I32 = 8, I64 = 10,
            STRING = 11, STRUCT = 12, MAP = 13, SET = 14, LIST = 15, ENUM = 16, BINARY = 17;

    private final byte[] buffer = new byte[8];

    public ThriftProtocol(TTransport transport) {
        super(transport);
    }

    /**
     * Sends one call and returns its result. An exception the service answered with is thrown here.
     */
    public Object invoke(String method, Object... args) {
        // A call here is only the method name, the argument count and each self-described
        // argument, with none of the name, type and sequence id header that Thrift's binary
        // protocol writes first.
        writeString(method);
        writeI32(args.length);
        for (Object arg : args) {
            writeValue(arg);
        }
        transport.flush();
        boolean failed = readBool();
        Object result = readValue();
        if (failed) {
            throw (RuntimeException) result;
        }
        return result;
    }

    public void writeValue(Object value) {
        if (value == null) {
            writeByte(NULL);
        } else if (value instanceof Boolean) {
            writeByte(BOOL);
            writeBool((Boolean) value);
        } else if (value instanceof Byte) {
            writeByte(BYTE);
            writeByte((Byte) value);
        } else if (value instanceof Double) {
            writeByte(DOUBLE);
            writeI64(Double.doubleToLongBits((Double) value));
        } else if (value instanceof Short) {
            writeByte(I16);
            writeI32((Short) value);
        } else if (value instanceof Integer) {
            writeByte(I32);
            writeI32((Integer) value);
        } else if (value instanceof Long) {
            writeByte(I64);
            writeI64((Long) value);
        } else if (value instanceof String) {
            writeByte(STRING);
            writeString((String) value);
        } else if (value instanceof byte[]) {
            writeByte(BINARY);
            writeBinary((byte[]) value);
        } else if (value instanceof Enum) {
            writeByte(ENUM);
            writeString(((Enum) value).getDeclaringClass().getName());
            writeString(((Enum) value).name());
        } else if (value instanceof Collection) {
            writeByte(value instanceof Set ? SET : LIST);
            writeI32(((Collection) value).size());
            for (Object element : (Collection) value) {
                writeValue(element);
            }
        } else if (value instanceof Map) {
            writeByte(MAP);
            writeI32(((Map) value).size());
            for (Object entry : ((Map) value).entrySet()) {
                writeValue(((Map.Entry) entry).getKey());
                writeValue(((Map.Entry) entry).getValue());
            }
        } else {
            writeByte(STRUCT);
            Class cls = value.getClass();
            for (Class c = cls; c != null; c = c.getSuperclass()) {
                if (c.getName().startsWith("com.evernote.api.type.")) {
                    cls = c;
                    break;
                }
            }
            writeString(cls.getName());
            try {
                for (Field field : fields(cls)) {
                    writeString(field.getName());
                    writeValue(field.get(value));
                }
            } catch (IllegalAccessException e) {
                throw new TTransportException(e);
            }
            writeString("");
        }
    }

    public Object readValue() {
        return readValue(readByte());
    }

    private Object readValue(byte type) {
        switch (type) {
            case NULL:
                return null;
            case BOOL:
                return readBool();
            case BYTE:
                return readByte();
            case DOUBLE:
                return readDouble();
            case I16:
                return readI16();
            case I32:
                return readI32();
            case I64:
                return readI64();
            case STRING:
                return readString();
            case BINARY:
                return readBinary();
            case ENUM:
                return Enum.valueOf(load(readString()), readString());
            case LIST:
            case SET:
                int size = readI32();
                Collection elements = type == SET ? new HashSet() : new ArrayList();
                for (int i = 0; i < size; i++) {
                    elements.add(readValue());
                }
                return elements;
            case MAP:
                TMap map = readMapBegin();
                Map entries = new HashMap();
                for (int i = 0; i < map.size; i++) {
                    entries.put(readValue(), readValue());
                }
                return entries;
            case STRUCT:
                return readStruct();
            default:
                throw new TTransportException("Unknown value type " + type);
        }
    }

    private Object readStruct() {
        try {
            Class cls = load(readStructBegin().name);
            java.lang.reflect.Constructor constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object struct = constructor.newInstance();
            Map<String, Field> byName = new HashMap<String, Field>();
            for (Field field : fields(cls)) {
                byName.put(field.getName(), field);
            }
            for (TField field = readFieldBegin(); field.type != STOP; field = readFieldBegin()) {
                Object value = readValue(field.type);
                Field target = byName.get(field.name);
                if (target != null && (value != null || !target.getType().isPrimitive())) {
                    target.set(struct, value);
                }
            }
            return struct;
        } catch (ReflectiveOperationException e) {
            throw new TTransportException(e);
        }
    }

    private static Class load(String name) {
        try {
            return Class.forName(name, true, ThriftProtocol.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new TTransportException(e);
        }
    }

    private static List<Field> fields(Class cls) {
        List<Field> fields = new ArrayList<Field>();
        for (Class c = cls; c != null && !c.getName().startsWith("java."); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    public void writeBool(boolean value) {
        writeByte(value ? (byte) 1 : (byte) 0);
    }

    public void writeByte(byte value) {
        buffer[0] = value;
        transport.write(buffer, 0, 1);
    }

    public void writeI32(int value) {
        for (int i = 0; i < 4; i++) {
            buffer[i] = (byte) (value >>> (24 - 8 * i));
        }
        transport.write(buffer, 0, 4);
    }

    public void writeI64(long value) {
        for (int i = 0; i < 8; i++) {
            buffer[i] = (byte) (value >>> (56 - 8 * i));
        }
        transport.write(buffer, 0, 8);
    }

    public void writeString(String value) {
        writeBinary(value.getBytes(StandardCharsets.UTF_8));
    }

    public void writeBinary(byte[] value) {
        writeI32(value.length);
        transport.write(value, 0, value.length);
    }

    @Override
    public boolean readBool() {
        return readByte() != 0;
    }

    @Override
    public byte readByte() {
        transport.readAll(buffer, 1);
        return buffer[0];
    }

    @Override
    public double readDouble() {
        return Double.longBitsToDouble(readI64());
    }

    @Override
    public short readI16() {
        // Reads four bytes, to match writeValue, which sends a short through writeI32; Thrift's
        // binary protocol reads a 16-bit value as two bytes.
        return (short) readI32();
    }

    @Override
    public int readI32() {
        transport.readAll(buffer, 4);
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | (buffer[i] & 0xff);
        }
        return value;
    }

    @Override
    public long readI64() {
        transport.readAll(buffer, 8);
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) | (buffer[i] & 0xff);
        }
        return value;
    }

    @Override
    public String readString() {
        return new String(readBinary(), StandardCharsets.UTF_8);
    }

    public byte[] readBinary() {
        byte[] value = new byte[readI32()];
        if (value.length > 0) {
            transport.readAll(value, value.length);
        }
        return value;
    }

    @Override
    public TStruct readStructBegin() {
        // Reads the class name off the stream, where Thrift's binary protocol reads nothing here
        // and returns a struct with an empty name.
        return new TStruct(readString());
    }

    /** A field is its name, then its value; an empty name ends the struct. */
    @Override
    public TField readFieldBegin() {
        // Thrift's binary protocol instead reads a type byte and, unless it is a stop, a 16-bit
        // field id, with no field name on the wire; the id here is always zero.
        String name = readString();
        return name.isEmpty() ? new TField(name, STOP, (short) 0) : new TField(name, readByte(), (short) 0);
    }

    @Override
    public TMap readMapBegin() {
        // Reads only the entry count and sets both element types to STOP, where Thrift's binary
        // protocol first reads a key type byte and a value type byte.
        return new TMap(STOP, STOP, readI32());
    }

    @Override
    public TList readListBegin() {
        // A list carries only its count here, and so does a set; Thrift's binary protocol reads an
        // element type byte before the count.
        return new TList(STOP, readI32());
    }

    @Override
    public TSet readSetBegin() {
        return new TSet(STOP, readI32());
    }
}
