/*
 * Lets blacklist code read a user id and read or set the block state.
 */
package com.app.wantoutiao.bean.interactive;

/**
 * 可以拉黑的用户
 */
public interface IDefriend {

    String getIUid();

    boolean getIInBlacklist();

    void setIInBlacklist(boolean inBlacklist);
}
