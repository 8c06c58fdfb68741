/*
 * Keeps one lazily created instance; the private constructor leaves getInstance as the only way to
 * get one.
 */
package com.app.wantoutiao.helper;

public class SingletonHolder {
    private static SingletonHolder instance = null;


    private SingletonHolder() {

    }


    public static SingletonHolder getInstance() {
        if (instance == null) {
            instance = new SingletonHolder();
        }
        return instance;
    }

}
