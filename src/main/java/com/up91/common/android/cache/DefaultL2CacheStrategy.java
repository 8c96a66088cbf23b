package com.up91.common.android.cache;

import java.util.List;

/**
 * 两级缓存策略
 *
 * @param <K>
 * @param <V>
 */
public class DefaultL2CacheStrategy<K, V> implements ICacheStrategy<K, V> {
    /**
     * Writes go only to the second cache; the key's old value leaves the first cache, which is
     * filled again on later reads. A null value is never stored.
     */
    public V doPut(List<ICache<K, V>> caches, K key, V value) {
        V result = null;
        if(value != null) {
            caches.get(0).remove(key);
            result = caches.get(1).put(key, value);
        }
        return result;
    }

    public V doGet(List<ICache<K, V>> caches, K key) {
        // Looks in the first cache first; a hit in the second cache is copied into the first.
        V result = caches.get(0).get(key);
        if(result == null) {
            result = caches.get(1).get(key);
            if(result != null) {
                caches.get(0).put(key, result);
            }
        }
        return result;
    }

    /**
     * Removes the key from every level and returns the first non-null removed value, in list
     * order.
     */
    public V doRemove(List<ICache<K, V>> caches, K key) {
        V result = null;
        for (ICache<K, V> cache : caches) {
            V temp = cache.remove(key);
            if(result == null) {
                result = temp;
            }
        }
        return result;
    }

    public void doClear(List<ICache<K, V>> caches) {
        for (ICache<K, V> cache : caches) {
            cache.clear();
        }
    }
}
