package com.app.wantoutiao.bean.news;

import java.io.Serializable;

/**
 * 新闻列表头部的栏目
 */
public class VideoChannel implements Serializable {

}
