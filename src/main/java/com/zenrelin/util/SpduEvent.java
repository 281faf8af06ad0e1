package com.zenrelin.util;

import java.util.EventObject;

/**
 * An event of the SPDY client (such as its buffers being freed), passed to its listeners.
 */
public class SpduEvent extends EventObject {

    public SpduEvent(Object source) {
        super(source);
    }
}
