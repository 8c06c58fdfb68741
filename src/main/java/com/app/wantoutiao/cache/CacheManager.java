/*
 * Persists Serializable objects with Java serialization in an object_cache folder under the app's
 * internal files directory, one file per key. A single lazily created instance guards put, get and
 * remove with its own lock, so calls from several threads run one at a time. Failures are logged
 * and returned as false or null instead of being thrown.
 */
package com.app.wantoutiao.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 把对象序列化保存到应用私有目录的文件里，一个键一个文件
 */
public class CacheManager {

    private static final String CACHE_DIR = "object_cache";
    private static CacheManager instance;

    private CacheManager() {
    }

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    private File getFile(String key, Context context) {
        // Every operation calls this, so even get or remove creates the folder. The key is used
        // directly as the file name.
        File dir = new File(context.getFilesDir(), CACHE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, key);
    }

    /**
     * 保存对象，成功返回 true
     */
    public synchronized boolean put(String key, Serializable value, Context context) {
        ObjectOutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so put replaces the key's previous
            // value.
            out = new ObjectOutputStream(new FileOutputStream(getFile(key, context)));
            out.writeObject(value);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取对象，没有或读取失败时返回 null
     */
    public synchronized Object get(String key, Context context) {
        File file = getFile(key, context);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // The caller must cast the result. A file written by an earlier form of the class can
            // fail with an IOException subclass or ClassNotFoundException, and either gives null.
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除对象，不存在或删除成功返回 true
     */
    public synchronized boolean remove(String key, Context context) {
        File file = getFile(key, context);
        // A missing file counts as removed; otherwise the result is whether delete succeeded.
        return !file.exists() || file.delete();
    }
}
