/*
 * Packs an object by reflecting over its fields, superclass fields first, and caches per class the
 * fields that are not static, transient, synthetic, named with a leading double underscore or of
 * an unpackable type. pack first sums sizeOf over those same fields to size the buffer and then
 * writes them with write, so the two must stay in step type by type; a null nested object is
 * counted and written as a freshly constructed default one. The class of a list's elements or a
 * map's keys and values comes from the sElements table, then from the generic type of the field or
 * of its getter or setter, then from the first entry's class, and otherwise is String. unpack
 * returns the PackException's code, or PACK_SYSTEM_ERROR for any other runtime failure, and read
 * returns null unless unpacking gave PACK_RIGHT.
 */
package com.alibaba.mobileim.imserver;

import com.alibaba.mobileim.itfpack.ItfPacker.PackData;
import com.alibaba.mobileim.itfpack.ItfPacker.PackException;
import com.alibaba.mobileim.itfpack.MimscPacker.ChgContactInfo;
import com.alibaba.mobileim.itfpack.MimscPacker.CntReqChgContact;
import com.alibaba.mobileim.itfpack.MimscPacker.CntRspChgContact;
import com.alibaba.mobileim.itfpack.MimscPacker.ContactInfo;
import com.alibaba.mobileim.itfpack.MimscPacker.FriendRecommendItem;
import com.alibaba.mobileim.itfpack.MimscPacker.FriendRecommendList;
import com.alibaba.mobileim.itfpack.MimscPacker.ImNtfStatus;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspGetUnionContact;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspGetWwGroup;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspSearchLatentContact;
import com.alibaba.mobileim.itfpack.MimscPacker.LatentContact;
import com.alibaba.mobileim.itfpack.MimscPacker.MessageBody;
import com.alibaba.mobileim.itfpack.MimscPacker.MsgItem;
import com.alibaba.mobileim.itfpack.MimscPacker.UserGroup;
import com.alibaba.mobileim.itfpack.MimscPacker.UserStatus;
import com.alibaba.mobileim.itfpack.MpcscPacker.MpcsReqCreateroom;
import com.alibaba.mobileim.itfpack.MpcscPacker.MpcsReqInviteroom;
import com.alibaba.mobileim.itfpack.MpcscPacker.MpcsRspInviteroom;
import com.alibaba.mobileim.itfpack.MpcsstrcPacker.RoomUserInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the packing half of the channel's native library (libtcmsjni): the native
 * packData/unpackData of the protocol classes. A message is its fields in the order the class
 * declares them, written with the project's PackData the way NotifyGroupOperate reads one:
 * byte, short, int, long as they are, strings and byte arrays as length and bytes, a list or map
 * as its count and entries, a nested object as its own fields.
 */
public final class PackerCodec {

    private static final Map<Class<?>, Field[]> sFields = new ConcurrentHashMap<Class<?>, Field[]>();

    /** the elements of the lists that the protocol classes keep untyped, as their users read them */
    private static final Map<String, Class<?>> sElements = new HashMap<String, Class<?>>();

    static {
        sElements.put(MessageBody.class.getName() + ".messageList_", MsgItem.class);
        sElements.put(CntReqChgContact.class.getName() + ".contactList_", ChgContactInfo.class);
        sElements.put(CntRspChgContact.class.getName() + ".contactList_", ChgContactInfo.class);
        sElements.put(ImRspGetUnionContact.class.getName() + ".contactList_", ContactInfo.class);
        sElements.put(ImRspGetWwGroup.class.getName() + ".groupList_", UserGroup.class);
        sElements.put(ImRspSearchLatentContact.class.getName() + ".contactList_", LatentContact.class);
        sElements.put(FriendRecommendList.class.getName() + ".items_", FriendRecommendItem.class);
        sElements.put(ImNtfStatus.class.getName() + ".userStatusList_", UserStatus.class);
        sElements.put(com.alibaba.mobileim.channel.itf.mimsc.ImNtfStatus.class.getName() + ".userStatusList_",
                com.alibaba.mobileim.channel.itf.mimsc.UserStatus.class);
        sElements.put(MpcsReqCreateroom.class.getName() + ".contactList_", RoomUserInfo.class);
        sElements.put(MpcsReqInviteroom.class.getName() + ".userIds_", RoomUserInfo.class);
        sElements.put(MpcsRspInviteroom.class.getName() + ".userIds_", RoomUserInfo.class);
    }

    private PackerCodec() {
    }

    public static byte[] pack(Object packer) {
        byte[] buffer = new byte[sizeOfFields(packer)];
        PackData out = new PackData();
        out.resetOutBuff(buffer);
        writeFields(out, packer);
        return buffer;
    }

