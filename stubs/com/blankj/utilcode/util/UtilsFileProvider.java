package com.blankj.utilcode.util;

import android.support.v4.content.FileProvider;

/**
 * Stand-in for AndroidUtilCode's UtilsFileProvider (see Utils): the library's own FileProvider, which
 * the manifest registers as "{package}.utilcode.provider" and UriUtils.file2Uri shares files through.
 */
public class UtilsFileProvider extends FileProvider {
}
