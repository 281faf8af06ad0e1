/*
 * Starts tribe creation. An optional picker of tribe types leads to a creation screen, which
 * receives the chosen type, the user context and any preselected members through intent extras.
 * The discussion-group type opens a separate room screen, and every other type opens the general
 * creation screen.
 */
package com.alibaba.mobileim.tribeinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.tribeinfo.ui.CreateRoomActivity;
import com.alibaba.mobileim.tribeinfo.ui.CreateTribeActivity;
import com.alibaba.mobileim.utility.UserContext;

import java.util.HashMap;
import java.util.List;

/**
 * 建群入口
 */
public class TribeInfoUtils {

    /**
     * TYPE_NAMES and TYPES are parallel arrays: the picker index selects both the label and the
     * type, so the two must keep the same order and length.
     */
    private static final String[] TYPE_NAMES = {"普通群", "讨论组", "工作群"};
    private static final YWTribeType[] TYPES = {YWTribeType.CHATTING_TRIBE, YWTribeType.CHATTING_GROUP, YWTribeType.CHATTING_WORK};

    /**
     * 先选群类型再建群
     */
    public static void showCreateTribeDialog(final Activity activity, final boolean fromChatting, final List<String> userIds,
                                             final UserContext userContext) {
        new AlertDialog.Builder(activity)
                .setItems(TYPE_NAMES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For example, tapping the second item passes TYPES[1], the
                        // discussion-group type, which showCreateTribe routes to
                        // CreateRoomActivity.
                        showCreateTribe(activity, fromChatting, userIds, userContext, TYPES[which].type);
                    }
                })
                .show();
    }

    /**
     * 打开建群界面：讨论组用CreateRoomActivity，其余用CreateTribeActivity
     *
     * @param userIds 预先选中的成员
     */
    public static void showCreateTribe(Activity activity, boolean fromChatting, List<String> userIds,
                                       UserContext userContext, int tribeType) {
        Intent intent = new Intent(activity, tribeType == YWTribeType.CHATTING_GROUP.type
                ? CreateRoomActivity.class : CreateTribeActivity.class);
        intent.putExtra("user_context", userContext);
        intent.putExtra(CreateTribeActivity.CREATE_TRIBE_TYPE, tribeType);
        if (userIds != null && !userIds.isEmpty()) {
            // Members are passed as a map keyed by user id with the value 1, so duplicate ids
            // collapse into one entry. A null or empty list adds no extra.
            HashMap<String, Integer> selectIds = new HashMap<String, Integer>();
            for (String userId : userIds) {
                selectIds.put(userId, 1);
            }
            intent.putExtra(CreateTribeActivity.PRE_SELECTED_IDS, selectIds);
        }
        activity.startActivity(intent);
    }
}
