/*
 * Read-only pairing of a notice string with the list of users who liked an item; either may be
 * null when the data omits it.
 */
package com.app.wantoutiao.bean.comment;

import java.io.Serializable;
import java.util.List;

public class PariseList implements Serializable {

    private String notice;
    private List<PariseBean> praiseList;

    public String getNotice() {
        return notice;
    }

    public List<PariseBean> getPraiseList() {
        return praiseList;
    }
}
