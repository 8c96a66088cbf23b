package com.up91.common.android.cache;

import java.util.List;

/**
 *
 * 实现多级缓存必备
 * @param <K>
 * @param <V>
 */
public interface ICacheStrategy<K, V> {
    /**
     * 获取对象，注意处理所有缓存级别
     *
     * @param caches
     * @param key
     * @return
     */
    V doGet(List<ICache<K, V>> caches, K key);

    /**
     * 存放对象
     *
     * @param caches
     * @param key
     * @param value
     * @return
     */
    V doPut(List<ICache<K, V>> caches, K key, V value);

    /**
     * 删除对象
     *
     * @param caches
     * @param key
     * @return
     */
    V doRemove(List<ICache<K, V>> caches, K key);

    /**
     * 清空所有
     *
     * @param caches
     */
    void doClear(List<ICache<K, V>> caches);
}
