package com.cyrarex.kakalib.views;

/**
 * Told when a scan dialog goes away: dismissed, or cancelled with the back key or a tap outside.
 */
public interface IKaDialogCallback {

    void onDismiss();

    void onCancel();
}
