/*
 * Shows one web page in a details screen, which each subclass fills in by passing its own layout,
 * WebView and title bar ids. onCreate sets the layout and registers the activity with
 * ActivityManager so it closes with the rest of the app. It then calls initView before initData,
 * because initData loads into the WebView that initView looks up. Resume and pause are reported to
 * StatService.
 */
package com.briratec.glx.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.mobstat.StatService;
import com.briratec.glx.BaseActivity;
import com.briratec.glx.view.TitleBar;

/**
 * A details page: shows the URL given under DETAIL_URL in the WebView of its layout; the title
 * bar's left image closes it.
 */
public class DetailsActivity extends BaseActivity implements View.OnClickListener {

    public static final String DETAIL_URL = "detail_url";

    /**
     * Set once by the subclass constructor and read in onCreate and initView.
     */
    private final int layoutId, webViewId, titleBarId;
    private WebView mWebView;
    private TitleBar mTitleBar;

    /**
     * With no no-argument constructor, only subclasses that pass these ids can be instantiated as
     * activities.
     */
    protected DetailsActivity(int layoutId, int webViewId, int titleBarId) {
        this.layoutId = layoutId;
        this.webViewId = webViewId;
        this.titleBarId = titleBarId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        ActivityManager.getActivityManager().addActivity(this);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        mTitleBar = (TitleBar) findViewById(titleBarId);
        // This listener is set only on the left image, so onClick closes the page.
        mTitleBar.getmImageViewLeft().setOnClickListener(this);
        mWebView = (WebView) findViewById(webViewId);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open inside the page rather than in a browser.
        mWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        // The URL comes from the launching intent's DETAIL_URL extra.
        mWebView.loadUrl(getIntent().getStringExtra(DETAIL_URL));
    }

    @Override
    public void onClick(View v) {
        finish();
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
