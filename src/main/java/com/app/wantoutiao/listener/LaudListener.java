package com.app.wantoutiao.listener;

import com.app.wantoutiao.bean.speak.ILaud;

/**
 * 点赞回调
 */
public interface LaudListener {

    /**
     * 点赞请求发出前调用
     */
    void onLaudStart(ILaud entity);

    /**
     * 服务器确认点赞后调用，此时 entity 的点赞数已加一
     */
    void onLaudSuccess(ILaud entity);
}
