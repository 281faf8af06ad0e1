/*
 * Template identifiers whose toString gives the lowercase key, so COUPON gives "coupon".
 */
package com.taobao.taopassword.type;

public enum TemplateId {
    ITEM("item"),
    SHOP("shop"),
    COUPON("coupon"),
    COMMON("common"),
    ;
    private String templateId;

    private TemplateId(String templateId) {
        this.templateId = templateId;
    }

    @Override
    public String toString() {
        return this.templateId;
    }

    public boolean equals(ShareChannel shareChannel) {
        return this.templateId.equals(shareChannel.toString());
    }

    /**
     * Compares the key case-sensitively, so COUPON matches "coupon" but not "Coupon"; a null
     * argument gives false.
     */
    public boolean equals(String string) {
        return this.templateId.equals(string);
    }
}
