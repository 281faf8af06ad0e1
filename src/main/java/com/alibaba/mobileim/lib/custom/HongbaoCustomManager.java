/*
 * Holds one HongbaoCustomUI and one HongbaoCustomOperation in a single instance, created when the
 * class loads. Registering again replaces the earlier object, and the getters return null until
 * something is registered.
 */
package com.alibaba.mobileim.lib.custom;

public class HongbaoCustomManager {
    private static HongbaoCustomManager instance = new HongbaoCustomManager();
    private HongbaoCustomUI mHongbaoCustomUI;
    private HongbaoCustomOperation mHongbaoCustomOperation;
    public static HongbaoCustomManager getInstance() {
        return instance;
    }

    private HongbaoCustomManager() {

    }
    public void registerHongbaoCustomOperation(HongbaoCustomOperation drOperation) {
        this.mHongbaoCustomOperation = drOperation;
    }
    
    public HongbaoCustomOperation getHongbaoCustomOperation(){
        return mHongbaoCustomOperation;
    }
    public void registerHongbaoCustomUI(HongbaoCustomUI hongbaoCustomUI){
        this.mHongbaoCustomUI = hongbaoCustomUI;
    }
    public HongbaoCustomUI getHongbaoCustomUI(){
        return mHongbaoCustomUI;
    }
}
