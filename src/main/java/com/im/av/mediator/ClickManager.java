/*
 * Throttles repeated clicks for each integer key by remembering when that key last passed. Both
 * checks share one map, so a key checked by isClickable1s and by isClickable500ms is measured
 * against the same stored time.
 */
package com.im.av.mediator;

import android.os.SystemClock;

import java.util.HashMap;

public class ClickManager {
    public static volatile ClickManager mInstance=null;

    public static ClickManager getInstance(){
	    	if(  mInstance == null ){
	    		 synchronized (ClickManager.class) {  
	    			if(mInstance == null){  
	    				mInstance=new ClickManager();
	    			}
	    		}
	    	}
    	 return mInstance;
    }
    
    /**
     * Times come from SystemClock.elapsedRealtime(), which counts from boot, so changes to the
     * wall clock don't affect the gaps.
     */
    private HashMap<Integer,Long> laskClickTimeMap=new HashMap<Integer,Long>();
    
    /**
     * Rejected calls leave the stored time alone, so the window counts from the last accepted
     * click. For example, a key accepted at t=0 is refused at 700 ms, accepted again at 1200 ms,
     * and 1200 becomes the new stored time.
     */
    public boolean isClickable1s(Integer key){
    	Long lastTime=laskClickTimeMap.get(key);
    	if(lastTime==null){
    		laskClickTimeMap.put(key, SystemClock.elapsedRealtime());
    		return true;
    	}else{
    		long gap=SystemClock.elapsedRealtime()-lastTime;
    		if(gap<1000){
    			return false;
    		}else{
    			laskClickTimeMap.put(key, new Long(SystemClock.elapsedRealtime()));
    			return true;
    		}
    	}
    	
    }
    
    /**
     * Same rule with a 500 ms window. For example, after an accepted click at t=0, a call at 300
     * ms returns false and a call at 600 ms returns true and stores 600.
     */
    public boolean isClickable500ms(Integer key){
    	Long lastTime=laskClickTimeMap.get(key);
    	if(lastTime==null){
    		laskClickTimeMap.put(key, SystemClock.elapsedRealtime());
    		return true;
    	}else{
    		long gap=SystemClock.elapsedRealtime()-lastTime;
    		if(gap<500){
    			return false;
    		}else{
    			laskClickTimeMap.put(key, new Long(SystemClock.elapsedRealtime()));
    			return true;
    		}
    	}
    	
    }
}
