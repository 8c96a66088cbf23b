/*
 * Collects a cache name, disk path, disk expiry and memory size through chained setters, then
 * create() builds a two-level cache from them. The memory level and the disk level share the cache
 * name, and only the disk level gets the expiry. The returned ICache keeps both levels in a list,
 * memory first, and hands every put, get, remove and clear, with that list, to one
 * DefaultL2CacheStrategy. Each create() call builds fresh levels from the values set so far.
 */
package com.up91.common.android.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a named cache: DEFAULT_L2, a memory level over a disk level run by
 * DefaultL2CacheStrategy.
 */
public class CacheBuilder<K, V> {

    public enum CacheType {
        DEFAULT_L2
    }

    private String mCacheName;
    private String mDiskPath;
    /**
     * Long.MAX_VALUE keeps disk entries from ever expiring by age, since FileCache deletes a file
     * only when its elapsed time is strictly greater than this.
     */
    private long mDiskExpiredPeriod = Long.MAX_VALUE;
    /**
     * Passed to MemCache as its size limit when create() runs.
     */
    private int mMemMaxSize = 10;

    public CacheBuilder<K, V> setCacheName(String cacheName) {
        mCacheName = cacheName;
        return this;
    }

    public CacheBuilder<K, V> setDiskPath(String diskPath) {
        mDiskPath = diskPath;
        return this;
    }

    public CacheBuilder<K, V> setDiskExpiredPreiod(long millis) {
        mDiskExpiredPeriod = millis;
        return this;
    }

    public CacheBuilder<K, V> setMemMaxSize(int memMaxSize) {
        mMemMaxSize = memMaxSize;
        return this;
    }

    public CacheBuilder<K, V> setType(CacheType type) {
        return this;
    }

    public ICache<K, V> create() {
        MemCache<K, V> mem = new MemCache<K, V>(mMemMaxSize, mCacheName);
        FileCache<K, V> disk = new FileCache<K, V>(mDiskPath, mCacheName);
        disk.setExpireTime(mDiskExpiredPeriod);
        return new L2Cache<K, V>(mem, disk);
    }

    private static class L2Cache<K, V> implements ICache<K, V> {
        /**
         * The strategy gets this list as it is, so index 0 holds the first constructor argument
         * and index 1 the second: the memory level and the disk level, as create() passes them.
         */
        private final List<ICache<K, V>> mCaches = new ArrayList<ICache<K, V>>();
        private final ICacheStrategy<K, V> mStrategy = new DefaultL2CacheStrategy<K, V>();

        L2Cache(ICache<K, V> first, ICache<K, V> second) {
            mCaches.add(first);
            mCaches.add(second);
        }

        @Override
        public V put(K key, V value) {
            return mStrategy.doPut(mCaches, key, value);
        }

        @Override
        public V get(K key) {
            return mStrategy.doGet(mCaches, key);
        }

        @Override
        public V remove(K key) {
            return mStrategy.doRemove(mCaches, key);
        }

        @Override
        public void clear() {
            mStrategy.doClear(mCaches);
        }
    }
}
