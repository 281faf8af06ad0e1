/*
 * Fills the image cells of each emoticon page when the pager creates it. The base class supplies
 * the page view. instantiateItem then looks up that page's list of strings and its group type by
 * position. collectCells gathers the matching ImageViews depth-first, and cells are paired with
 * strings in order: expression-type pages load each string as a network image URL, and every other
 * type parses it as a drawable resource id.
 */
package com.alibaba.mobileim.kit.chat.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.mobileim.fundamental.model.YWIMSmiley;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.IMImageViewConfig;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 所有表情组的各页。页显示时按序给格子填图：表情包组的格子按地址加载，其余按资源id
 */
public class SmileyPagerAdapter extends ExpandPagerAdapter {

    /**
     * Indexed by page position; a position at or past its size leaves the page unfilled.
     */
    private final List<Integer> mSmileyTypes;
    /**
     * Keyed by page position; a page with no entry is returned exactly as the base class built it.
     */
    private final Map<Integer, List<String>> mSmileyUrls;

    /**
     * @param smileyTypes 每页所属组的类型
     * @param smileyUrls  页序号到该页各格图片(地址或资源id)的对应
     * @param smileyMap   页序号到表情组的对应
     */
    public SmileyPagerAdapter(UserContext userContext, List<LinearLayout> pages, List<Integer> smileyTypes,
                              Map<Integer, List<String>> smileyUrls, Map<Integer, YWIMSmiley> smileyMap) {
        super(pages);
        mSmileyTypes = smileyTypes;
        mSmileyUrls = smileyUrls;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object page = super.instantiateItem(container, position);
        List<String> urls = mSmileyUrls.get(position);
        if (urls != null && position < mSmileyTypes.size()) {
            boolean expression = mSmileyTypes.get(position) == YWIMSmiley.SMILEY_TYPE_EXPRESSION;
            List<ImageView> cells = new ArrayList<ImageView>();
            // Expression pages look for cells with id gif and other pages for id image, so each
            // page layout must use the id that matches its group type.
            collectCells((View) page, expression ? R.id.gif : R.id.image, cells);
            // Stops at the shorter list, so a page with 20 cells and 18 strings leaves its last
            // two cells untouched.
            for (int i = 0; i < cells.size() && i < urls.size(); i++) {
                ImageView cell = cells.get(i);
                if (expression && cell instanceof WXNetworkImageView) {
                    ((WXNetworkImageView) cell).setImageUrl(new IMImageViewConfig(urls.get(i)));
                } else if (!expression) {
                    // Integer.valueOf throws NumberFormatException if a string on a non-expression
                    // page is not a decimal number.
                    cell.setImageResource(Integer.valueOf(urls.get(i)));
                }
            }
        }
        return page;
    }

    /**
     * Pre-order walk: a matching ImageView is added, and any other ViewGroup is descended child by
     * child in index order, so cells are collected in layout order and that order decides which
     * string each cell gets.
     */
    private static void collectCells(View view, int cellId, List<ImageView> cells) {
        if (view.getId() == cellId && view instanceof ImageView) {
            cells.add((ImageView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectCells(group.getChildAt(i), cellId, cells);
            }
        }
    }
}
