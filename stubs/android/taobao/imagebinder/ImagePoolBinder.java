// Stand-in for the old Taobao client SDK's pooled image binder: one binder per screen (name); the
// pool sizes are the loader's business here.
package android.taobao.imagebinder;

import android.app.Application;

public class ImagePoolBinder extends ImageBinder {
    private boolean showProgress;

    public ImagePoolBinder(String name, Application application, int poolSize, int priority) {
        super(application);
    }

    public void showProgress(boolean show) {
        showProgress = show;
    }
}
