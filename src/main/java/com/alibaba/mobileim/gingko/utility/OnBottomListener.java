/*
 * Package-private single-method callback; each implementer defines what onBottom does.
 */
package com.alibaba.mobileim.gingko.utility;

interface OnBottomListener {
    public void onBottom();
}
