/*
 * Orders tribe members by getIdTag descending, then getOnlineStatus ascending, then by shown name.
 * The shown name is the tribe nick or the user name, chosen by the "showTribeMemberNick"
 * preference, which defaults to true. Empty names go last, and names whose first character
 * Util.isEnglishOnly accepts come before others. The default-locale collator settles the rest.
 */
package com.alibaba.mobileim.gingko.presenter.contact.comparator;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.mobileim.utility.IMPrefsTools;

import java.text.Collator;
import java.util.Comparator;

public class TribeMemberComparator implements Comparator<IWxContact> {

    private final Collator collator = Collator.getInstance();

    @Override
    public int compare(IWxContact a, IWxContact b) {

        // The higher id tag comes first. For example, tags 2 and 1 give -1, so the tag-2 member
        // leads.
        if (a.getIdTag() > b.getIdTag()) {
            return -1;
        } else if (a.getIdTag() < b.getIdTag()) {
            return 1;
        } else {
            if (a.getOnlineStatus() < b.getOnlineStatus()) {
                return -1;
            } else if (a.getOnlineStatus() > b.getOnlineStatus()) {
                return 1;
            } else {
                String aShowname = a.getUserName();
                String bShowname = b.getUserName();
                // The preference is read from IMChannel's application on every comparison, not
                // once per sort.
                boolean firstShowNick = IMPrefsTools.getBooleanPrefs(IMChannel.getApplication(), "showTribeMemberNick", true);
                if(firstShowNick){
                	aShowname = a.getTribeNick();
                	bShowname = b.getTribeNick();
                }
                
                // Members without a shown name sort after named ones, and two unnamed members
                // compare equal.
                if (TextUtils.isEmpty(aShowname) && TextUtils.isEmpty(bShowname)) {
                    return 0;
                }
                if (TextUtils.isEmpty(aShowname) && !TextUtils.isEmpty(bShowname)) {
                    return 1;
                } else if (!TextUtils.isEmpty(aShowname) && TextUtils.isEmpty(bShowname)) {
                    return -1;
                }

                char teamNameFirstChara = aShowname.charAt(0);
                char teamNameFirstCharb = bShowname.charAt(0);
                boolean isEnglish1 = Util.isEnglishOnly(teamNameFirstChara);
                boolean isEnglish2 = Util.isEnglishOnly(teamNameFirstCharb);
                if (!isEnglish1) {
                    if (isEnglish2) {
                        return 1;
                    }
                } else if (!isEnglish2) {
                    return -1;
                }
                // When nicks are shown and both nick spellings collate equal, the nicks themselves
                // are compared.
                if(firstShowNick && !TextUtils.isEmpty(a.getTribeNickSpell()) && !TextUtils.isEmpty(b.getTribeNickSpell())){
                	if(collator.compare(a.getTribeNickSpell(), b.getTribeNickSpell())==0) {
                    	return collator.compare(a.getTribeNick(), b.getTribeNick());
                    }
                }
                return collator.compare(aShowname, bShowname);
            }
        }
    }
}
