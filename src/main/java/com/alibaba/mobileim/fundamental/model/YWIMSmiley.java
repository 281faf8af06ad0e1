/*
 * Holds the data for one smiley panel. The constructor picks one of three shapes and records it in
 * the type field: image resources alone, emoji resources paired by index with shortcut and meaning
 * strings, or an expression package whose item list is supplied later. No setter changes the type.
 * The default grid size depends on the shape: 7 by 3 for emoji when no size is given, 4 by 2 for
 * expression packages, and 0 by 0 for the image and no-argument constructors.
 */
package com.alibaba.mobileim.fundamental.model;

import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpression;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpressionPkg;

import java.util.List;

public class YWIMSmiley {
    public final static int SMILEY_TYPE_EMOJI = 1;
    public final static int SMILEY_TYPE_IMAGE = 2;
    public final static int SMILEY_TYPE_EXPRESSION = 3;

    /**
     * Entry i here matches shortCuts[i] and meanings[i], so the arrays must keep the same order
     * and length for lookups to line up.
     */
    private int[] smileyResArray;
    private String[] shortCuts;
    private String[] meanings;
    private int horizontalCount;
    private int verticalCount;
    private int type;
    private int indicatorIconResId;
    private IXExpressionPkg mExpressionPkg;
    private List<IXExpression> mExpressionList;

    /**
     * Leaves type at 0, which matches none of the three type constants.
     */
    public YWIMSmiley() {
    }

    /**
     * Only resources are stored: shortCuts and meanings stay null and both grid counts stay 0.
     */
    public YWIMSmiley(int[] smileyRes) {
        this.smileyResArray = smileyRes;
        this.type = SMILEY_TYPE_IMAGE;
    }

    public YWIMSmiley(int[] smileyRes, String[] shortCuts, String[] meanings) {
        this.smileyResArray = smileyRes;
        this.shortCuts = shortCuts;
        this.meanings = meanings;
        this.horizontalCount = 7;
        this.verticalCount = 3;
        this.type = SMILEY_TYPE_EMOJI;
    }

    public YWIMSmiley(int[] smileyRes, String[] shortCuts, String[] meanings, int horizontalCount, int verticalCount) {
        this.smileyResArray = smileyRes;
        this.shortCuts = shortCuts;
        this.meanings = meanings;
        this.horizontalCount = horizontalCount;
        this.verticalCount = verticalCount;
        this.type = SMILEY_TYPE_EMOJI;
    }

    /**
     * The resource array stays null in this shape, and the expression list starts null until
     * setExpressionList is called.
     */
    public YWIMSmiley(IXExpressionPkg aExpressionPkg) {
        this.mExpressionPkg = aExpressionPkg;
        this.type = SMILEY_TYPE_EXPRESSION;
        this.horizontalCount = 4;
        this.verticalCount = 2;
    }



    /**
     * Scans the resource array in order and returns the shortcut stored at the same index as the
     * first matching id. For example, with resources {10, 20} and shortcuts {"a", "b"}, id 20
     * returns "b" and id 30 returns "". smileyResArray must be non-null, and shortCuts must reach
     * every index that can match.
     */
    public String getShortCutAccordingToResId(int smileyResId) {
        // Returned unchanged when no resource id matches.
        String shortCut = "";
        for (int i = 0; i < smileyResArray.length; i++) {
            if (smileyResArray[i] == smileyResId) {
                shortCut = shortCuts[i];
                // With duplicate ids, the first match wins.
                break;
            }
        }
        return shortCut;
    }



    /**
     * get smiley res array.
     *
     * @return smiley res array.
     */
    public int[] getSmileyResArray() {
        return smileyResArray;
    }

    /**
     * set smiley res array.
     */
    public void setSmileyResArray(int[] smileyResArray) {
        this.smileyResArray = smileyResArray;
    }

    /**
     * get short cuts
     *
     * @return short cuts
     */
    public String[] getShortCuts() {
        return shortCuts;
    }

    /**
     * set short cuts
     */
    public void setShortCuts(String[] shortCuts) {
        this.shortCuts = shortCuts;
    }

    /**
     * get meanings
     *
     * @return meanings
     */
    public String[] getMeanings() {
        return meanings;
    }

    /**
     * set meanings
     */
    public void setMeanings(String[] meanings) {
        this.meanings = meanings;
    }

    /**
     * get horizontal count
     *
     * @return horizontal count
     */
    public int getHorizontalCount() {
        return horizontalCount;
    }

    public void setHorizontalCount(int horizontalCount) {
        this.horizontalCount = horizontalCount;
    }

    public int getVerticalCount() {
        return verticalCount;
    }

    public void setVerticalCount(int verticalCount) {
        this.verticalCount = verticalCount;
    }

    /**
     * get type
     *
     * @return type
     */
    public int getType() {
        return type;
    }

    /**
     * get indicator icon res id
     *
     * @return indicator icon res id
     */
    public int getIndicatorIconResId() {
        return indicatorIconResId;
    }

    /**
     * set indicator icon res id
     */
    public void setIndicatorIconResId(int indicatorIconResId) {
        this.indicatorIconResId = indicatorIconResId;
    }

    public IXExpressionPkg getExpressionPkg() {
        return mExpressionPkg;
    }

    /**
     * This is the only place the expression list is filled; the package constructor does not build
     * it.
     */
    public void setExpressionList(List<IXExpression> aExpressionList) {
        this.mExpressionList = aExpressionList;
    }

    public List<IXExpression> getExpressionList() {
        return mExpressionList;
    }
}
