/*
 * Base class for API plugins that stores a security level and offers an empty destroy hook.
 */
package android.taobao.windvane.jsbridge.api;

public abstract class WVApiPlugin {
	public WVApiPlugin(int level){
		mLevel = level;
	}
	public int getLevel(){
		return mLevel;
	}
	protected int mLevel;
	protected static boolean isAlive = true;//激活状态
	
	public void destroy(){
		//onDestroy do nothing
	}
	
}
