/*
 * Callbacks for changes to a tribe and its members, registered through
 * IYWTribeService.addTribeListener. YWTribeManagerImpl calls them on the main thread, using only
 * quit, removed, destroyed, manager-changed and info-updated.
 */
package com.alibaba.mobileim.tribe;

import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;

/**
 * 群变化的监听
 */
public interface IYWTribeChangeListener {

    void onInvite(YWTribe tribe, YWTribeMember member);

    void onUserJoin(YWTribe tribe, YWTribeMember member);

    void onUserQuit(YWTribe tribe, YWTribeMember member);

    void onUserRemoved(YWTribe tribe, YWTribeMember member);

    /**
     * The tribe may hold only its id when no local row is left.
     */
    void onTribeDestroyed(YWTribe tribe);

    void onTribeInfoUpdated(YWTribe tribe);

    void onTribeManagerChanged(YWTribe tribe, YWTribeMember member);

    void onTribeRoleChanged(YWTribe tribe, YWTribeMember member);
}
