/*
 * Task group with a title, reward text and child subtasks. showType is a primitive int that reads
 * 0 when absent. It has a setter, so the display style can be overridden locally.
 */
package com.app.wantoutiao.bean.infor;

import java.io.Serializable;
import java.util.List;

public class TaskBean implements Serializable {

    private String tastType;
    private int showType;
    private String taskTitle;
    private String taskReward;
    private List<ChildTaskBean> childList;

    public String getTastType() {
        return tastType;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getTaskTitle() {
        return taskTitle;
    }

    public String getTaskReward() {
        return taskReward;
    }

    public List<ChildTaskBean> getChildList() {
        return childList;
    }
}
