package com.app.wantoutiao.data;

import android.content.Context;

import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.bean.infor.UserInfor;
import com.app.wantoutiao.bean.infor.UserTask;
import com.app.wantoutiao.cache.CacheManager;

/**
 * 本地保存的用户资料和任务数据
 */
public class DataCenter {

    private static final String KEY_USER_INFOR = "user_infor";
    private static final String KEY_USER_TASK = "user_task";
    private static DataCenter instance;

    private DataCenter() {
    }

    public static synchronized DataCenter getInstance() {
        if (instance == null) {
            instance = new DataCenter();
        }
        return instance;
    }

    /**
     * 读取保存的用户，并带上最近保存的任务数据；没有时返回 null
     */
    public UserInfor loadUserInfor(Context context) {
        Object infor = CacheManager.getInstance().get(KEY_USER_INFOR, context);
        if (!(infor instanceof UserInfor)) {
            return null;
        }
        UserInfor userInfor = (UserInfor) infor;
        Object task = CacheManager.getInstance().get(KEY_USER_TASK, context);
        if (task instanceof UserTask) {
            userInfor.setTask((UserTask) task);
        }
        return userInfor;
    }

    /**
     * 保存用户
     *
     * @param removeOld 为 true 时先删掉原来保存的再写
     * @return 是否保存成功
     */
    public boolean saveUserInfor(Context context, UserInfor infor, boolean removeOld) {
        if (removeOld) {
            CacheManager.getInstance().remove(KEY_USER_INFOR, context);
        }
        return CacheManager.getInstance().put(KEY_USER_INFOR, infor, context);
    }

    /**
     * 保存任务数据
     *
     * @param removeOld 为 true 时先删掉原来保存的再写
     * @return 是否保存成功
     */
    public boolean saveUserTask(UserTask task, boolean removeOld) {
        Context context = AppApplication.getInstance();
        if (removeOld) {
            CacheManager.getInstance().remove(KEY_USER_TASK, context);
        }
        return CacheManager.getInstance().put(KEY_USER_TASK, task, context);
    }
}
