/*
 * Adds a BonusInfo to the inherited reward fields and sound handling.
 */
package com.app.wantoutiao.bean.infor;

/**
 * 签到红包的领取结果
 */
public class SignHongBaoBean extends GetTaskBean {

    private BonusInfo bonusInfo;

    public BonusInfo getBonusInfo() {
        return bonusInfo;
    }
}
