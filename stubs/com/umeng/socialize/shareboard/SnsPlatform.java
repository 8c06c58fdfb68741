package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the UMeng share SDK (com.umeng.socialize, not served by any registry): a platform
 * as shown on the share board.
 */
public class SnsPlatform {

    public SHARE_MEDIA mPlatform;
}
