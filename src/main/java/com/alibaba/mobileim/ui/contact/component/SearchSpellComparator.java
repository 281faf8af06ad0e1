/*
 * Orders searchable contacts for display. Null entries sort last and entries with an empty show
 * name follow those that have one. Names whose first character is not Chinese come before names
 * starting with a Chinese character, and any remaining tie goes to a Chinese-locale collator on
 * the show name.
 */
package com.alibaba.mobileim.ui.contact.component;

import android.text.TextUtils;

import com.alibaba.mobileim.gingko.model.contact.ISearchable;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * This class compares the used name of the two search object
 */
public class SearchSpellComparator implements Comparator<ISearchable> {
  
    private final Collator collator = Collator.getInstance(Locale.CHINA);



    @Override
	  public int compare(ISearchable lhs, ISearchable rhs) {
  		int ret;
        if(lhs==null){
            if(rhs==null){
                ret=0;
            }else{
                ret=1;//非空为前
            }
        }else{
            if(rhs==null){
                ret=-1;
            }else{
        		if(TextUtils.isEmpty(lhs.getShowName())){
        		    if (!TextUtils.isEmpty(rhs.getShowName())) {
        		        ret=1;
        		    }else{
        		        ret=0;
        		    }
        		}else{
        		    if (TextUtils.isEmpty(rhs.getShowName())) {
                        ret=-1;
                    }else{
                        boolean lhsCnChar = lhs.isFirstCharChinese();
                        boolean rhsCnChar = rhs.isFirstCharChinese();
                        if (lhsCnChar && !rhsCnChar) {
                            ret = 1;
                        } else if (!lhsCnChar && rhsCnChar) {
                            ret = -1;
                        } else {
                            // Reached only when both first characters are Chinese or neither is.
                            // For example, two Latin-led names are ordered by the collator's
                            // locale rules rather than by raw char codes.
                            ret=collator.compare(lhs.getShowName(), rhs.getShowName());
                        }
                    }
        		}
            }
        }
        return ret;
    }

}
