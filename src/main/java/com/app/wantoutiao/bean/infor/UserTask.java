/*
 * Holds the user's balances and task state as strings and converts flags to booleans on read. Each
 * boolean getter is true only for exactly "1", except getSignIn, which treats any non-empty value
 * other than "0" as signed in. changeRemainReadNum is the one method that changes data from
 * inside, counting the remaining reads down.
 */
package com.app.wantoutiao.bean.infor;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 用户的任务中心数据
 */
public class UserTask implements Serializable {

    private String cash;
    private String gold;
    private String level;
    private String militarPay;
    private String rankName;
    private String prevRankName;
    private String prenticeNum;
    private String isLevelUp;
    private String isEvaluated;
    private String mobileBind;
    private String isBbonus;
    private String signIn;
    private String remainReadNum;

    public String getCash() {
        return cash;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }

    public String getGold() {
        return gold;
    }

    public void setGold(String gold) {
        this.gold = gold;
    }

    public String getLevel() {
        return level;
    }

    public String getMilitarPay() {
        return militarPay;
    }

    public String getRankName() {
        return rankName;
    }

    public String getPrevRankName() {
        return prevRankName;
    }

    public String getPrenticeNum() {
        return prenticeNum;
    }

    public boolean getIsLevelUp() {
        return "1".equals(isLevelUp);
    }

    public void setIsLevelUp(String isLevelUp) {
        this.isLevelUp = isLevelUp;
    }

    public boolean getIsEvaluated() {
        return "1".equals(isEvaluated);
    }

    public boolean getMobileBind() {
        return "1".equals(mobileBind);
    }

    public void setMobileBind(String mobileBind) {
        this.mobileBind = mobileBind;
    }

    public boolean getIsBbonus() {
        return "1".equals(isBbonus);
    }

    public String getRemainReadNum() {
        return remainReadNum;
    }

    /**
     * 今天是否已签到：未签到时为 "0"，签到后为 “已签天数/天数”
     */
    public boolean getSignIn() {
        // Examples: null or "" gives false, "0" gives false, and "3/7" gives true.
        // TextUtils.isEmpty covers both null and empty.
        return !TextUtils.isEmpty(signIn) && !"0".equals(signIn);
    }

    public void setSignIn(String signIn) {
        this.signIn = signIn;
    }

    /**
     * 领到阅读奖励后，剩余可领奖的阅读次数减一
     */
    public void changeRemainReadNum() {
        try {
            int num = Integer.parseInt(remainReadNum);
            // Stops at zero: "1" becomes "0", but "0" or a negative value stays as it is.
            if (num > 0) {
                remainReadNum = String.valueOf(num - 1);
            }
        } catch (NumberFormatException e) {
            // A null or non-numeric value makes Integer.parseInt throw NumberFormatException.
            // remainReadNum is then left unchanged and only a stack trace is printed.
            e.printStackTrace();
        }
    }
}
