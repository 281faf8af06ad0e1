/*
 * Stands in for the barcode scanning engine's code kinds (taobao ma): a QR code, a product bar
 * code, an express waybill and a medicine code, each with the kind number the app sends on.
 */
package com.taobao.ma.common.result;

public enum MaType {
    QR(0), PRODUCT(1), EXPRESS(2), MEDICINE(3);

    private final int discernType;

    MaType(int discernType) {
        this.discernType = discernType;
    }

    public int getDiscernType() {
        return discernType;
    }
}
