/*
 * Key handler that consumes the back key so the dialog it is set on stays open, while every other
 * key is passed on.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 被踢下线提示不能按返回键关掉
 */
public class DisconnectKeyListener implements DialogInterface.OnKeyListener {

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
