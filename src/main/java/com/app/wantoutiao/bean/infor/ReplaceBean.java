/*
 * Text and colour stay raw strings; no colour format is parsed or checked here.
 */
package com.app.wantoutiao.bean.infor;

import java.io.Serializable;

/**
 * 描述文字中要替换并着色的一段
 */
public class ReplaceBean implements Serializable {

    private String text;
    private String color;

    public String getText() {
        return text;
    }

    public String getColor() {
        return color;
    }
}
