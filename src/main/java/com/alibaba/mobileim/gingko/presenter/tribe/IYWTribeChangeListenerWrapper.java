/*
 * Gives empty bodies to the tribe change listener callbacks, so a subclass can override only the
 * events it cares about and ignore the rest. It also adds an empty onTribeAtAllChanged handler in
 * the same way.
 */
package com.alibaba.mobileim.gingko.presenter.tribe;

import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.tribe.IYWTribeChangeListener;

public class IYWTribeChangeListenerWrapper implements IYWTribeChangeListener{
    @Override
    public void onInvite(YWTribe ywTribe, YWTribeMember ywTribeMember) {

    }

    @Override
    public void onUserJoin(YWTribe ywTribe, YWTribeMember ywTribeMember) {

    }

    @Override
    public void onUserQuit(YWTribe ywTribe, YWTribeMember ywTribeMember) {

    }

    @Override
    public void onUserRemoved(YWTribe ywTribe, YWTribeMember ywTribeMember) {

    }

    @Override
    public void onTribeDestroyed(YWTribe ywTribe) {

    }

    @Override
    public void onTribeInfoUpdated(YWTribe ywTribe) {

    }

    @Override
    public void onTribeManagerChanged(YWTribe ywTribe, YWTribeMember ywTribeMember) {

    }

    @Override
    public void onTribeRoleChanged(YWTribe ywTribe, YWTribeMember ywTribeMember) {

    }
    /**
     * Also a no-op; subclasses may override it like the other callbacks.
     */
    public void onTribeAtAllChanged(YWTribe ywTribe){}

}
