/*
 * Callback interface with a single method for starting a recording.
 */
package com.im.av.mediator;

public interface IIMRecordVideo {
    public void startRecord();

}
