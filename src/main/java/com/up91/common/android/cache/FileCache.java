/*
 * Keeps each value as a Java-serialized file in the directory path/name, one file per key, named
 * from the key's string form. get treats a missing, expired or unreadable file as absent, and put
 * and remove call get first so they can return the previous value. Every public operation is
 * synchronized on the instance, so calls on one FileCache never overlap, though two instances over
 * one directory share no lock.
 */
package com.up91.common.android.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Disk cache: one Java-serialized file per key under path/name/, with an optional expiry.
 */
public class FileCache<K, V> implements ICache<K, V> {

    private final File mDir;
    private long mExpireTime = Long.MAX_VALUE;

    public FileCache(String path, String name) {
        mDir = new File(path, name);
    }

    public void setExpireTime(long millis) {
        mExpireTime = millis;
    }

    private File fileOf(K key) {
        // The name is the hex hashCode of String.valueOf(key), an underscore, then the key with
        // each character outside letters, digits, underscore, dot and hyphen turned into an
        // underscore, so "a/b" ends in "_a_b"; the hash prefix keeps keys such as "a/b" and "a:b",
        // which sanitize alike, in separate files unless their hashes also match.
        return new File(mDir, Integer.toHexString(String.valueOf(key).hashCode()) + "_"
                + String.valueOf(key).replaceAll("[^A-Za-z0-9_.-]", "_"));
    }

    @Override
    public synchronized V put(K key, V value) {
        V old = get(key);
        File f = fileOf(key);
        try {
            // The constructor creates nothing on disk, so the directory is made here before each
            // write.
            mDir.mkdirs();
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f));
            try {
                out.writeObject((Serializable) value);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // A failed write, including a value that is not Serializable, deletes the file;
            // FileOutputStream has already truncated it, so the old entry is gone as well, while
            // put still returns the old value read earlier.
            f.delete();
        }
        return old;
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized V get(K key) {
        File f = fileOf(key);
        if (!f.isFile()) {
            return null;
        }
        // Age counts from the file's last-modified time, set by the last put: with an expiry of
        // 60000, a file written 61 seconds ago is deleted here and read as missing.
        if (System.currentTimeMillis() - f.lastModified() > mExpireTime) {
            f.delete();
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
            try {
                return (V) in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any read or deserialization failure reads as a miss and leaves the file in place.
            return null;
        }
    }

    @Override
    public synchronized V remove(K key) {
        V old = get(key);
        fileOf(key).delete();
        return old;
    }

    @Override
    public synchronized void clear() {
        File[] files = mDir.listFiles();
        // listFiles gives null when the directory does not exist yet, for example before the first
        // put.
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
