/*
 * Holds the single url string returned for an uploaded file.
 */
package com.app.wantoutiao.bean.infor;

import java.io.Serializable;

public class UploadFileResult implements Serializable {

    private String url;

    public String getUrl() {
        return url;
    }
}
