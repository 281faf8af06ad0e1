/*
 * Stands in for the barcode scanning engine's result parsers (taobao ma): each turns what the
 * engine decoded into results of its own kinds.
 */
package com.taobao.ma.parser;

public interface MaParser {
}
