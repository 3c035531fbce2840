package com.briratec.glx;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the activities that host support fragments, with the same initView / initData steps as
 * BaseActivity.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    protected abstract void initView();

    protected abstract void initData();
}
