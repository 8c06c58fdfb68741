/*
 * Holds a task reward response and plays a short acknowledgement tone when a reward is granted.
 * One static ToneGenerator is shared by every instance and by UserInfor, which calls playSound. It
 * is created lazily on first use.
 */
package com.app.wantoutiao.bean.infor;

import android.media.AudioManager;
import android.media.ToneGenerator;

import com.app.utils.util.ToastUtil;
import com.app.wantoutiao.config.AppConfig;

import java.io.Serializable;

/**
 * 完成任务后服务器返回的奖励；cash、gold 为用户最新的零钱和金币
 */
public class GetTaskBean implements Serializable {

    private static ToneGenerator toneGenerator;

    private String isGetTask;
    private String rewardGold;
    private String cash;
    private String gold;

    /**
     * 准备领取金币时的提示音
     */
    public static void initSound() {
        if (toneGenerator == null) {
            try {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
            } catch (RuntimeException e) {
                // A creation failure is swallowed and leaves the field null, so the next initSound
                // call tries again and playSound stays silent until then.
                toneGenerator = null;
            }
        }
    }

    /**
     * 播放领取金币的提示音，声音开关关闭时不播放
     */
    public static void playSound() {
        if (!AppConfig.soundEnabled) {
            return;
        }
        initSound();
        if (toneGenerator != null) {
            // Plays for 150 ms on the music stream, at the volume of 80 set when the generator was
            // constructed.
            toneGenerator.startTone(ToneGenerator.TONE_PROP_ACK, 150);
        }
    }

    public boolean getIsGetTask() {
        return "1".equals(isGetTask);
    }

    /**
     * 领到奖励时提示“任务名 +金币”并播放提示音
     *
     * @param taskName 任务名称
     * @return 是否领到了奖励
     */
    public boolean getIsGetTask(String taskName) {
        if (!getIsGetTask()) {
            return false;
        }
        ToastUtil.show(taskName + " +" + rewardGold + "金币");
        playSound();
        return true;
    }

    public String getCash() {
        return cash;
    }

    public String getGold() {
        return gold;
    }
}
