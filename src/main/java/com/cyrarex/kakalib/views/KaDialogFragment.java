package com.cyrarex.kakalib.views;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.taobao.imagebinder.ImageBinder;
import android.view.View;

/**
 * The scan SDK's dialogs: a tap on the dialog goes to its click listener and closes it; its
 * callback hears when it is dismissed or cancelled.
 */
public class KaDialogFragment extends DialogFragment implements View.OnClickListener {

    private IKaDialogCallback kaCallback;
    private View.OnClickListener onClickListener;

    public void setKaCallback(IKaDialogCallback callback) {
        this.kaCallback = callback;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
    }

    /**
     * Dialogs that show pictures load them with binder.
     */
    public void setImageBinder(ImageBinder binder) {
    }

    public boolean isShow() {
        return getDialog() != null && getDialog().isShowing();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null && !view.hasOnClickListeners()) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (kaCallback != null) {
            kaCallback.onCancel();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (kaCallback != null) {
            kaCallback.onDismiss();
        }
    }
}
