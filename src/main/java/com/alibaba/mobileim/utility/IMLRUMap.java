/*
 * Only passes maxSize on to LRUMap, adding no behaviour of its own.
 */
package com.alibaba.mobileim.utility;

public class IMLRUMap<K, V> extends LRUMap<K, V> {

    public IMLRUMap(int maxSize) {
        super(maxSize);
    }
}
