/*
 * Read-only message with title, time and content. The time stays a string, so ordering and
 * formatting are up to callers.
 */
package com.app.wantoutiao.bean.message;

import java.io.Serializable;

/**
 * 系统消息
 */
public class SystemMsgBean implements Serializable {

    private String title;
    private String time;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }
}
