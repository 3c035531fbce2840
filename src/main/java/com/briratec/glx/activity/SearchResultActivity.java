/*
 * Shows paged search results for the search extra, either as articles or as illustrated entries,
 * depending on the type extra. initData uses the type to pick one list, one adapter and one
 * request method, where 3 means illustrated and any other value means articles, and then loads
 * page 1. After that, the XListView footer calls onLoadMore, which advances pageIndex and repeats
 * the same request. On success a page is appended to the list, or on page 1 replaces it; on
 * failure the error view is shown and pageIndex steps back. The error view's refresh text restarts
 * the search from page 1.
 */
package com.briratec.glx.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.briratec.glx.BaseActivity;
import com.briratec.glx.R;
import com.briratec.glx.adapter.SearchAdapter;
import com.briratec.glx.adapter.SearchIllustratedAdapter;
import com.briratec.glx.model.IllustratedModel;
import com.briratec.glx.model.StrategyModel;
import com.briratec.glx.util.HttpRequestUtil;
import com.briratec.glx.util.IApiCallBack;
import com.briratec.glx.view.TitleBar;
import com.briratec.glx.view.XListView;
import com.briratec.glx.view.XListViewFooter;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends BaseActivity implements
        XListView.IXListViewListener, View.OnClickListener {

    private TitleBar mTitleBar;
    private ImageView mImageViewBack;
    private LinearLayout mLinearLayoutLoading;
    private RelativeLayout mRelativeLayoutError;
    private TextView mTextViewTitle, mTextViewType, mTextViewRefresh;
    private SearchAdapter mSearchAdapter;
    private SearchIllustratedAdapter mSearchIllustratedAdapter;
    private List<StrategyModel> searchList;
    private List<IllustratedModel> illustratedList;
    private XListView xListView;
    /**
     * pageSize is fixed at 10. pageIndex counts from 1 and is shared by both request methods:
     * onLoadMore raises it before a request, and a failed request lowers it again.
     */
    private int pageSize = 10, pageIndex = 1;
    public String key;
    /**
     * type is read once in initData, and every later branch uses it to choose the list, the
     * adapter and the request method.
     */
    public int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ActivityManager.getActivityManager().addActivity(this);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        mTitleBar = (TitleBar) findViewById(R.id.view_search_title);
        mImageViewBack = (ImageView) mTitleBar
                .findViewById(R.id.iv_title_bar_left);
        mTextViewTitle = (TextView) mTitleBar
                .findViewById(R.id.tv_title_bar_center);
        mLinearLayoutLoading = (LinearLayout) findViewById(R.id.ll_loading);
        mRelativeLayoutError = (RelativeLayout) findViewById(R.id.rl_error);
        mTextViewRefresh = (TextView) findViewById(R.id.tv_error_refresh);
        mTextViewType = (TextView) findViewById(R.id.tv_search_type);
        xListView = (XListView) findViewById(R.id.xlv_search_list);
        mImageViewBack.setOnClickListener(this);
        mTextViewRefresh.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        key = getIntent().getStringExtra("search");
        // A missing type extra defaults to 0, which gives the article search.
        type = getIntent().getIntExtra("type", 0);
        // Both lists and both adapters are created whatever the type, although only the pair
        // chosen below is attached and filled.
        searchList = new ArrayList<StrategyModel>();
        mSearchAdapter = new SearchAdapter(this, searchList);
        illustratedList = new ArrayList<IllustratedModel>();
        mSearchIllustratedAdapter = new SearchIllustratedAdapter(this, illustratedList);
        // 初始化控制XListView的一些显示属性
        // 是否需要显示自动加载更多的“脚布局”
        xListView.setPullLoadEnable(true);
        // 是否需要显示在下拉时自动刷新的“头布局”
        xListView.setPullRefreshEnable(false);
        // This activity receives onRefresh and onLoadMore. With pull refresh disabled, only
        // onLoadMore is expected to do work.
        xListView.setXListViewListener(this);
        if (type == 3) {
            mTextViewType.setText("图鉴数据");
            // The adapter must match the request: requestIllustrated() fills illustratedList, and
            // request() fills searchList.
            xListView.setAdapter(mSearchIllustratedAdapter);
            requestIllustrated();
        } else {
            mTextViewType.setText("文章数据");
            xListView.setAdapter(mSearchAdapter);
            request();
        }
    }

    /**
     * Fetches page pageIndex of article results for key. The callback resets the loading, error,
     * header and footer states before it merges the page into searchList.
     */
    private void request() {
        HttpRequestUtil.getSearchList(key, pageSize, pageIndex,
                new IApiCallBack() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Object response, Object... params) {
                        // 需要隐藏“加载视图”
                        mLinearLayoutLoading.setVisibility(View.GONE);
                        // 需要隐藏“错误重试视图”
                        mRelativeLayoutError.setVisibility(View.GONE);
                        // 需要隐藏底部视图内容
                        xListView.getFooterView().setState(XListViewFooter.STATE_NORMAL);
                        // 需要隐藏头部视图内容
                        xListView.stopRefresh();
                        xListView.stopLoadMore();
                        // On a later page, a null response leaves the rows already loaded in
                        // place. On page 1, the block below empties the list instead and puts a
                        // no-results hint in the footer.
                        if (response != null) {
                            List<StrategyModel> temp = (List<StrategyModel>) response;
                            // Page 1 replaces the list, for example after the retry in onClick.
                            // Later pages are appended, so a full page 2 brings the list from 10
                            // rows to 20.
                            if (pageIndex == 1) {
                                searchList.clear();
                            }
                            searchList.addAll(temp);
                            mSearchAdapter.notifyDataSetChanged();
                        }
                        // Applies only when the very first page returns nothing. The hint goes
                        // into the footer because the list itself has no rows to show.
                        if (response == null && pageIndex == 1) {
                            searchList.clear();
                            mSearchAdapter.notifyDataSetChanged();
                            xListView.getFooterView().setmHintView("抱歉,暂无搜索结果");
                        }
                    }

                    @Override
                    public void onFailure(Object errorResponse, Object... params) {
                        // 需要隐藏“加载视图”
                        mLinearLayoutLoading.setVisibility(View.GONE);
                        // 需要显示出“错误重试视图”
                        mRelativeLayoutError.setVisibility(View.VISIBLE);
                        // 需要隐藏底部视图内容
                        xListView.getFooterView().setState(XListViewFooter.STATE_NORMAL);
                        // 需要隐藏头部视图内容
                        xListView.stopRefresh();
                        // 失败的页下次加载更多时再请求
                        xListView.stopLoadMore();
                        // Example: if page 3 fails, pageIndex drops from 3 to 2, and the next
                        // onLoadMore raises it to 3 again. A failure on page 1 is not decremented,
                        // so pageIndex never goes below 1.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                    }
                });
    }

    /**
     * Same flow as request(), but it calls the illustrated search and fills illustratedList
     * through mSearchIllustratedAdapter.
     */
    private void requestIllustrated() {
        HttpRequestUtil.getSearchIllustratedList(key, pageSize, pageIndex,
                new IApiCallBack() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Object response, Object... params) {
                        // 需要隐藏“加载视图”
                        mLinearLayoutLoading.setVisibility(View.GONE);
                        // 需要隐藏“错误重试视图”
                        mRelativeLayoutError.setVisibility(View.GONE);
                        // 需要隐藏底部视图内容
                        xListView.getFooterView().setState(XListViewFooter.STATE_NORMAL);
                        // 需要隐藏头部视图内容
                        xListView.stopRefresh();
                        xListView.stopLoadMore();
                        if (response != null) {
                            List<IllustratedModel> temp = (List<IllustratedModel>) response;
                            if (pageIndex == 1) {
                                illustratedList.clear();
                            }
                            illustratedList.addAll(temp);
                            mSearchIllustratedAdapter.notifyDataSetChanged();
                        }
                        if (response == null && pageIndex == 1) {
                            illustratedList.clear();
                            mSearchIllustratedAdapter.notifyDataSetChanged();
                            xListView.getFooterView().setmHintView("抱歉,暂无搜索结果");
                        }
                    }

                    @Override
                    public void onFailure(Object errorResponse, Object... params) {
                        // 需要隐藏“加载视图”
                        mLinearLayoutLoading.setVisibility(View.GONE);
                        // 需要显示出“错误重试视图”
                        mRelativeLayoutError.setVisibility(View.VISIBLE);
                        // 需要隐藏底部视图内容
                        xListView.getFooterView().setState(XListViewFooter.STATE_NORMAL);
                        // 需要隐藏头部视图内容
                        xListView.stopRefresh();
                        // 失败的页下次加载更多时再请求
                        xListView.stopLoadMore();
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_bar_left:
                finish();
                break;
            case R.id.tv_error_refresh:
                // Retry always restarts at page 1. It empties the list that matches type, shows
                // the loading view again, and sends the matching request. The error view stays
                // visible until that request's callback hides it or shows it again.
                pageIndex = 1;
                if (type == 3) {
                    illustratedList.clear();
                    mSearchIllustratedAdapter.notifyDataSetChanged();
                } else {
                    searchList.clear();
                    mSearchAdapter.notifyDataSetChanged();
                }
                mLinearLayoutLoading.setVisibility(View.VISIBLE);
                if (type == 3) {
                    requestIllustrated();
                } else {
                    request();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // 下拉刷新已关闭，无需处理
    }

    @Override
    public void onLoadMore() {
        // The page number is raised before the request is sent, so the callback's page 1 checks
        // see the new value. onFailure undoes the increment if the request fails.
        pageIndex++;
        if (type == 3) {
            requestIllustrated();
        } else {
            request();
        }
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
