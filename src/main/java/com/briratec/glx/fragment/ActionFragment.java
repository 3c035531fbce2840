/*
 * Shows a paged list of strategy entries of the "action" category, along with banner entries that
 * share the same adapter. Data comes from two HttpRequestUtil calls made together in request().
 * onCreate builds the lists and adapter and fires the first load once per fragment instance.
 * onCreateView reuses a single cached root view, and onViewCreated binds the widgets and attaches
 * the adapter. pageIndex is the shared paging state: onRefresh and the error retry reset it to 1,
 * onLoadMore advances it, and a failed list request rolls it back.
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
import com.briratec.glx.adapter.ActionAdapter;
import com.briratec.glx.model.GameModel;
import com.briratec.glx.model.StrategyModel;
import com.briratec.glx.util.HttpRequestUtil;
import com.briratec.glx.util.IApiCallBack;
import com.briratec.glx.view.TitleBar;
import com.briratec.glx.view.XListView;
import com.briratec.glx.view.XListViewFooter;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动攻略Fragment
 *
 */
public class ActionFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener {

    /** 根视图 **/
    private View mRootView;

    /** 头Title **/
    private TitleBar mTitleBar;

    /** 标题 **/
    private TextView mTextViewTitle;

    /** 设置按钮 **/
    private Button mButtonSetting;

    /** 攻略列表 **/
    private XListView xListView;

    /**
     * The adapter holds the two list instances directly, so data is updated by mutating those
     * lists and calling notifyDataSetChanged; replacing a list object would leave the adapter
     * showing the old one.
     */
    private ActionAdapter mActionAdapter;

    /** 攻略列表 **/
    private List<StrategyModel> strategyList;
    /**
     * Banner entries shown by the same adapter; each successful banner request replaces the whole
     * list.
     */
    private List<GameModel> strategyADList;

    /** 没有网络 **/
    private RelativeLayout mRelativeLayoutError;

    /** 刷新下拉列表 **/
    private TextView mTextViewRefresh;

    /** 加载菊花 **/
    private LinearLayout mLinearLayoutLoading;

    /**
     * Category sent with every list request; it is read from the action string resource in
     * onCreate.
     */
    private String type;

    /**
     * Number of items asked for per page.
     */
    private int pageSize = 10;
    /**
     * One-based number of the last requested page; the value 1 tells the success callback to
     * replace the list rather than append to it.
     */
    private int pageIndex = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lists must exist before the adapter is built, because the adapter keeps these exact
        // instances.
        strategyList = new ArrayList<StrategyModel>();
        strategyADList = new ArrayList<GameModel>();
        mActionAdapter = new ActionAdapter(getActivity(), strategyList, strategyADList);

        // getString needs the fragment to be attached, which is already the case by onCreate.
        type = getString(R.string.action);

