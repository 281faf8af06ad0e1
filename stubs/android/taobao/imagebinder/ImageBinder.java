// Stand-in for the old Taobao client SDK's image binder: loads a picture from its URL into an
// ImageView, handed on to the image loader stand-in (com.alibaba.glide).
package android.taobao.imagebinder;

import android.app.Application;
import android.widget.ImageView;

import com.alibaba.glide.Glide;

public abstract class ImageBinder {
    private final Application application;

    protected ImageBinder(Application application) {
        this.application = application;
    }

    public boolean setImageDrawable(String url, ImageView view) {
        if (url == null || view == null) {
            return false;
        }
        Glide.with(application).load(url).into(view);
        return true;
    }

    public void destroy() {
    }
}
