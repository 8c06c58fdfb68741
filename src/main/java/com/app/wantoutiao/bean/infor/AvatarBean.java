/*
 * Public-field avatar option whose transient selected flag is never serialised.
 */
package com.app.wantoutiao.bean.infor;

import java.io.Serializable;

/**
 * 默认头像
 */
public class AvatarBean implements Serializable {


    public String headId;
    public String name;
    public String url;
    /** 本地选中状态 */
    public transient boolean selected;
}
