/*
 * Wraps a single follow-status string and returns it unconverted.
 */
package com.app.wantoutiao.bean.infor;

import java.io.Serializable;

public class AttentionStautsBean implements Serializable {

    private String status;

    public String getStatus() {
        return status;
    }
}
