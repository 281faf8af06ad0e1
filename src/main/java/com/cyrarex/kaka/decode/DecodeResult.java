package com.cyrarex.kaka.decode;

import java.io.Serializable;

/**
 * A code read from an image: its kind (type 0 a bar code, 1 a QR code, 2 a waybill), the
 * engine's code kind (subType), its text, and where it stands in the image (0 when unknown).
 */
public class DecodeResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public int type;
    public int subType;
    public String strCode;
    public int x;
    public int y;
    public int width;
    public int height;

    public DecodeResult(int type, int subType, String strCode) {
        this.type = type;
        this.subType = subType;
        this.strCode = strCode;
    }

    @Override
    public String toString() {
        return "DecodeResult[type=" + type + ", subType=" + subType + ", " + strCode + "]";
    }
}
