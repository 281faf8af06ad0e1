/*
 * Loads the status entries of the bundled status XML resource into static tables that the rest of
 * the app reads. load parses each entry's id, order, parent id, icons, enable flags, info text and
 * font colour, and keeps only entries whose enable value has exactly three characters. It then
 * builds enabledTypes, secondaryTypes, pids and indexById from the kept list before picking four
 * named types with findById. Lookups fall back to the first entry, or to index 0, when nothing
 * matches. Instances sort by order through compareTo and print as their info text.
 */
package com.alibaba.mobileim.xml;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.alibaba.mobileim.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StatusType  implements Comparable{
    public int statusId;
    public String info;
    public int iconId;
    public int smallIconId;
    public boolean enabled;
    public boolean thirdEnabled;
    public boolean secondaryEnabled;
    public int order;
    public int parentId;
    public String fontColor;
    public static StatusType[] enabledTypes;
    public static StatusType[] secondaryTypes;
    public static StatusType defaultType;
    public static StatusType fallbackType;
    public static StatusType awayType;
    public static StatusType hiddenType;
    public static final int STATUS_ID_DEFAULT = 0;
    public static final int STATUS_ID_ALT = 1;
    public static final int STATUS_ID_THIRTY = 30;
    public static final int STATUS_ID_SEVEN = 7;
    public static int enabledCount = 0;
    public static int secondaryCount = 0;
    public static int totalCount = 0;
    public static ArrayList allTypes;

    public static final String TAG_STATUS = "status"; //$NON-NLS-1$
    public static final String ATTR_ICON_ID = "iconid"; //$NON-NLS-1$
    public static final String ATTR_ID = "id"; //$NON-NLS-1$
    public static final String ATTR_ENABLE = "enable"; //$NON-NLS-1$
    public static final String ATTR_INFO = "info"; //$NON-NLS-1$
    public static final String ATTR_ORDER = "order"; //$NON-NLS-1$
    public static final String ATTR_PID = "pid"; //$NON-NLS-1$
    public static final String ATTR_FONT_COLOR = "fontcolor";//$NON-NLS-1$
    /**
     * Maps an entry's order value to its position in allTypes, so order values must lie between 0
     * and totalCount minus 1 or load throws while filling it.
     */
    public  static int[] indexById;
    /**
     * pids[i] is the parent id of the allTypes entry at position i.
     */
    public static int[] pids;//parent id数组
    

    private StatusType(String statusstr, int status, int iconId,
                       int smallIconId, boolean enabled, boolean secondaryEnabled,boolean thirdEnabled,int parentId, int orderId,
                       String fontColor) {
    
        this.statusId = status;
        this.info = statusstr;
        this.iconId = iconId;
        this.smallIconId = smallIconId;
        this.enabled = enabled;
        this.secondaryEnabled = secondaryEnabled;
        this.thirdEnabled = thirdEnabled;
        this.parentId = parentId;
        this.order = orderId;
        this.fontColor = fontColor;
    }
    
    /**
     * Plain difference of order values; e.g. orders 3 and 5 give -2, so sorting with compareTo
     * puts the order-3 entry first.
     */
    public int compareOrder(StatusType statusType){
    	return this.order-statusType.order;
    }
    
    /**
     * Puts entries whose parentId is 1 ahead of the rest and treats every other pair as equal;
     * e.g. parents (1, 4) give -1, (4, 1) give 1, (1, 1) or (2, 4) give 0.
     */
    public static int compareByParent(StatusType statusType,StatusType statusType1){
    	if(statusType.parentId==1&&statusType1.parentId!=1)
    		return -1;
    	else if(statusType.parentId!=1&&statusType1.parentId==1)
    		return 1;
    	else
    		return 0;
    }
    
    /**
     * Returns the first entry with a matching statusId, or the first loaded entry when none
     * matches; with no entries loaded get(0) throws.
     */
    public  static  StatusType findById(int id) {
        for(Iterator it=allTypes.iterator(); it.hasNext();){
            StatusType statusType=(StatusType)it.next();
            if(statusType.statusId==id)
                return statusType;
        }
        return (StatusType)allTypes.get(0);
    }

    /**
     * The counters are reset here because the parse loop only increments them; totalCount is
     * reassigned only after parsing.
     */
    public static void load(Resources resources) {
        enabledCount = 0;
        secondaryCount=0;
        allTypes = new ArrayList<>();
        XmlResourceParser parser = resources.getXml(R.xml.status);
        try {
            parser.next();
            parser.nextTag();
            // next and two nextTag calls skip to the first tag handled as an entry; at the end of
            // each pass two nextTag calls step over the entry's end tag, and the loop ends at the
            // first event that is not a start tag.
            int token = parser.nextTag();
            while (token == XmlPullParser.START_TAG) {
                if (TAG_STATUS.equals(parser.getName())) {
                    int l = parser.getAttributeCount();

                    int status = 0;
                    int parentId = 0;
                    int orderId = 0;
                    String info = null;
                    int iconId = 0;
                    int smallIconId = 0;
                    String triState = null;
                    String fontColor=null;

                    for (int i = 0; i < l; i++) {
                        String attrName = parser.getAttributeName(i);
                        if (ATTR_ID.equals(attrName)) {
                            status = parser.getAttributeIntValue(i, 0);
                        }
                        if(ATTR_ORDER.equals(attrName)){
                        	orderId = parser.getAttributeIntValue(i, 0);
                        }
                        
                        if (ATTR_PID.equals(attrName)) {
                            parentId = parser.getAttributeIntValue(i, 0);
                        } else if (ATTR_ICON_ID.equals(attrName)) {
                            String id = parser.getAttributeValue(i);
                            iconId = resources.getIdentifier(id, "drawable", "com.alibaba.mobileim"); //$NON-NLS-1$ //$NON-NLS-2$
                            // The small icon is looked up as the same name with "_small" appended;
                            // getIdentifier gives 0 for any name with no drawable.
                            smallIconId = resources.getIdentifier(id + "_small", "drawable", "com.alibaba.mobileim"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        } else if (ATTR_ENABLE.equals(attrName)) {
                            triState = parser.getAttributeValue(i);
                        } else if (ATTR_INFO.equals(attrName)) {
                        	info = parser.getAttributeValue(i);
                        }else if(ATTR_FONT_COLOR.equals(attrName)){
                            
                        	fontColor = parser.getAttributeValue(i);
                        }
                        
                    }

                    // only statuses with a three-flag "enable" value are kept
                    if (triState != null && triState.length() == 3) {
                        // Each of the three characters is compared with 0x31 on its own, giving
                        // enabled, secondaryEnabled and thirdEnabled in that order; any other
                        // character leaves that flag false.
                        boolean enabled = (triState.charAt(0) == 0x31) ? true : false;
                        boolean secondaryEnabled = (triState.charAt(1) == 0x31) ? true : false;
                        boolean thirdEnabled = (triState.charAt(2) == 0x31) ? true : false;
                        if (enabled)
                            enabledCount++;
                        if(secondaryEnabled)
                            secondaryCount++;
                        allTypes.add(new StatusType(info, status, iconId, smallIconId, enabled, secondaryEnabled,thirdEnabled, parentId,orderId,fontColor));
                    }
                    parser.nextTag();
                    token = parser.nextTag(); 
                }
            }
        } catch (XmlPullParserException unused) {
        } catch (IOException unused1) {  
        }finally {
            parser.close();
        }
        // This part runs after the finally block even when parsing threw, so the tables are built
        // from whatever entries were kept before the error.
        totalCount = allTypes.size();
        // The arrays are sized from the counts gathered during parsing, so the loop below fills
        // each one exactly, in file order.
        enabledTypes = new StatusType[enabledCount];
        secondaryTypes =new StatusType[secondaryCount];
        int idx = 0;
        int idx1=0;
        pids = new int[totalCount];
        indexById = new int[totalCount];
        for (int i = 0; i < totalCount; i++) {
            StatusType statusType=(StatusType)allTypes.get(i);
            pids[i] = statusType.parentId;
            indexById[statusType.order]=i;
            if (statusType!=null) {
                if (statusType.enabled) {
                    enabledTypes[idx] = statusType;
                    idx++;
                }
                if (statusType.secondaryEnabled) {
                   secondaryTypes[idx1]=statusType;
                   idx1++;
                }
            }
        }
        // Each named type falls back to the first entry when its id is missing from the file.
        defaultType = findById(STATUS_ID_DEFAULT);
        fallbackType =  findById(STATUS_ID_ALT);
        awayType= findById(STATUS_ID_THIRTY);
        hiddenType = findById(STATUS_ID_SEVEN);
    }

    /**
     * Returns the position in allTypes, or 0 when the id is absent, the same value as a match at
     * the first position.
     */
    public static int indexOfId(int statusId) {
        for (int i = 0; i < allTypes.size(); i++)
            if(((StatusType) allTypes.get(i)).statusId==statusId)
                return i;
        return 0;
    }
    
    /**
     * Compares by statusId rather than identity, and returns 0 when the type is not among the
     * secondary entries.
     */
    public static int indexOfSecondary(StatusType type) {
        for (int i = 0; i < secondaryTypes.length; i++)
            if(secondaryTypes[i].statusId==type.statusId)
                return i;
        return 0;
    }
    
    @Override
    public int compareTo(Object o) {
    	return this.compareOrder((StatusType)o);
	}

    @Override
    public String toString()
    {
        return info;
    }
    
}
