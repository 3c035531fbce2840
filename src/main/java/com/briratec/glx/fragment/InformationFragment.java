/*
 * Shows a paged list of articles of one type, taken from a string resource, with pull-to-refresh
 * and load-more. request() sends the type, pageIndex and pageSize. Its callback replaces the list
 * on page 1 or appends later pages, then refreshes the adapter. The first page is requested in
 * onCreate, before the view exists; the refresh, load-more and retry actions later change
 * pageIndex and call request() again.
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
import com.briratec.glx.adapter.InformationAdapter;
import com.briratec.glx.model.StrategyModel;
import com.briratec.glx.util.HttpRequestUtil;
import com.briratec.glx.util.IApiCallBack;
import com.briratec.glx.view.TitleBar;
import com.briratec.glx.view.XListView;
import com.briratec.glx.view.XListViewFooter;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯
 */
public class InformationFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener {

    private View mRootView;
    private TitleBar mTitleBar;
    private TextView mTextViewTitle;
    private Button mButtonSetting;
    private XListView xListView;
    private LinearLayout mLinearLayoutLoading;
    private RelativeLayout mRelativeLayoutError;
    private TextView mTextViewRefresh;

    private List<StrategyModel> strategyList;
    private InformationAdapter mInformationAdapter;

    private int pageSize = 10;
    private int pageIndex = 1;

    /**
     * The article type sent with every request, read once from a string resource.
     */
    private String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        strategyList = new ArrayList<>();
        mInformationAdapter = new InformationAdapter(getActivity(), strategyList);
        type = getString(R.string.information);
        request();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only once. It is detached from any earlier parent before being
        // returned, because a view cannot have two parents.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_information, null);
        }
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mTitleBar = (TitleBar) mRootView.findViewById(R.id.view_information_title);
        mTextViewTitle = (TextView) mTitleBar.findViewById(R.id.tv_title_bar_center);
        mButtonSetting = (Button) mTitleBar.findViewById(R.id.btn_title_bar_right);
        xListView = (XListView) mRootView.findViewById(R.id.xlv_information_list);
        mLinearLayoutLoading = (LinearLayout) mRootView.findViewById(R.id.ll_loading);
        mRelativeLayoutError = (RelativeLayout) mRootView.findViewById(R.id.rl_error);
        mTextViewRefresh = (TextView) mRootView.findViewById(R.id.tv_error_refresh);

        mTextViewRefresh.setOnClickListener(this);
        mButtonSetting.setOnClickListener(this);

        // Both gestures are on: pulling down reloads page 1, and scrolling to the end loads the
        // next page.
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(this);

        xListView.setAdapter(mInformationAdapter);

    }

    private void request() {

        // The type, the page number and the page size are sent in that order, so page n covers
        // items (n-1)*10 to n*10-1 of the result set.
        HttpRequestUtil.getStrategyList(type, pageIndex, pageSize, new IApiCallBack() {
            @Override
            public void onSuccess(Object response, Object... params) {
                mLinearLayoutLoading.setVisibility(View.GONE);
                mRelativeLayoutError.setVisibility(View.GONE);
                xListView.getFooterView().setState(XListViewFooter.STATE_NORMAL);
                // Both refresh and load-more are stopped whichever gesture started the call, since
                // one callback serves both.
                xListView.stopRefresh();
                xListView.stopLoadMore();
                if (response != null) {
                    List<StrategyModel> temp = (List<StrategyModel>) response;
                    // Page 1 replaces the list so that a pull-to-refresh does not add duplicates;
                    // later pages append. A null response leaves the list unchanged.
                    if (pageIndex == 1) {
                        strategyList.clear();
                    }
                    strategyList.addAll(temp);
                    mInformationAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Object errorResponse, Object... params) {
                mLinearLayoutLoading.setVisibility(View.GONE);
                mRelativeLayoutError.setVisibility(View.VISIBLE);
                xListView.getFooterView().setState(XListViewFooter.STATE_NORMAL);
                xListView.stopRefresh();
                // A failed later page is asked for again by the next load-more.
                xListView.stopLoadMore();
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resets to the first page; the callback then clears the old items.
        pageIndex = 1;
        request();
    }

    @Override
    public void onLoadMore() {
        // Asks for the next page. If it fails, onFailure lowers pageIndex again, so the same page
        // is asked for next time.
        pageIndex++;
        request();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_error_refresh:
                // The retry empties the list and shows the loading view, which the callback hides
                // whether the request succeeds or fails.
                pageIndex = 1;
                strategyList.clear();
                mInformationAdapter.notifyDataSetChanged();
                mLinearLayoutLoading.setVisibility(View.VISIBLE);
                request();
                break;
            case R.id.btn_title_bar_right:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this page to the statistics service; it is paired with the onPause call.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
