package com.cyrarex.kakalib.api;

/**
 * Told the answer of one API request, on the thread that ran it.
 */
public abstract class HttpRequstCallback<T> {

    public abstract void onHttpLoadingEnded(T result, String rawResultJson);

    public abstract void onHttpLoadingFailed(Throwable e);
}
