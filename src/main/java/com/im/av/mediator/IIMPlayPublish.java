/*
 * Callbacks that NetMediator uses to pause and resume uploading.
 */
package com.im.av.mediator;

public interface IIMPlayPublish {
    public void pauseUpload();
    public void resumeUpload();
}
