/*
 * Activity base that tints the title bar once the parent's onCreate has run, and lets subclasses
 * set the header title through the inherited headBar.
 */
package com.cydaria.xiaoketang.core.activity;

import android.os.Bundle;

import com.cydaria.xiaoketang.core.util.ViewUtils;

public abstract class BaseActivity extends BaseActivityWithoutTitleBar {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewUtils.setTitleBarColor(this);
    }

    protected void setHeadTitle(String title) {
        headBar.setHeadTitle(title);
    }

}
