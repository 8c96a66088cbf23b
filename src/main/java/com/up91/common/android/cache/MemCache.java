/*
 * LRU memory cache usable as an ICache; clear evicts every entry, and the identifier is only
 * stored.
 */
package com.up91.common.android.cache;

import android.support.v4.util.LruCache;

public class MemCache<K, V> extends LruCache<K, V> implements ICache<K, V> {
    private String mIdentifier;//缓存标识，不一定是必需的

    public MemCache(int maxSize, String identifier) {
        super(maxSize);
        mIdentifier = identifier;
    }

    @Override
    public void clear() {
        super.evictAll();
    }

}
