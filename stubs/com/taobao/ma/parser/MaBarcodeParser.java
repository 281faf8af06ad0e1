/*
 * Stands in for the barcode scanning engine's bar code parser (taobao ma; the shrinker's
 * com.taobao.ma.g.a.a): product, express and medicine codes.
 */
package com.taobao.ma.parser;

public class MaBarcodeParser implements MaParser {
}
