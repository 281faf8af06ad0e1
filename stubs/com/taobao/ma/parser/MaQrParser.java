/*
 * Stands in for the barcode scanning engine's QR code parser (taobao ma; the shrinker's
 * com.taobao.ma.c.a.a).
 */
package com.taobao.ma.parser;

public class MaQrParser implements MaParser {
}
