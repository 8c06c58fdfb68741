/*
 * Read-only pairing of a bonus notice string with a list of native ads; either may be null when
 * the data omits it.
 */
package com.app.wantoutiao.bean.infor;

import com.app.wantoutiao.bean.ad.NativeAd;

import java.io.Serializable;
import java.util.List;

public class BonusInfo implements Serializable {

    private String bonusNotice;
    private List<NativeAd> adList;

    public String getBonusNotice() {
        return bonusNotice;
    }

    public List<NativeAd> getAdList() {
        return adList;
    }
}
