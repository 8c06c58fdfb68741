/*
 * Read-only wrapper around the promoted ad list in a response, filled by deserialization since
 * there is no setter.
 */
package com.app.wantoutiao.bean.ad;

import java.io.Serializable;
import java.util.List;

public class NativedList implements Serializable {

    private List<NativeAd> promoteAdList;

    public List<NativeAd> getPromoteAdList() {
        return promoteAdList;
    }
}
