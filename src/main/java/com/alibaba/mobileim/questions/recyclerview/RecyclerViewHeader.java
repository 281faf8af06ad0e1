/*
 * View-type constant for header rows, distinct from the footer's.
 */
package com.alibaba.mobileim.questions.recyclerview;

public class RecyclerViewHeader {
    public final static int VIEW_TYPE_HEADER = 1000;
}
