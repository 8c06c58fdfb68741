/*
 * Holds the signed-in user's account data, with setters for the editable fields and a nested
 * UserTask for balances and task state. Its getIsGetTask works like the GetTaskBean version but
 * consumes the flag. After the first successful call isGetTask becomes "0", so the reward toast
 * and tone fire at most once per object.
 */
package com.app.wantoutiao.bean.infor;

import com.app.utils.util.ToastUtil;

import java.io.Serializable;

/**
 * 登录用户的资料
 */
public class UserInfor implements Serializable {

    private String uid;
    private String token;
    private String nickName;
    private String headPic;
    private String signature;
    private String mobile;
    private String jiamiphone;
    private String password;
    private String loginType;
    private String alipay;
    private String autonym;
    private String bindAli;
    private String isGetTask;
    private String rewardGold;
    /**
     * May be null until it is set; setTask replaces the whole snapshot rather than merging fields.
     */
    private UserTask task;

    /**
     * 登录时领到每日奖励则提示“任务名 +金币”并播放提示音
     *
     * @param taskName 任务名称
     * @return 是否领到了奖励
     */
    public boolean getIsGetTask(String taskName) {
        // Only exactly "1" counts; null or any other value returns false with no side effects.
        if (!"1".equals(isGetTask)) {
            return false;
        }
        // Reset before the toast is shown, so a second call on the same instance returns false and
        // plays nothing.
        isGetTask = "0";
        ToastUtil.show(taskName + " +" + rewardGold + "金币");
        // Uses GetTaskBean's static tone generator and its sound switch, so turning sound off also
        // silences this tone.
        GetTaskBean.playSound();
        return true;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * 服务器打了码的手机号
     */
    public String getJiamiphone() {
        return jiamiphone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getAlipay() {
        return alipay;
    }

    public void setAlipay(String alipay) {
        this.alipay = alipay;
    }

    public String getAutonym() {
        return autonym;
    }

    public void setAutonym(String autonym) {
        this.autonym = autonym;
    }

    public boolean getBindAli() {
        return "1".equals(bindAli);
    }

    public void setBindAli(String bindAli) {
        this.bindAli = bindAli;
    }

    public UserTask getTask() {
        return task;
    }

    public void setTask(UserTask task) {
        this.task = task;
    }
}
