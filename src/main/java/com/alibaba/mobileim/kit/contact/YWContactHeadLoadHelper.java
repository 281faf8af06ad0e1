/*
 * Builds the shared contact head loader from an activity, an adapter and a shape type, with
 * constructor orders matching ContactHeadParser.
 */
package com.alibaba.mobileim.kit.contact;

import android.app.Activity;

import com.alibaba.mobileim.ui.common.IWwAsyncBaseAdapter;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.utility.UserContext;

/**
 * 列表中联系人头像的异步加载，供定制消息视图使用；头像从当前账号的联系人中取
 */
public class YWContactHeadLoadHelper extends ContactHeadLoadHelper {

    /**
     * @param shapeType       头像形状
     * @param defaultHeadType 默认头像类型，当前只有单聊默认头像(0)
     */
    public YWContactHeadLoadHelper(Activity context, UserContext userContext, IWwAsyncBaseAdapter adapter,
                                   int shapeType, int defaultHeadType) {
        super(context, adapter, shapeType);
    }

    public YWContactHeadLoadHelper(Activity context, IWwAsyncBaseAdapter adapter, UserContext userContext) {
        // Uses shape type 1 and default head type 0, the same defaults as ContactHeadParser's
        // short constructor.
        this(context, userContext, adapter, 1, 0);
    }
}
