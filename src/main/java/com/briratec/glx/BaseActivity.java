package com.briratec.glx;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Base of the plain activities: views are looked up in initView and data is loaded in initData,
 * and a progress dialog can be shown while work runs.
 */
public abstract class BaseActivity extends Activity {

    private ProgressDialog mProgressDialog;

    protected abstract void initView();

    protected abstract void initData();

    public void showProgressDialog(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    public void closeProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