    /**
     * Fills the packer's fields from data; returns PackData.PACK_RIGHT or the PackData error.
     */
    public static int unpack(Object packer, byte[] data) {
        if (data == null) {
            return PackData.PACK_INVALID;
        }
        PackData in = new PackData();
        in.resetInBuff(data);
        try {
            readFields(in, packer);
            return PackData.PACK_RIGHT;
        } catch (PackException e) {
            return e.getErrcode();
        } catch (RuntimeException e) {
            return PackData.PACK_SYSTEM_ERROR;
        }
    }

    public static <T> T read(Class<T> cls, byte[] data) {
        T packer = newInstance(cls);
        return unpack(packer, data) == PackData.PACK_RIGHT ? packer : null;
    }

    private static Field[] fields(Class<?> cls) {
        Field[] cached = sFields.get(cls);
        if (cached != null) {
            return cached;
        }
        List<Field> list = new ArrayList<Field>();
        List<Class<?>> chain = new ArrayList<Class<?>>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || f.getName().startsWith("__") || !packable(f.getType())) {
                    continue;
                }
                f.setAccessible(true);
                list.add(f);
            }
        }
        cached = list.toArray(new Field[list.size()]);
        sFields.put(cls, cached);
        return cached;
    }

    private static boolean packable(Class<?> type) {
        return type.isPrimitive() || type == String.class || type == byte[].class || Number.class.isAssignableFrom(type)
                || type == Boolean.class || List.class.isAssignableFrom(type) || Map.class.isAssignableFrom(type)
                || (!type.isArray() && !type.isInterface() && type.getName().startsWith("com.alibaba."));
    }

    /** the class of a list's elements (index 0) or a map's keys and values (0, 1), from the field or its accessors */
    private static Class<?> typeArgument(Field field, int index, Object sample) {
        if (field != null) {
            Class<?> element = sElements.get(field.getDeclaringClass().getName() + "." + field.getName());
            if (element != null) {
                return element;
            }
            Type type = field.getGenericType();
            if (!(type instanceof ParameterizedType)) {
                String name = field.getName().replace("_", "");
                name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
                for (Method m : field.getDeclaringClass().getDeclaredMethods()) {
                    if (m.getName().equals("get" + name) && m.getParameterTypes().length == 0) {
                        type = m.getGenericReturnType();
                    } else if (m.getName().equals("set" + name) && m.getParameterTypes().length == 1
                            && !(type instanceof ParameterizedType)) {
                        type = m.getGenericParameterTypes()[0];
                    }
                }
            }
            if (type instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[index];
                if (arg instanceof Class) {
                    return (Class<?>) arg;
                }
            }
        }
        return sample != null ? sample.getClass() : String.class;
    }

    private static Object first(Object value, int index) {
        if (value instanceof List && !((List<?>) value).isEmpty()) {
            return ((List<?>) value).get(0);
        }
        if (value instanceof Map && !((Map<?, ?>) value).isEmpty()) {
            Map.Entry<?, ?> e = ((Map<?, ?>) value).entrySet().iterator().next();
            return index == 0 ? e.getKey() : e.getValue();
        }
        return null;
    }

    private static int sizeOfFields(Object packer) {
        int size = 0;
        for (Field f : fields(packer.getClass())) {
            size += sizeOf(f.getType(), get(f, packer), f);
        }
        return size;
    }

    private static int sizeOf(Class<?> type, Object value, Field field) {
        if (type == byte.class || type == Byte.class || type == boolean.class || type == Boolean.class) {
            return 1;
        } else if (type == short.class || type == Short.class) {
            return 2;
        } else if (type == int.class || type == Integer.class || type == float.class || type == Float.class) {
            return 4;
        } else if (type == long.class || type == Long.class || type == double.class || type == Double.class) {
            return 8;
        } else if (type == String.class) {
            return 4 + (value == null ? 0 : utf8((String) value).length);
        } else if (type == byte[].class) {
            return 4 + (value == null ? 0 : ((byte[]) value).length);
        } else if (List.class.isAssignableFrom(type)) {
            int size = 4;
            if (value != null) {
                Class<?> element = typeArgument(field, 0, first(value, 0));
                for (Object o : (List<?>) value) {
                    size += sizeOf(element, o, null);
                }
            }
            return size;
        } else if (Map.class.isAssignableFrom(type)) {
            int size = 4;
            if (value != null) {
                Class<?> key = typeArgument(field, 0, first(value, 0));
                Class<?> val = typeArgument(field, 1, first(value, 1));
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    size += sizeOf(key, e.getKey(), null) + sizeOf(val, e.getValue(), null);
                }
            }
            return size;
        }
        return sizeOfFields(value != null ? value : newInstance(type));
    }

    private static void writeFields(PackData out, Object packer) {
        for (Field f : fields(packer.getClass())) {
            write(out, f.getType(), get(f, packer), f);
        }
    }

    private static void write(PackData out, Class<?> type, Object value, Field field) {
        if (type == byte.class || type == Byte.class) {
            out.packByte(value == null ? 0 : (Byte) value);
        } else if (type == boolean.class || type == Boolean.class) {
            out.packByte((byte) (Boolean.TRUE.equals(value) ? 1 : 0));
        } else if (type == short.class || type == Short.class) {
            out.packShort(value == null ? 0 : (Short) value);
        } else if (type == int.class || type == Integer.class) {
            out.packInt(value == null ? 0 : ((Number) value).intValue());
        } else if (type == float.class || type == Float.class) {
            out.packFloat(value == null ? 0 : (Float) value);
        } else if (type == long.class || type == Long.class) {
            out.packLong(value == null ? 0 : ((Number) value).longValue());
        } else if (type == double.class || type == Double.class) {
            out.packDouble(value == null ? 0 : (Double) value);
        } else if (type == String.class) {
            out.packBytes(value == null ? null : utf8((String) value));
        } else if (type == byte[].class) {
            out.packBytes((byte[]) value);
        } else if (List.class.isAssignableFrom(type)) {
            List<?> list = (List<?>) value;
            out.packInt(list == null ? 0 : list.size());
            if (list != null) {
                Class<?> element = typeArgument(field, 0, first(value, 0));
                for (Object o : list) {
                    write(out, element, o, null);
                }
            }
        } else if (Map.class.isAssignableFrom(type)) {
            Map<?, ?> map = (Map<?, ?>) value;
            out.packInt(map == null ? 0 : map.size());
            if (map != null) {
                Class<?> key = typeArgument(field, 0, first(value, 0));
                Class<?> val = typeArgument(field, 1, first(value, 1));
                for (Map.Entry<?, ?> e : map.entrySet()) {
                    write(out, key, e.getKey(), null);
                    write(out, val, e.getValue(), null);
                }
            }
        } else {
            writeFields(out, value != null ? value : newInstance(type));
        }
    }

    private static void readFields(PackData in, Object packer) throws PackException {
        for (Field f : fields(packer.getClass())) {
            try {
                f.set(packer, read(in, f.getType(), f));
            } catch (IllegalAccessException e) {
                throw new PackException(PackData.PACK_SYSTEM_ERROR, e.getMessage());
            }
        }
    }

    private static Object read(PackData in, Class<?> type, Field field) throws PackException {
        if (type == byte.class || type == Byte.class) {
            return in.unpackByte();
        } else if (type == boolean.class || type == Boolean.class) {
            return in.unpackByte() != 0;
        } else if (type == short.class || type == Short.class) {
            return in.unpackShort();
        } else if (type == int.class || type == Integer.class) {
            return in.unpackInt();
        } else if (type == float.class || type == Float.class) {
            return in.unpackFloat();
        } else if (type == long.class || type == Long.class) {
            return in.unpackLong();
        } else if (type == double.class || type == Double.class) {
            return in.unpackDouble();
        } else if (type == String.class) {
            return in.unpackString();
        } else if (type == byte[].class) {
            return in.unpackBytes();
        } else if (List.class.isAssignableFrom(type)) {
            int count = in.unpackInt();
            Class<?> element = typeArgument(field, 0, null);
            ArrayList<Object> list = new ArrayList<Object>(Math.max(0, Math.min(count, 1024)));
            for (int i = 0; i < count; i++) {
                list.add(read(in, element, null));
            }
            return list;
        } else if (Map.class.isAssignableFrom(type)) {
            int count = in.unpackInt();
            Class<?> key = typeArgument(field, 0, null);
            Class<?> val = typeArgument(field, 1, null);
            HashMap<Object, Object> map = new HashMap<Object, Object>();
            for (int i = 0; i < count; i++) {
                map.put(read(in, key, null), read(in, val, null));
            }
            return map;
        }
        Object value = newInstance(type);
        readFields(in, value);
        return value;
    }

    private static Object get(Field f, Object owner) {
        try {
            return f.get(owner);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    private static <T> T newInstance(Class<T> cls) {
        try {
            Constructor<T> c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot make " + cls.getName(), e);
        }
    }

    private static byte[] utf8(String s) {
        try {
            return s.getBytes(PackData.ENCODE);
        } catch (java.io.UnsupportedEncodingException e) {
            return s.getBytes();
        }
    }
}
