/*
 * Concrete BaseActivity subclass that adds no behaviour of its own.
 */
package com.app.wantoutiao.base;

import android.os.Bundle;

public class BaseSimpleActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
