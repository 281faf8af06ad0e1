/*
 * Reads and writes a big-endian binary field format through two independent cursors. Unpack
 * methods consume inBuffer_ from inCursor_ and throw PackException with PACK_LENGTH_ERROR when
 * data runs short. Pack methods write into outBuffer_ at outCursor_ with no bounds check, so the
 * caller must supply a large enough array. Strings and byte arrays carry a length prefix whose
 * width comes from a pack mode. Type tags read by unpackFieldType let peekField skip a value of
 * any supported type, recursing into structs, vectors and maps. Static helpers compute an XOR byte
 * and a byte-sum checksum, and deflate or inflate everything after a plain header.
 */
package com.alibaba.mobileim.itfpack.ItfPacker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class PackData {
	public static final int COMPRESS_THRESHOLD = 10 * 1024; // 10K
	public static final int MAX_RECORD_SIZE = 10 * 1024 * 1024; // 10M

	/**
	 * Error codes carried by PackException. The unpack and peek methods here throw only
	 * PACK_LENGTH_ERROR and PACK_INVALID.
	 */
	public static final int PACK_RIGHT = 0;
	public static final int PACK_STARTER_ERROR = 1; // 起始错误
	public static final int PACK_VERSION_ERROR = 2; // 版本错误
	public static final int PACK_LENGTH_ERROR = 3; // 包长度错误
	public static final int PACK_CHECKCODE_ERROR = 4; // 校验和错误
	public static final int PACK_TYPEMATCH_ERROR = 5; // 字段类型不匹配
	public static final int PACK_INVALID = 6; // 非法数据错误
	public static final int PACK_SYSTEM_ERROR = 7; // 系统错误


    /**
     * Charset for every string conversion. It is static and not final, so assigning it changes the
     * encoding for all instances at once.
     */
    public static String ENCODE = "utf-8";
	
     private byte[] inBuffer_;
     private int inCursor_ = 0;
     private byte[] outBuffer_;
	private int outCursor_ = 0;
	
	/**
	 * Takes the caller's array by reference, so later changes to that array change what is read.
	 */
	public void resetInBuff(byte[] buff) {
        inBuffer_ = buff;
		inCursor_ = 0;
	}
	
	public void setInCursor(int inCursor) {
		inCursor_ = inCursor;
	}
	
	public void resetOutCursor() {
		outCursor_ = 0;
	}
	
	public void setOutCursor(int outCursor) {
		outCursor_ = outCursor;
	}
	
	public void resetOutBuff(byte[] buff) {
		outBuffer_ = buff;
		outCursor_ = 0;
	}

    /**
     * Byte count of value in ENCODE, which is the size packString writes after its prefix. Null,
     * or an encoding failure, gives 0; for example "中a" is 4 bytes in UTF-8.
     */
    public static int stringLen(String value){
        int iLen = 0;
        if (value != null){
            try{
                iLen = value.getBytes(ENCODE).length;
            }
            catch(Exception ex){}
        }
        return iLen;
    };

    public static byte calcLrc(byte[] data, int length)
    {
        byte lrc = 0;
        // A length beyond the array yields 0 instead of throwing.
        if (data.length < length)
            return lrc;

        for (int i = 0; i < length; i++)
        {
            // XOR of the first length bytes: {0x01, 0x03} gives 0x02.
            lrc ^= data[i];
        }
        return lrc;
    }
    
    /**
     * Keeps the first headlen bytes as they are and deflates the rest. The result is the header, a
     * 4-byte big-endian length of the uncompressed body, then the deflate output, with everything
     * after the header zero-padded to a multiple of 8. For headlen 10 and 100 bytes of data the
     * body is 90 bytes; if deflate yields 50, bufLen is 54, rounded to 56, and the result is 66
     * bytes.
     */
    public static byte[] compressData(byte[] data, int headlen)throws IOException
    {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DeflaterOutputStream zos = new DeflaterOutputStream(out);
        zos.write(data, headlen, data.length - headlen);
        zos.finish();
        zos.flush();
        zos.close();

        int zipDCLen = out.size();
        int dataCompressLen = data.length - headlen;

        // The 4 covers the length field. Rounding adds 8 - bufLen % 8 (54 becomes 56), and the new
        // array leaves those extra bytes zero.
        int bufLen = zipDCLen + 4;
        if (bufLen % 8 != 0)
            bufLen = bufLen + 8 - bufLen % 8;

        //构造压缩后的字节序列
        byte[] compressBuf = new byte[headlen + bufLen ];
        // 将明文头部信息拷贝到新的字节序列
        System.arraycopy(data, 0, compressBuf, 0, headlen);

        // 设置真实数据长度（4字节）
        compressBuf[headlen++] = (byte)(dataCompressLen >> 24);
        compressBuf[headlen++] = (byte)(dataCompressLen >> 16);
        compressBuf[headlen++] = (byte)(dataCompressLen >> 8);
        compressBuf[headlen++] = (byte)(dataCompressLen & 0xFF);
        // 将压缩数据拷贝到新的字节序列
        System.arraycopy(out.toByteArray(), 0, compressBuf, headlen, zipDCLen);
        out.close();
        return compressBuf;
    }

    /**
     * Inverse of compressData. It reads the 4-byte length at headlen, inflates everything after
     * it, and returns the header followed by the expanded body, dropping the length field. The
     * stored length only sizes the read buffer; the result is as long as inflation produces. Zero
     * padding after the deflate stream is ignored because the inflater stops at the stream end.
     * Malformed deflate data raises an IOException, and data shorter than headlen + 4 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static byte[] decompressData(byte[] data, int headlen)throws IOException
    {
        int cursor = headlen;
        //原始真实数据长度
        int dataCompressLen = toUnsigned(data[cursor++]) << 24;
        dataCompressLen += toUnsigned(data[cursor++]) << 16;
        dataCompressLen += toUnsigned(data[cursor++]) << 8;
        dataCompressLen += toUnsigned(data[cursor++]);

        ByteArrayInputStream inStream = new ByteArrayInputStream(data, cursor,data.length - cursor);
        InflaterInputStream zis = new InflaterInputStream(inStream);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[dataCompressLen + 100];//预估大小
        int len = 0;
        while ((len = zis.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
        zis.close();

        byte[] deCompress = out.toByteArray();

        //构造解压缩后新的解密数据
        cursor -= 4;
        byte[] deCompressBuf = new byte[cursor + deCompress.length];
        System.arraycopy(data, 0, deCompressBuf, 0, cursor);
        System.arraycopy(deCompress, 0, deCompressBuf, cursor, deCompress.length);
        out.close();

        return deCompressBuf;
    }

    public static short toUnsigned(byte s)
    {
        int v = s;
        if (s < 0)
        {
            v += 256;
        }
        return (short)v;
    }

    public static int toUnsigned(short s)
    {
        int v = s;
        if (s < 0)
        {
            v += 65536;
        }
        return v;
    }
    
    /**
     * Sums the bytes from offset to the end as unsigned values. The compound += narrows to short,
     * so the total wraps modulo 65536 and may read as negative. Bytes 0xFF, 0x02 give 257.
     */
    public static short calcCheckCode(byte[] buffer, int offset)
    {
        short toalchk = 0;
        for (int idx = offset; idx < buffer.length; idx++)
        {
            toalchk += toUnsigned(buffer[idx]);
        }

        return toalchk;
    }
	
//	================Unpack====================

	public static final byte FT_PACK = 0;
	/**
	 * FT_STRING (0x40) and FT_VECTOR (0x50) have a zero low nibble, which holds the pack mode in
	 * an encoded tag. peekField rejects FT_PACK, FT_BOOL and FT_HASHMAP with PACK_INVALID.
	 */
	public static final byte FT_INT8 = 1;
	public static final byte FT_UINT8 = 2;
	public static final byte FT_INT16 = 3;
	public static final byte FT_UINT16 = 4;
	public static final byte FT_INT32 = 5;
	public static final byte FT_UINT32 = 6;
	public static final byte FT_INT64 = 7;
	public static final byte FT_UINT64 = 8;
	public static final byte FT_STRUCT = 9;
	public static final byte FT_MAP = 10;
	public static final byte FT_BOOL = 11;
	public static final byte FT_FLOAT = 12;
	public static final byte FT_DOUBLE = 13;
	public static final byte FT_HASHMAP = 14;

	public static final byte FT_STRING = 64;
	public static final byte FT_VECTOR = 80;

	/**
	 * Each fixed-width unpack method checks the remaining length first, so a short buffer throws
	 * before inCursor_ moves.
	 */
	public byte unpackByte() throws PackException {
		if (inBuffer_.length < inCursor_ + 1) {
			throw new PackException(PACK_LENGTH_ERROR, "PACK_LENGTH_ERROR");
		}
		return inBuffer_[inCursor_++];
	}

	public short unpackShort() throws PackException {
		if (inBuffer_.length < inCursor_ + 2) {
			throw new PackException(PACK_LENGTH_ERROR, "PACK_LENGTH_ERROR");
		}
		// The high byte stays signed so its sign carries into the result, while the low byte is
		// made unsigned. Bytes 0xFF, 0x01 give 0xFF01, which is -255.
		short shortvalue = (short)(((inBuffer_[inCursor_++]) << 8) + toUnsigned(inBuffer_[inCursor_++]));
		return shortvalue;
	}

	public int unpackInt() throws PackException {
		if (inBuffer_.length < inCursor_ + 4) {
			throw new PackException(PACK_LENGTH_ERROR, "PACK_LENGTH_ERROR");
		}
		// Big-endian. Only the top byte is left signed, which sets the sign of the int; the lower
		// three are added as unsigned.
		int intvalue = (inBuffer_[inCursor_++]) << 24;
		intvalue += (toUnsigned(inBuffer_[inCursor_++])) << 16;
		intvalue += (toUnsigned(inBuffer_[inCursor_++])) << 8;
		intvalue += toUnsigned(inBuffer_[inCursor_++]);
		return intvalue;
	}

	public float unpackFloat() throws PackException {
		return Float.intBitsToFloat(unpackInt());
	}

	public long unpackLong() throws PackException {
		if (inBuffer_.length < inCursor_ + 8) {
			throw new PackException(PACK_LENGTH_ERROR, "PACK_LENGTH_ERROR");
		}
		// Same scheme over eight bytes. Each byte is widened to long before shifting, so shifts of
		// 32 and more are not reduced modulo 32 as int shifts would be.
		long longvalue = (((long)inBuffer_[inCursor_++]) << 56);
		longvalue += (((long)toUnsigned(inBuffer_[inCursor_++])) << 48);
		longvalue += (((long)toUnsigned(inBuffer_[inCursor_++])) << 40);
		longvalue += (((long)toUnsigned(inBuffer_[inCursor_++])) << 32);
		longvalue += (((long)toUnsigned(inBuffer_[inCursor_++])) << 24);
		longvalue += (((long)toUnsigned(inBuffer_[inCursor_++])) << 16);
		longvalue += (((long)toUnsigned(inBuffer_[inCursor_++])) << 8);
		longvalue += (long)toUnsigned(inBuffer_[inCursor_++]);

		return longvalue;
	}

	public double unpackDouble() throws PackException {
		return Double.longBitsToDouble(unpackLong());
	}

	public byte[] unpackBytes() throws PackException {
		// The 4-byte length prefix is read first. A zero length returns null rather than an empty
		// array, matching packBytes writing 0 for null.
		int nLen = unpackInt();
		byte[] value = null;
		if (nLen == 0) {

		} else {
			if (inBuffer_.length < inCursor_ + nLen) {
				throw new PackException(PACK_LENGTH_ERROR, "PACK_LENGTH_ERROR");
			}
			value = new byte[nLen];
            System.arraycopy(inBuffer_, inCursor_, value, 0, nLen);
			inCursor_ += nLen;
		}
		return value;
	}

    /**
     * packMode picks the length source. Mode 0 uses the fixed size given, or the rest of the
     * buffer when size is 0. Mode 1 reads an unsigned one-byte prefix (0 to 255), mode 2 an
     * unsigned two-byte prefix (0 to 65535), and any other value a signed 4-byte prefix. In mode 1
     * a prefix byte 0xC8 gives 200 bytes.
     */
    public byte[] unpackBytes(int size, int packMode) throws PackException {
        int nLen;
        switch (packMode) {
            case 0:
                if (size == 0)
                    nLen = inBuffer_.length - inCursor_;
                else
                    nLen = size;
                break;
            case 1:
                nLen = toUnsigned(unpackByte());
                break;
            case 2:
                nLen = toUnsigned(unpackShort());
                break;
            default:
                nLen = unpackInt();
                break;
        }

        byte[] value = null;
        // Zero length returns null and leaves the cursor just after the prefix.
        if (nLen == 0) {

        } else {
            if (inBuffer_.length < inCursor_ + nLen) {
                throw new PackException(PACK_LENGTH_ERROR, "PACK_LENGTH_ERROR");
            }
            value = new byte[nLen];

            System.arraycopy(inBuffer_, inCursor_, value, 0, nLen);

            inCursor_ += nLen;
        }
        return value;
    }

	/**
	 * Returns null for zero length and also when decoding in ENCODE fails. Either way the cursor
	 * still moves past the prefix and the string bytes.
	 */
	public String unpackString() throws PackException {
		int nLen = unpackInt();
        String value = null;
        if (nLen == 0) {

        } else {
            if (inBuffer_.length < inCursor_ + nLen) {
                throw new PackException(PACK_LENGTH_ERROR, "PACK_LENGTH_ERROR");
            }
            try {
                value = new String(inBuffer_, inCursor_, nLen, ENCODE);
            }
            catch(Exception ex) {
                value = null;
            }
            inCursor_ += nLen;
        }
        return value;
    }

    /**
     * The length is chosen by packMode as in unpackBytes(int, int), then decoded as in
     * unpackString().
     */
    public String unpackString(int size, int packMode) throws PackException {

        int nLen;
        switch (packMode) {
            case 0:
                if (size == 0)
                    nLen = inBuffer_.length - inCursor_;
                else
                    nLen = size;
                break;
            case 1:
                nLen = toUnsigned(unpackByte());
                break;
            case 2:
                nLen = toUnsigned(unpackShort());
                break;
            default:
                nLen = unpackInt();
                break;
        }

        String value = null;
        if (nLen == 0) {

        } else {
            if (inBuffer_.length < inCursor_ + nLen) {
                throw new PackException(PACK_LENGTH_ERROR, "PACK_LENGTH_ERROR");
            }
            try {
                value = new String(inBuffer_, inCursor_, nLen, ENCODE);
            }
            catch(Exception ex) {
                value = null;
            }
            inCursor_ += nLen;
        }
        return value;
    }
	
	/**
	 * Moves inCursor_ past one value of the given type without building it and returns the bytes
	 * passed, nested values included. Fixed-width types only set nAdd, which is applied after the
	 * switch. Each struct member carries its own type tag, read by the no-argument peekField.
	 * Vector and map elements use fieldType.subType_: element 0 for vectors, key 0 and value 1 for
	 * maps.
	 */
	public int peekField(FieldType fieldType)
			throws PackException {
		int nStart = inCursor_;
        int nAdd = 0;

		switch (fieldType.baseType_) {
			case FT_INT8:
			case FT_UINT8:
                nAdd = 1;
				break;

			case FT_INT16:
			case FT_UINT16:
                nAdd = 2;
				break;

			case FT_INT32:
			case FT_UINT32:
			case FT_FLOAT:
                nAdd = 4;
				break;

			case FT_INT64:
			case FT_UINT64:
			case FT_DOUBLE:
                nAdd = 8;
				break;

			case FT_STRING:
                if (fieldType.packMode_ == 1)
                    nAdd = 1 + toUnsigned(unpackByte());
                else if (fieldType.packMode_ == 2)
                    nAdd = 2 + toUnsigned(unpackShort());
                else
                    nAdd = 4 + unpackInt();
				break;

			case FT_STRUCT:{
				int size = toUnsigned(unpackByte());
				// The byte after the member count is passed over without being read.
				inCursor_++;
				for (int i = 0; i < size; i++) {
					peekField();
				}
				break;
				}


			case FT_VECTOR:{
				int size;
                if (fieldType.packMode_ == 1){
                    size = toUnsigned(unpackByte());
                    inCursor_++;
                }
                else if (fieldType.packMode_ == 2){
                    size = toUnsigned(unpackShort());
                    inCursor_++;
                    inCursor_++;
                }
                else{
                    size = unpackInt();
                    inCursor_++;
                    inCursor_++;
                    inCursor_++;
                    inCursor_++;
                }
				for (int i = 0; i < size; i++) {
					peekField((FieldType) (fieldType.subType_.get(0)));
				}
				break;
				}

			case FT_MAP:{
				int size = toUnsigned(unpackByte());
				inCursor_++;
				for (int i = 0; i < size; i++) {
					peekField((FieldType) (fieldType.subType_.get(0)));
					peekField((FieldType) (fieldType.subType_.get(1)));
				}
				break;
				}
			default: {
				throw new PackException(PACK_INVALID, "PACK_INVALID");
			}
		}
		// The length is checked only after moving, so on PACK_LENGTH_ERROR the cursor has already
		// passed the end.
		inCursor_ += nAdd;
		if (inBuffer_.length < inCursor_) {
			throw new PackException(PACK_LENGTH_ERROR, "PACK_LENGTH_ERROR");
		}
		return inCursor_ - nStart;
	}

	/**
	 * Reads one tag byte. Tags from 64 up split into the base type in the high nibble and the pack
	 * mode in the low one, so 0x51 is FT_VECTOR with mode 1 and 0x42 is FT_STRING with mode 2.
	 * Lower tags, including bytes from 0x80 that are negative in Java, are kept whole with mode 0.
	 * A map tag is followed by its key then value type and a vector tag by its element type, each
	 * read recursively.
	 */
	public FieldType unpackFieldType() throws PackException {
		FieldType fieldType = new FieldType();
		byte baseType = unpackByte();
        if (baseType >= FT_STRING){
            fieldType.baseType_ = (byte)(baseType & 0xF0);
            fieldType.packMode_ = baseType & 0x0F;
        }
        else{
            fieldType.baseType_ = baseType;
            fieldType.packMode_ = 0;
        }
		switch (fieldType.baseType_) {
			case FT_MAP:
				fieldType.subType_ = new ArrayList(2);
				fieldType.subType_.add(unpackFieldType());
				fieldType.subType_.add(unpackFieldType());
				break;
			case FT_VECTOR:
				fieldType.subType_ = new ArrayList(1);
				fieldType.subType_.add(unpackFieldType());
				break;
		}
		return fieldType;
	}

	/**
	 * Skips a self-described field: a type tag followed by its value.
	 */
	public void peekField()
			throws PackException {
		peekField(unpackFieldType());
	}

	// =============================pack===============

	public void packByte(byte value) {
	
		// Neither this nor any other pack method checks capacity; writing past outBuffer_ throws
		// ArrayIndexOutOfBoundsException, so the caller sizes the buffer beforehand.
		outBuffer_[outCursor_++] = value;
	}

	/**
	 * Writes big-endian, high byte first, which is the layout unpackShort reads back. packInt and
	 * packLong use the same order.
	 */
	public void packShort(short value) {
		//自动扩容？
		outBuffer_[outCursor_++] = (byte) (value >> 8);
		outBuffer_[outCursor_++] = (byte) (value & 0x00FF);
	}

	public void packInt(int value) {
		//自动扩容？
		outBuffer_[outCursor_++] = (byte) (value >> 24);
		outBuffer_[outCursor_++] = (byte) (value >> 16);
		outBuffer_[outCursor_++] = (byte) (value >> 8);
		outBuffer_[outCursor_++] = (byte) (value & 0x00FF);
	}

	public void packLong(long value) {
		//自动扩容？
		outBuffer_[outCursor_++] = (byte)(value >> 56);
		outBuffer_[outCursor_++] = (byte)(value >> 48);
		outBuffer_[outCursor_++] = (byte)(value >> 40);
		outBuffer_[outCursor_++] = (byte)(value >> 32);
		outBuffer_[outCursor_++] = (byte)(value >> 24);
		outBuffer_[outCursor_++] = (byte)(value >> 16);
		outBuffer_[outCursor_++] = (byte)(value >> 8);
		outBuffer_[outCursor_++] = (byte)(value & 0x00FF);
	}

	public void packFloat(float value) {
		packInt(Float.floatToIntBits(value));
	}

	public void packDouble(double value) {
		packLong(Double.doubleToLongBits(value));
	}

	/**
	 * Writes a 4-byte length, then the bytes. Null and an empty array both produce length 0, which
	 * unpackBytes turns back into null.
	 */
	public void packBytes(byte[] value) {
        if (value == null) {
            packInt(0);
        }
        else {
            //是否要对outBuffer自动扩容？
            int len = value.length;
            packInt(len);
            System.arraycopy(value, 0, outBuffer_, outCursor_, len);
            outCursor_ += len;
        }
    }

    /**
     * Mirror of unpackBytes(int, int). Mode 0 writes exactly size bytes with no prefix, cutting
     * value short or filling with zeros: a 3-byte value with size 5 writes the 3 bytes, then 2
     * zeros. Modes 1 and 2 write the length as a cast byte or short, so value must fit in 255 or
     * 65535 bytes to read back correctly; other modes use a 4-byte prefix. A null value writes
     * only a zero prefix, or size zeros in mode 0.
     */
    public void packBytes(byte[] value, int size, int packMode) {

        if (value == null) {
            switch (packMode){
                case 0:
                    Arrays.fill(outBuffer_, outCursor_, outCursor_+ size,(byte)0);
                    outCursor_ += size;
                    break;
                case 1:
                    packByte((byte) 0);
                    break;
                case 2:
                    packShort((short) 0);
                    break;
                default:
                    packInt(0);
                    break;
            }
        }
        else {
            int len = value.length;
            switch(packMode){
                case 0:
                    if (len < size) {
              //是否要对outBuffer自动扩容？
                        System.arraycopy(value, 0, outBuffer_, outCursor_, len);
                        for( int i = len; i < size; i++){
                            outBuffer_[outCursor_ + i] = 0;
                        }
                    }
                    else{
                        System.arraycopy(value, 0, outBuffer_, outCursor_, size);
                    }
                    outCursor_ += size;
                    // Mode 0 has already copied its bytes; the copy below serves the prefixed
                    // modes.
                    return;
                case 1:
                    packByte((byte) len);
                    break;
                case 2:
                    packShort((short) len);
                    break;
                default:
                    packInt(len);
                    break;
            }
            System.arraycopy(value, 0, outBuffer_, outCursor_, len);
            outCursor_ += len;

        }
    }


	public void packString(String value) {
		// Any exception thrown while encoding or writing is caught and ignored, so the caller gets
		// no signal and outCursor_ shows how far writing got.
		try {
			if (value == null) {
				packInt(0);
			} else {
				byte[] temp = value.getBytes(ENCODE);
				packBytes(temp);
			}
		} catch (Exception ex) {
		}
	}

    /**
     * Same handling, with the length layout of packBytes(byte[], int, int).
     */
    public void packString(String value, int size, int packMode) {
        try {
            if (value == null) {
                packBytes(null,size,packMode);
            }
            else{
                byte[] temp = value.getBytes(ENCODE);
                packBytes(temp,size,packMode);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Inverse of unpackFieldType. For string and vector tags, modes 1 and 2 are added into the low
     * nibble, so FT_STRING with mode 2 becomes 0x42. Any other mode is written as the plain base
     * tag, which reads back as mode 0. Subtypes follow recursively in the order unpackFieldType
     * reads them.
     */
    public void packFieldType(FieldType fieldType) {
        byte baseType;

        if (fieldType.baseType_ >= FT_STRING) {
            if (fieldType.packMode_ == 1 || fieldType.packMode_ == 2) {
                baseType = (byte) (fieldType.baseType_ + fieldType.packMode_);
            } else {
                baseType = fieldType.baseType_;
            }
        }
        else {
            baseType = fieldType.baseType_;
        }

        packByte(baseType);
        switch (fieldType.baseType_) {
            case FT_MAP:
                packFieldType((FieldType) (fieldType.subType_.get(0)));
                packFieldType((FieldType) (fieldType.subType_.get(1)));
                break;
            case FT_VECTOR:
                packFieldType((FieldType) (fieldType.subType_.get(0)));
                break;
        }
    }
}
