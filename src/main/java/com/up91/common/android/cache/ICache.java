/*
 * Key-value cache operations that ICacheStrategy implementations apply to each cache level.
 */
package com.up91.common.android.cache;

public interface ICache<K, V> {
    V put(K key, V value);
    V get(K key);
    V remove(K key);
    void clear();
}
