/*
 * Supplies environment and login settings to the login SDK by extending its default app provider.
 * The environment is held as an AliMemType, and getEnvType returns that type's integer code. An
 * app-level WXEnvType can be passed instead and is mapped onto an AliMemType. The other overrides
 * return fixed flags, and the TTID is read from the application every time it is requested.
 */
package com.alibaba.mobileim.gingko.loginmember.data.taobao;

import android.content.Context;

import com.ali.user.mobile.core.dataprovider.DefaultAppProvider;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.utility.FileTools;

public class TaobaoAppProvider extends DefaultAppProvider{
    /**
     * Defaults to DAILY, but both constructors overwrite it with the type they are given.
     */
    private AliMemType mEnvType = AliMemType.DAILY;

    public enum AliMemType {
        SIT(0),
        DAILY(1),
        PRERELEASE(2),
        PRODUCT(3);

        private int mEnvType;
        AliMemType(int envType){
            mEnvType = envType;
        }

        public int getValue(){
            return mEnvType;
        }
    }

    public TaobaoAppProvider(Context context, AliMemType type){
        super(context);
        mEnvType = type;
    }

    public TaobaoAppProvider(Context context, WXType.WXEnvType type){
        this(context,getType(type));
    }

    /**
     * Both daily and test map to DAILY, pre maps to PRERELEASE, and every other value, including
     * null, falls through to PRODUCT; SIT is never produced by this mapping.
     */
    private static AliMemType getType(WXType.WXEnvType type){
        if(type == WXType.WXEnvType.daily){
            return AliMemType.DAILY;
        }else if(type == WXType.WXEnvType.pre){
            return AliMemType.PRERELEASE;
        }else if(type == WXType.WXEnvType.test){
            return AliMemType.DAILY;
        }else{
            return AliMemType.PRODUCT;
        }
    }

    @Override
    public int getEnvType() {
        return mEnvType.getValue();
    }

    @Override
    public boolean isUnitDeploy() {
        return true;
    }

    @Override
    public boolean isAppDebug() {
        return true;
    }

    @Override
    public boolean needSsoLogin() {
        return false;
    }

    @Override
    public boolean needSsoLoginPage() {
        return true;
    }

    @Override
    public String getTTID() {
        return FileTools.readTTID(IMChannel.getApplication());
    }
}
