/*
 * Four callbacks for the stages of a share: start, failure, success, and a request to redraw the
 * page.
 */
package com.app.wantoutiao.listener;

import java.util.ArrayList;

/**
 * 分享过程回调，参数为分享时携带的数据
 */
public interface ShareListener {

    void handleStart(ArrayList<Object> data);

    void handleFail(ArrayList<Object> data);

    void handleSuccess(ArrayList<Object> data);

    /**
     * 分享面板改变了页面的显示（如字号），页面需要重新绘制
     */
    void changeView(ArrayList<Object> data);
}
