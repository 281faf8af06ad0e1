/*
 * Throws a WindVaneError built from the stack text, so block never returns normally.
 */
package android.taobao.windvane.webview;

public class WVError {
    
    public static void block(String msg,String stack){
        throw new WindVaneError(stack);
    }
}
