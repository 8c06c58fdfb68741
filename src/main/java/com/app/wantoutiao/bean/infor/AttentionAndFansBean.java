/*
 * Represents one user row in follow, follower or block lists. Generic blacklist code can handle it
 * through IDefriend: getIUid returns the same uid as getUid, and the block state is the local
 * inBlacklist field. status has a setter, so a row's follow state can be changed in place.
 * isAuthor counts as true only for exactly "1".
 */
package com.app.wantoutiao.bean.infor;

import com.app.wantoutiao.bean.interactive.IDefriend;

import java.io.Serializable;

/**
 * 关注、粉丝和黑名单列表中的用户；status：0 未关注，1 已关注，2 互相关注
 */
public class AttentionAndFansBean implements Serializable, IDefriend {

    private String uid;
    private String nickName;
    private String headPic;
    private String signature;
    private String isAuthor;
    private String status;
    private boolean inBlacklist;

    public String getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadPic() {
        return headPic;
    }

    public String getSignature() {
        return signature;
    }

    public boolean getIsAuthor() {
        return "1".equals(isAuthor);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String getIUid() {
        return uid;
    }

    @Override
    public boolean getIInBlacklist() {
        return inBlacklist;
    }

    @Override
    public void setIInBlacklist(boolean inBlacklist) {
        this.inBlacklist = inBlacklist;
    }
}
