/*
 * Shows the card simulator web page in a WebView with JavaScript on, under a title bar whose right
 * button opens the settings screen. The inflated view is built once and reused each time the
 * fragment's view is recreated. Page visibility is reported to StatService on resume and on pause.
 */
package com.briratec.glx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.mobstat.StatService;
import com.briratec.glx.BaseFragment;
import com.briratec.glx.R;
import com.briratec.glx.activity.SettingActivity;
import com.briratec.glx.constant;
import com.briratec.glx.view.TitleBar;

/**
 * 模拟卡: the card simulator page, shown in a WebView.
 */
public class AnalogCardFragment extends BaseFragment implements View.OnClickListener {

    private View mRootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept across view recreation, so the page is not loaded again.
        if (mRootView == null) {
            // Inflated without a parent; the fragment container attaches it after onCreateView
            // returns.
            mRootView = inflater.inflate(R.layout.fragment_analogcard, null);
            TitleBar titleBar = (TitleBar) mRootView.findViewById(R.id.view_analogCard_title);
            titleBar.getmButtonRight().setOnClickListener(this);
            WebView webView = (WebView) mRootView.findViewById(R.id.wv_analogCard);
            webView.getSettings().setJavaScriptEnabled(true);
            // A plain WebViewClient keeps links opening inside this WebView instead of handing
            // them to a browser.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(constant.ANALOGCARDURL);
        }
        // A reused view may still be attached to its old container, and adding a view that already
        // has a parent throws, so it is detached first.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(getActivity(), SettingActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
