/*
 * Reads the account entries of the bundled account XML resource into shared static lists. load
 * must run first: it rebuilds allTypes, loginTypes and findTypes, sets the three counts from their
 * sizes, and then fills the four well-known type fields through findByToken. findByToken and
 * isKnownToken walk allTypes only up to totalCount, so they see what the last completed load
 * recorded. Each instance holds a display name, a drawable id and a token, and prints as its
 * display name.
 */
package com.alibaba.mobileim.xml;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.alibaba.mobileim.R;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AccountType
{
    public static final String TAG_ACCOUNT = "account"; //$NON-NLS-1$
    public static final String ATTR_ICON_ID = "iconid"; //$NON-NLS-1$
    public static final String ATTR_ENABLE = "enable"; //$NON-NLS-1$
    public static final String ATTR_TOKEN = "token"; //$NON-NLS-1$
    public static final String ATTR_NAME = "name"; //$NON-NLS-1$
    public static final String ATTR_LOGIN_ENABLE = "loginenable"; //$NON-NLS-1$
    public static final String ATTR_FIND_ENABLE = "findenable"; //$NON-NLS-1$

    public static final String TOKEN_TAOBAO = "cntaobao"; //$NON-NLS-1$
    public static final String TOKEN_ALICHN = "cnalichn"; //$NON-NLS-1$
    public static final String TOKEN_WANGWANG = "wangwang"; //$NON-NLS-1$
    public static final String TOKEN_KOUBEI = "cnkoubei";
    
    /**
     * All four token constants are eight characters long; isKnownToken compares this many leading
     * characters of a longer value against each loaded token.
     */
    public static final int TOKEN_PREFIX_LENGTH = 8;
    
    public static AccountType taobaoType;
    public static AccountType alichnType;
    public static AccountType wangwangType;
    public static AccountType koubeiType;
    public String displayName;
    public int iconId;
    public String token;
    public static int loginCount = 0;
    public static int findCount = 0;
    public static int totalCount = 0;
    public static ArrayList loginTypes;
    public static ArrayList findTypes;
    public static ArrayList allTypes;
    
    private AccountType(String displayName, int iconId, String token)
    {
        this.displayName = displayName;
        this.iconId = iconId;
        this.token = token;
    }
    
    /**
     * Linear match on token. When nothing matches it returns the first loaded type rather than
     * null, and with no types loaded get(0) throws.
     */
    public static AccountType findByToken(String token)
    {
        for (int i = 0; i < totalCount; i++) {
            if (((AccountType)allTypes.get(i)).token.equals(token))
                return (AccountType)allTypes.get(i);
        }
        return (AccountType)allTypes.get(0);
    }
    
    public static void load(Resources resources) {
        loginTypes = new ArrayList();
        allTypes = new ArrayList();
        findTypes = new ArrayList();
        // next and two nextTag calls move to the first tag handled as an entry; each pass reads
        // one start tag's attributes, then two nextTag calls step over its end tag, and the loop
        // ends at the first event that is not a start tag.
        XmlResourceParser parser = resources.getXml(R.xml.account);
        try {
            parser.next();
            parser.nextTag();
            int token = parser.nextTag();
            while (token == XmlPullParser.START_TAG) {
                if (TAG_ACCOUNT.equals(parser.getName())) {
                    int l = parser.getAttributeCount();

                    String name = null;
                    String auth = null;
                    int iconId = 0;

                    // Defaults when an attribute is absent: enable false, loginenable and
                    // findenable true; a present but non-boolean value reads as false.
                    boolean enable = false;
                    boolean loginEnable = true;
                    boolean findEnable = true;

                    for (int i = 0; i < l; i++) {
                        String attrName = parser.getAttributeName(i);
                        if (ATTR_ICON_ID.equals(attrName)) {
                            // getIdentifier gives 0 when no drawable has that name, so iconId
                            // stays 0 for a missing or unknown icon.
                            iconId = resources.getIdentifier(parser.getAttributeValue(i), "drawable", "com.alibaba.mobileim"); //$NON-NLS-1$ //$NON-NLS-2$
                        } else if (ATTR_ENABLE.equals(attrName)) {
                            enable = parser.getAttributeBooleanValue(i, false);
                        } else if (ATTR_LOGIN_ENABLE.equals(attrName)) {
                            loginEnable = parser.getAttributeBooleanValue(i, false);
                        } else if (ATTR_NAME.equals(attrName)) {
                            name = parser.getAttributeValue(i);
                        } else if (ATTR_TOKEN.equals(attrName)) {
                            auth = parser.getAttributeValue(i);
                        } else if (ATTR_FIND_ENABLE.equals(attrName)) {
                            findEnable = parser.getAttributeBooleanValue(i, false);
                        }
                    }
                    // An entry is kept if either flag is set; e.g. loginenable=false, enable=true,
                    // findenable=true lands in allTypes and findTypes but not loginTypes.
                    // findenable alone cannot keep an entry.
                    if (loginEnable || enable) {
                        AccountType accountType = new AccountType(name, iconId, auth);
                        if(loginEnable)
                        	loginTypes.add(accountType);
                        if (findEnable)
                        	findTypes.add(accountType);
                        allTypes.add(accountType);
                    }
                    parser.nextTag();
                    token = parser.nextTag();
                }
            }
            // These are set only after the loop finishes; if parsing throws, the catch skips them
            // and the well-known type fields, which keep their earlier values.
            loginCount = loginTypes.size();
            totalCount = allTypes.size();
            findCount = findTypes.size();
            
            taobaoType = findByToken(TOKEN_TAOBAO);
            alichnType = findByToken(TOKEN_ALICHN);
            wangwangType = findByToken(TOKEN_WANGWANG);
            koubeiType = findByToken(TOKEN_KOUBEI);
        } catch (XmlPullParserException unused) {
            // parse errors leave the types loaded so far
        } catch (IOException unused1) {
        }finally {
            parser.close();
        }
    }
    
    public static boolean isKnownToken(String token) {
    	// Values of eight characters or fewer return false, so a bare token never matches; e.g.
    	// "cntaobao123" is cut to "cntaobao", which matches when that type was loaded.
    	if(token == null || token.length() <= TOKEN_PREFIX_LENGTH) return false;
    	
    	token = token.substring(0, TOKEN_PREFIX_LENGTH); 
    	for(int i = 0; i < totalCount; i++)
    		if(((AccountType)allTypes.get(i)).token.equals(token)) return true;
    	
    	return false;
    }
    
    @Override
    public String toString()
    {
        return displayName;
    }
    
}
