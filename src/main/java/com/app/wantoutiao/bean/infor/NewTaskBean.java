/*
 * Read-only task page data: a gold balance string, an earn link, the sign-in reward steps and the
 * task groups. Either list may be null.
 */
package com.app.wantoutiao.bean.infor;

import java.io.Serializable;
import java.util.List;

public class NewTaskBean implements Serializable {

    private String gold;
    private String earnUrl;
    private List<SignBean> signList;
    private List<TaskBean> taskList;

    public String getGold() {
        return gold;
    }

    public String getEarnUrl() {
        return earnUrl;
    }

    public List<SignBean> getSignList() {
        return signList;
    }

    public List<TaskBean> getTaskList() {
        return taskList;
    }
}
