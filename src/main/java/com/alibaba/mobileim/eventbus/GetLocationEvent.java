/*
 * Wraps one GeoMessage in a public field so it can be passed as an event.
 */
package com.alibaba.mobileim.eventbus;

import com.alibaba.mobileim.aop.model.GeoMessage;

public class GetLocationEvent {
    public GeoMessage message;

    public GetLocationEvent(GeoMessage message) {
        this.message = message;
    }
}
