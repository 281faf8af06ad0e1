/*
 * Sorts contacts by online status before spelling. When both are IWxContact, the lower
 * getOnlineStatus value comes first. Equal statuses, or any other contact type, fall back to
 * MySpellComparator order.
 */
package com.alibaba.mobileim.gingko.presenter.contact.comparator;

import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;

public class MySpellWithOnlineComparator extends MySpellComparator {

    @Override
    public int compare(IContact o1, IContact o2) {
        if(o1 instanceof IWxContact && o2 instanceof IWxContact){
            IWxContact c1=(IWxContact)o1;
            IWxContact c2=(IWxContact)o2;
            if(c1.getOnlineStatus()<c2.getOnlineStatus()){
                return -1;
            }else if(c1.getOnlineStatus()>c2.getOnlineStatus()){
                return 1;
            }
        }
        return super.compare(o1, o2);
    }

}