        // Loading here rather than in onCreateView means the data is fetched once per instance,
        // not every time the view is recreated.
        request();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is inflated only once, so the same views and adapter contents come back when
        // the view is recreated.
        if(mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_action, null);
        }

        // The cached root may still be attached to its previous parent. A View can have only one
        // parent, so returning it without detaching it would make the framework's addView throw an
        // IllegalStateException.
        ViewGroup parent = (ViewGroup)mRootView.getParent();
        if(parent != null) {
            parent.removeView(mRootView);
        }

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Views are looked up through mRootView, which is the same object as the view parameter
        // because onCreateView returned it.
        mTitleBar = (TitleBar) mRootView.findViewById(R.id.view_action_title);
        //获取显示标题的元素
        mTextViewTitle = (TextView) mTitleBar.findViewById(R.id.tv_title_bar_center);
        //获取右侧的设置按钮
        mButtonSetting = (Button) mTitleBar.findViewById(R.id.btn_title_bar_right);

        //攻略列表
        xListView = (XListView) mRootView.findViewById(R.id.xlv_action_list);
        //加载菊花
        mLinearLayoutLoading = (LinearLayout)mRootView.findViewById(R.id.ll_loading);
        //网络错误提示
        mRelativeLayoutError = (RelativeLayout)mRootView.findViewById(R.id.rl_error);
        //刷新下拉列表
        mTextViewRefresh = (TextView)mRootView.findViewById(R.id.tv_error_refresh);

        mTextViewRefresh.setOnClickListener(this);
        mButtonSetting.setOnClickListener(this);

        // Both gestures are enabled; the listener routes a pull-down to onRefresh and reaching the
        // bottom to onLoadMore.
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(this);
        xListView.setAdapter(mActionAdapter);
    }

    /**
     * 请求数据
     */
    private void request() {
        //获取攻略的活动广告图
        HttpRequestUtil.getStrategyADList(new IApiCallBack() {
            @Override
            public void onSuccess(Object response, Object... param) {
                // A null response keeps the previously shown banners.
                if(response != null) {
                    // Unchecked cast: HttpRequestUtil has to deliver a List of GameModel here.
                    List<GameModel> temp = (List<GameModel>) response;

                    //重置攻略活动广告列表
                    strategyADList.clear();
                    strategyADList.addAll(temp);
                    //刷新适配器
                    mActionAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Object errorResponse, Object... param) {

            }
        });

        //获取攻略列表
        HttpRequestUtil.getStrategyList(type, pageIndex, pageSize, new IApiCallBack() {
            @Override
            public void onSuccess(Object response, Object... param) {
                //加载菊花不显示
                mLinearLayoutLoading.setVisibility(View.GONE);
                //网络错误提示不显示
                mRelativeLayoutError.setVisibility(View.GONE);
                //底部提示重置
                xListView.getFooterView().setState(XListViewFooter.STATE_NORMAL);

                //停止刷新
                xListView.stopRefresh();
                //停止加载更多
                xListView.stopLoadMore();

                // On a null response the spinners and footer are still reset above, but the list
                // stays as it was.
                if(response != null){
                    List<StrategyModel> temp = (List<StrategyModel>) response;

                    // Page 1 replaces the list. For example, after loading three pages (30 items),
                    // a refresh clears all 30 and then adds the 10 new ones.
                    if(pageIndex == 1){
                        strategyList.clear();
                    }

                    strategyList.addAll(temp);
                    mActionAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Object errorResponse, Object... param) {
                //加载菊花不显示
                mLinearLayoutLoading.setVisibility(View.GONE);
                //网络错误提示显示
                mRelativeLayoutError.setVisibility(View.VISIBLE);
                //底部提示重置
                xListView.getFooterView().setState(XListViewFooter.STATE_NORMAL);

                //停止刷新
                xListView.stopRefresh();
                //停止加载更多
                xListView.stopLoadMore();
                //失败的页下次加载更多时再请求
                if(pageIndex > 1){
                    // Undo the increment made in onLoadMore so that the next load-more asks for
                    // the same page again. For example, if 2→3 fails, the index goes back to 2 and
                    // the next attempt requests 3 again. Page 1 never drops to 0.
                    pageIndex --;
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes the success callback replace the list instead of appending to
        // it.
        pageIndex = 1;
        request();
    }

    @Override
    public void onLoadMore() {
        // The index is advanced before the request, and the failure callback reverts it.
        pageIndex ++;
        request();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The retry from the error view empties the list at once and shows the loading
            // spinner; the spinner stays until either callback hides it.
            case R.id.tv_error_refresh:
                pageIndex = 1;
                strategyList.clear();
                mActionAdapter.notifyDataSetChanged();
                //设置加载菊花
                mLinearLayoutLoading.setVisibility(View.VISIBLE);
                request();
                break;
            // Opens the settings screen from the title bar's right button.
            case R.id.btn_title_bar_right:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Baidu Mobile Stat page tracking; it is paired with the onPause call below.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the page-tracking session that was opened in onResume.
        StatService.onPause(this);
    }
}
