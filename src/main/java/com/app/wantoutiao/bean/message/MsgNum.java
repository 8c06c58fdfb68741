/*
 * Holds two unread message counts as raw strings; no numeric parsing happens here.
 */
package com.app.wantoutiao.bean.message;

import java.io.Serializable;

public class MsgNum implements Serializable {

    private String sysMsgNum;
    private String boardMsg;

    public String getSysMsgNum() {
        return sysMsgNum;
    }

    public String getBoardMsg() {
        return boardMsg;
    }
}
