/*
 * Mutable channel record with a setter on every field. selected is a primitive boolean, so it
 * reads false until something sets it and is never null. id, name and typeid stay plain strings.
 */
package com.app.wantoutiao.bean.config;

import java.io.Serializable;

/**
 * 频道，selected 表示在用户的频道里
 */
public class ChannelItem implements Serializable {

    private String id;
    private String name;
    private String typeid;
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTypeid() {
        return typeid;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
