package com.alibaba.mobileim.utility;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps at most maxSize entries, dropping the least recently used.
 */
public class LRUMap<K, V> extends LinkedHashMap<K, V> {

    private static final int DEFAULT_MAX_SIZE = 100;
    private final int maxSize;

    public LRUMap() {
        this(DEFAULT_MAX_SIZE);
    }

    public LRUMap(int maxSize) {
        super(16, 0.75f, true);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxSize;
    }
}
