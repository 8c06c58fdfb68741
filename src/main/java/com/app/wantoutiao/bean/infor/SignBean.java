/*
 * Read-only sign-in reward step: a condition, the gold reward and a reward status, all raw strings
 * that are not interpreted here.
 */
package com.app.wantoutiao.bean.infor;

import java.io.Serializable;

public class SignBean implements Serializable {

    private String condition;
    private String rewardGold;
    private String rewardStatus;

    public String getCondition() {
        return condition;
    }

    public String getRewardGold() {
        return rewardGold;
    }

    public String getRewardStatus() {
        return rewardStatus;
    }
}
