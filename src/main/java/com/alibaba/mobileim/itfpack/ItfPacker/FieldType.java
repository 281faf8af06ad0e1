/*
 * Decoded type tag: base type, length-prefix mode and vector or map subtypes.
 */
package com.alibaba.mobileim.itfpack.ItfPacker;

import java.util.ArrayList;

public class FieldType {
	public byte     baseType_;
	public int      packMode_;
	public ArrayList  subType_ = null;
	
}
