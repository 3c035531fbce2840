/*
 * Shows a paged list of strategy entries fetched over HTTP, with pull-to-refresh, load-more, a
 * tap-to-retry error panel and a title-bar button that opens settings. The first request starts in
 * onCreate. Every result lands in the shared strategyList that the adapter displays. pageIndex is
 * the page being requested: refresh and retry reset it to 1, load-more raises it, and a failed
 * later page lowers it back. Results for page 1 replace the list, and later pages append to it.
 */
package com.briratec.glx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.briratec.glx.BaseFragment;
import com.briratec.glx.R;
import com.briratec.glx.activity.SettingActivity;
import com.briratec.glx.adapter.StrategyAdapter;
import com.briratec.glx.model.StrategyModel;
import com.briratec.glx.util.HttpRequestUtil;
import com.briratec.glx.util.IApiCallBack;
import com.briratec.glx.view.TitleBar;
import com.briratec.glx.view.XListView;
import com.briratec.glx.view.XListViewFooter;

import java.util.ArrayList;
import java.util.List;

/**
 * 策略页面
 */
public class StrategyFragment extends BaseFragment implements XListView.IXListViewListener,
        View.OnClickListener {

    /**
     * Kept across view recreations, so the inflated layout is reused instead of being inflated
     * again.
     */
    private View mRootView;

    private TitleBar mTitleBar;// 标题栏
    private TextView mTextViewTitle;// 标题
    private Button mButtonSetting;// 设置

    private XListView xListView;
    private LinearLayout mLinearLayoutLoading;// 加载中..
    private RelativeLayout mRelativeLayoutError;// 加载与加载数据出错
    private TextView mTextViewRefresh;// 加载与加载数据出错后点击重新加载

    /**
     * Backing list handed to the adapter in onCreate; it is cleared and filled in place and never
     * replaced, so the adapter always sees the current data.
     */
    private List<StrategyModel> strategyList;
    private StrategyAdapter mStrategyAdapter;

    /**
     * Category name sent with every request, read from a string resource in onCreate.
     */
    private String type;

    /**
     * Ten items per page; pages are counted from 1.
     */
    private int pageSize = 10;
    private int pageIndex = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        strategyList = new ArrayList<>();
        mStrategyAdapter = new StrategyAdapter(getActivity(), strategyList);
        type = getString(R.string.strategy);
        // Starts loading page 1 at creation time, so data can arrive while the view is being
        // built.
        request();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
    @Nullable Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_strategy, null);
        }
        // A reused root may still be attached to the parent of an earlier view, and Android
        // rejects adding a view that already has a parent, so it is detached first.
        ViewGroup p = (ViewGroup) mRootView.getParent();
        if (p != null) {
            p.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mTitleBar = (TitleBar) mRootView.findViewById(R.id.view_strategy_title);
        mTextViewTitle = (TextView) mTitleBar.findViewById(R.id.tv_title_bar_center);
        mButtonSetting = (Button) mTitleBar.findViewById(R.id.btn_title_bar_right);

        xListView = (XListView) mRootView.findViewById(R.id.xlv_strategy_list);
        mLinearLayoutLoading = (LinearLayout) mRootView.findViewById(R.id.ll_loading);
        mRelativeLayoutError = (RelativeLayout) mRootView.findViewById(R.id.rl_error);
        mTextViewRefresh = (TextView) mRootView.findViewById(R.id.tv_error_refresh);
        mTextViewRefresh.setOnClickListener(this);

        mButtonSetting.setOnClickListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(this);
        xListView.setAdapter(mStrategyAdapter);
    }

    private void request() {
        HttpRequestUtil.getStrategyList(type, pageIndex, pageSize, new IApiCallBack() {
            @Override
            public void onSuccess(Object response, Object... params) {
                // Whichever gesture started the request, both the refresh and the load-more
                // indicators are stopped here.
                mLinearLayoutLoading.setVisibility(View.GONE);
                mRelativeLayoutError.setVisibility(View.GONE);
                xListView.getFooterView().setState(XListViewFooter.STATE_NORMAL);
                xListView.stopRefresh();
                xListView.stopLoadMore();
                // A null response leaves the current list unchanged.
                if (response != null) {
                    List<StrategyModel> temp = (List<StrategyModel>) response;
                    // Example: after pages 1 and 2 the list holds 20 items; a pull refresh asks
                    // for page 1, clears those 20 and shows the new first 10.
                    if (pageIndex == 1) {
                        strategyList.clear();
                    }
                    strategyList.addAll(temp);
                    mStrategyAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Object errorResponse, Object... params) {
                mLinearLayoutLoading.setVisibility(View.GONE);
                // Shows the error panel, whose refresh text lets the user retry.
                mRelativeLayoutError.setVisibility(View.VISIBLE);
                xListView.getFooterView().setState(XListViewFooter.STATE_NORMAL);
                xListView.stopRefresh();
                // A failed later page is asked for again by the next load-more.
                xListView.stopLoadMore();
                // Example: load-more raised pageIndex to 3 and the call failed, so it drops back
                // to 2 and the next load-more asks for 3 again; a failed page 1 stays at 1.
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Pull-down restarts from page 1, and the success handler then replaces the list.
        pageIndex = 1;
        request();
    }

    @Override
    public void onLoadMore() {
        // Moves to the next page before requesting it; onFailure undoes this step if the request
        // fails.
        pageIndex++;
        request();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_error_refresh:
                // Retry empties the list at once and shows the loading panel, which the next
                // success or failure hides again.
                pageIndex = 1;
                strategyList.clear();
                mStrategyAdapter.notifyDataSetChanged();
                mLinearLayoutLoading.setVisibility(View.VISIBLE);
                request();
                break;
            case R.id.btn_title_bar_right:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports that the page is visible to the Baidu statistics service; onPause closes the
        // same span.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
