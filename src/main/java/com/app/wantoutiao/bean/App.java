/*
 * Serializable description of a downloadable app (name, logo, download URL, description, size),
 * optionally carrying a Context for the download.
 */
package com.app.wantoutiao.bean;

import android.content.Context;

import java.io.Serializable;

/**
 * 待下载的应用
 */
public class App implements Serializable {

    private String name;
    private String logo;
    private String app_url;
    private String describe;
    private String size;
    /** 下载时用的 Context，不随对象序列化 */
    private transient Context context;

    public App() {
    }

    public App(Context context) {
        // Only the application context is kept, so holding an App does not keep an Activity alive.
        this.context = context == null ? null : context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
