/*
 * View-type constant for footer rows, distinct from the header's.
 */
package com.alibaba.mobileim.questions.recyclerview;

public class RecyclerViewFooter {

    public final static int VIEW_TYPE_FOOTER = 1001;
}
