/*
 * Read-only subtask entry with title, type, jump link, reward time, description and status, all
 * kept as strings. No type or status value is interpreted here, so callers compare the raw text.
 */
package com.app.wantoutiao.bean.infor;

import java.io.Serializable;

public class ChildTaskBean implements Serializable {

    private String childTitle;
    private String childType;
    private String jumpUrl;
    private String rewardTime;
    private String childDes;
    private String childStatus;

    public String getChildTitle() {
        return childTitle;
    }

    public String getChildType() {
        return childType;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getRewardTime() {
        return rewardTime;
    }

    public String getChildDes() {
        return childDes;
    }

    public String getChildStatus() {
        return childStatus;
    }
}
