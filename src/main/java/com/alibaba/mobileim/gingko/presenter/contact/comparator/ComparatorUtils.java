/*
 * Holds ready-made comparators for sorting contacts, groups, tribes, collected shops, plugins and
 * numeric room chat IDs. Those that compare text keep their own Collator. The name-based ones
 * follow one pattern. Missing or empty names go last, and names whose first character
 * Util.isSpecialOnly flags come first. The rest fall to collator order. getCollator supplies the
 * Chinese-locale collator used by the group comparator.
 */
package com.alibaba.mobileim.gingko.presenter.contact.comparator;

import android.text.TextUtils;

import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.gingko.model.order.ColShop;
import com.alibaba.mobileim.gingko.model.plugin.IWXPluginItem;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IGroup;
import com.alibaba.mobileim.gingko.presenter.contact.ITribe;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.utility.Util;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class ComparatorUtils {
    /**
     * Single shared instances of the comparator classes in this package, reused by every caller.
     */
    public final static Comparator<IContact> wwDisplayComparator = new MySpellWithOnlineComparator();
    public final static Comparator<IContact> displayComparator = new MySpellComparator();
    public final static Comparator<ISearchable> wxSearchComparator =new WxSearchSpellComparator();
    public final static Comparator<ColShop> colShopComparator = new WxColStoreComparator();
    public final static Comparator<ColShop> colShopWithRelationComparator = new WxColStoreWithRelationComparator();
    public final static Comparator<IWxContact> tribeMemberComparator = new TribeMemberComparator();

    public final static Comparator<IGroup> wwGroupNameComp = new Comparator<IGroup>() {
        // Built once through getCollator, so group names follow Chinese-locale rules when that
        // locale is available.
        private final Collator collator = getCollator();

        @Override
        public int compare(IGroup o1, IGroup o2) {
            // A null group, or one with an empty or null name, sorts after any named group. Two such
            // groups compare equal.
            if (o1 == null || TextUtils.isEmpty(o1.getName())) {
                return ((o2 == null || TextUtils.isEmpty(o2.getName())) ? 0 : 1);
            }
            else if (o2 == null || TextUtils.isEmpty(o2.getName())) {
                return -1;
            }

            // Both names are non-empty here, so charAt(0) is safe.
            char o1firstChar = o1.getName().charAt(0);
            char o2firstChar = o2.getName().charAt(0);
            // A group whose first character Util.isSpecialOnly flags sorts before one whose first
            // character is not flagged. Only when both or neither are flagged does the collator
            // decide.
            boolean isSpecial1 = Util.isSpecialOnly(o1firstChar);
            boolean isSpecial2 = Util.isSpecialOnly(o2firstChar);
            if (!isSpecial1) {
                if (isSpecial2) {
                    return 1;
                }
            }
            else if (!isSpecial2) {
                return -1;
            }
            return collator.compare(o1.getName(), o2.getName());
        }
    };
    
    public static final Comparator<IWXPluginItem> taoworldPluginComparator = new Comparator<IWXPluginItem>() {

        @Override
        public int compare(IWXPluginItem lhs, IWXPluginItem rhs) {
            // Sorts by ascending getPluginTaoWorldPosition, with ties broken by ascending plugin
            // id. For example, positions 2 and 5 give -1, so the position-2 plugin comes first.
            if(lhs.getPluginTaoWorldPosition() == rhs.getPluginTaoWorldPosition()){
                if(lhs.getPluginId()<=rhs.getPluginId()){
                    return lhs.getPluginId()==rhs.getPluginId()?0:-1;
                }
                return 1;
            }
            if((lhs.getPluginTaoWorldPosition()<=rhs.getPluginTaoWorldPosition())){
                return lhs.getPluginTaoWorldPosition()==rhs.getPluginTaoWorldPosition()?0:-1;
            }
            return 1;
        }
        
    };
    
    public static Comparator<ITribe> tribeComparator = new Comparator<ITribe>() {
        // Uses the default-locale collator rather than getCollator, so tribe names follow the
        // device locale.
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(ITribe a, ITribe b) {
            // Blocked tribes sink below unblocked ones before any name is looked at.
            if (a.isBlocked() && !b.isBlocked()) {
                return 1;
            } else if (!a.isBlocked() && b.isBlocked()) {
                return -1;
            }
            String tribeNamea = a.getTribeName();
            String tribeNameb = b.getTribeName();
            // Tribes without a name follow named ones, and two unnamed tribes compare equal.
            if (TextUtils.isEmpty(tribeNamea) && !TextUtils.isEmpty(tribeNameb)) {
                return 1;
            } else if (!TextUtils.isEmpty(tribeNamea) && TextUtils.isEmpty(tribeNameb)) {
                return -1;
            } else if (TextUtils.isEmpty(tribeNamea) && TextUtils.isEmpty(tribeNameb)) {
                return 0;
            }
            char tribeNameFirstChara = tribeNamea.charAt(0);
            char tribeNameFirstCharb = tribeNameb.charAt(0);
            // As in wwGroupNameComp, a first character flagged by Util.isSpecialOnly puts that
            // tribe first.
            boolean isSpecial1 = Util.isSpecialOnly(tribeNameFirstChara);
            boolean isSpecial2 = Util.isSpecialOnly(tribeNameFirstCharb);
            if (!isSpecial1) {
                if (isSpecial2) {
                    return 1;
                }
            }
            else if (!isSpecial2) {
                return -1;
            }
            return collator.compare(a.getTribeName(), b.getTribeName());
        }
    };

    public static Comparator<String> roomChatIDComparator = new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            // Each ID is parsed as a long, shifted right five bits and masked to its low 31 bits,
            // and the larger value sorts first. Long.valueOf throws NumberFormatException for
            // non-numeric text. For example, "96" gives 3 and "64" gives 2, so "96" precedes "64".
            long d1 = Long.valueOf(lhs)>>5;
            d1 &= 0x7FFFFFFFl;
            long d2 = Long.valueOf(rhs)>>5;
            d2 &= 0x7FFFFFFFl;

            if(d1 > d2){
               return -1;
            }
            return d1==d2?0:1;
        }
    };
    
    public static Collator getCollator() {
       Collator collator = null;
       try{
           // Falls back to the default-locale collator if the Chinese-locale lookup throws.
           collator = Collator.getInstance(Locale.CHINA);
       }catch(Exception e){
           collator = Collator.getInstance();
       }
		return collator;
	}

	public final static Comparator<IWXPluginItem> pluginListComparator = new Comparator<IWXPluginItem>() {

        @Override
        public int compare(IWXPluginItem lhs, IWXPluginItem rhs) {
            // Same scheme as taoworldPluginComparator but keyed on getPluginPriority: the lower
            // priority value comes first, then the lower plugin id.
            if(lhs.getPluginPriority() == rhs.getPluginPriority()){
                if(lhs.getPluginId()<=rhs.getPluginId()){
                    return lhs.getPluginId()==rhs.getPluginId()?0:-1;
                }
                return 1;
            }
            if((lhs.getPluginPriority()<=rhs.getPluginPriority())){
                return lhs.getPluginPriority()==rhs.getPluginPriority()?0:-1;
            }
            return 1;
        }
        
    };
   

}
