/*
 * Read-only update info; the fields have only getters, so they are filled by deserialization, not
 * by app code. Per the class note, a status of "2" means a forced update.
 */
package com.app.wantoutiao.bean;

import java.io.Serializable;

/**
 * 版本信息，status 2 强制更新，1 可选更新
 */
public class AppVersion implements Serializable {

    private String varsionNum;
    private String status;
    private String updateLog;
    private String url;
    private String size;

    public String getVarsionNum() {
        return varsionNum;
    }

    public String getStatus() {
        return status;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public String getUrl() {
        return url;
    }

    public String getSize() {
        return size;
    }
}
