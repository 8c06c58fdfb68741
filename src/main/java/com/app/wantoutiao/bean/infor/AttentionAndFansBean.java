package com.app.wantoutiao.bean.infor;

import java.io.Serializable;

public class AttentionAndFansBean implements Serializable {

    private String uid;
    private String nickName;
    private String headPic;
    private String signature;
    private String isAuthor;
    private String status;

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
}
