/*
 * Holds one user who liked an item: an id, a display name and an avatar reference, each stored and
 * returned as given, with a setter for every field.
 */
package com.app.wantoutiao.bean.comment;

import java.io.Serializable;

/**
 * 点赞的用户
 */
public class PariseBean implements Serializable {

    private String uid;
    private String nickName;
    private String headPic;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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
}
