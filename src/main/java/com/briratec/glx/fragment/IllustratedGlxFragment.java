/*
 * Shows a paged catalogue list that can be filtered by nature, cost, job and rarity, and sorted by
 * HP, attack or rarity. The filter and sort dialogs receive the Handler together with the current
 * values. Messages posted to that Handler update the filter and sort fields and reload from page
 * 1. onCreate fetches the first page and the filter options; onCreateView reuses one cached root
 * and calls onRefresh, which clears every filter and sort each time the view is created. pageIndex
 * advances on load-more and is rolled back when a request fails.
 */
package com.briratec.glx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
import com.briratec.glx.adapter.IllustratedGlxAdapter;
import com.briratec.glx.model.IllustratedModel;
import com.briratec.glx.model.ScreenGlxModel;
import com.briratec.glx.util.HttpRequestUtil;
import com.briratec.glx.util.IApiCallBack;
import com.briratec.glx.view.TitleBar;
import com.briratec.glx.view.XListView;
import com.briratec.glx.view.XListViewFooter;

import java.util.ArrayList;
import java.util.List;

/**
 * 图鉴Fragment
 *
 */
public class IllustratedGlxFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener {

    /** 生命**/
    public static int HP = 0;
    /** 攻击**/
    public static int ATK = 1;
    /** 速度 **/
    public static int SPEED = 2;

    /** 性格**/
    public static String NATURE = "nature";
    /** 花费**/
    public static String COST = "cost";
    /** 职业**/
    public static String JOB = "job";
    /** 稀有度 **/
    public static String RARE = "rare";

    /** 性格key **/
    public String nature;
    /** 花费key **/
    public String cost;
    /** 职业key **/
    public String job;
    /** 稀有度 **/
    public String rare;

    /**
     * Number of items asked for per page.
     */
    private int pageSize = 10;
    /**
     * One-based page number; the value 1 makes a successful response replace the list instead of
     * appending to it.
     */
    private int pageIndex = 1;

    /** 排序方式刷选的 点击事件 hp atk … */
    private int hp = 0;
    /**
     * Attack sort value taken from msg.arg1, where 0 means no attack sort. Each sort message
     * zeroes the other two sort fields, so at most one of hp, atk and rare_sort is non-zero.
     */
    private int atk = 0;
    /**
     * Rarity sort value, handled the same way as hp and atk.
     */
    private int rare_sort = 0;

    /** 根视图 **/
    private View mRootView;

    /** 头Title **/
    private TitleBar mTitleBar;

    /** 标题 **/
    private TextView mTextViewTitle;

    /** 设置按钮 **/
    private Button mButtonSetting;

    /** 筛选 **/
    private Button mButtonScreen;

    /** 排序 **/
    private Button mButtonSort;

    /** 图鉴列表 **/
    private XListView xListView;

    /** 图鉴列表适配器 **/
    private IllustratedGlxAdapter mIllustratedGlxAdapter;

    /** 图鉴列表 **/
    private List<IllustratedModel> illustratedList;

    /** 没有网络 **/
    private RelativeLayout mRelativeLayoutError;

    /** 刷新下拉列表 **/
    private TextView mTextViewRefresh;

    /** 加载菊花 **/
    private LinearLayout mLinearLayoutLoading;

    /** 筛选 Model **/
    private ScreenGlxModel screenGlxModel;

    /**
     * A new dialog is created on every click of the filter button.
     */
    private ScreenGlxDialogFragment screenDialog;

    /**
     * A new dialog is created on every click of the sort button.
     */
    private SortDialogFragment sortDialog;

    /**
     * 不同的点击事件传值
     */
    private Handler handler = new Handler() {
        // Receives the dialogs' choices: what 0, 1 and 2 set the HP, attack and rarity sort from
        // arg1, and what 4 sets the filters from the message's Bundle.
        @Override
        public void handleMessage(Message msg) {
            // There is no case 3, and any other what value only reaches super.handleMessage
            // without a reload.
            switch (msg.what) {
                case 0:
                    // The spinner is hidden rather than shown, so the reload happens behind the
                    // current list until a successful response replaces it.
                    mLinearLayoutLoading.setVisibility(View.GONE);
                    // Restarting at page 1 makes the result replace the list. The current filters
                    // are kept and only the sort changes.
                    pageIndex = 1;
                    hp = msg.arg1;
                    atk = 0;
                    rare_sort = 0;
                    request();

                    break;
                case 1:
                    mLinearLayoutLoading.setVisibility(View.GONE);
                    pageIndex = 1;
                    hp = 0;
                    rare_sort = 0;
                    atk = msg.arg1;
                    request();
                    break;
                case 2:
                    mLinearLayoutLoading.setVisibility(View.GONE);
                    pageIndex = 1;
                    atk = 0;
                    hp = 0;
                    rare_sort = msg.arg1;
                    request();
                    break;

                // Filter change: the sort fields are left untouched, so the active sort still
                // applies to the filtered results.
                case 4:
                    mLinearLayoutLoading.setVisibility(View.GONE);
                    pageIndex = 1;
                    // The Bundle keys are the NATURE, COST, JOB and RARE constants, which are
                    // shared with whoever builds the message.
                    nature = msg.getData().getString(NATURE);
                    cost = msg.getData().getString(COST);
                    job = msg.getData().getString(JOB);
                    rare = msg.getData().getString(RARE);

                    // The option "不限定" (unrestricted) becomes an empty string, the same value
                    // onRefresh uses for no filter. The isEmpty check makes this null-safe, so a
                    // missing key stays null.
                    if(!TextUtils.isEmpty(nature) && nature.equals("不限定")) {
                        nature = "";
                    }
                    if(!TextUtils.isEmpty(cost) && cost.equals("不限定")) {
                        cost = "";
                    }
                    if(!TextUtils.isEmpty(job) && job.equals("不限定")) {
                        job = "";
                    }
                    if(!TextUtils.isEmpty(rare) && rare.equals("不限定")) {
                        rare = "";
                    }
                    request();
                    break;
            }
            // The base Handler is still called after every message, whether it was handled or not.
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An empty model is the default, so the filter dialog gets a non-null model even before
        // requestFilter answers or if it fails.
        screenGlxModel = new ScreenGlxModel();
        // The adapter keeps this exact list, so it is updated only by mutating it in place.
        illustratedList = new ArrayList<IllustratedModel>();
        mIllustratedGlxAdapter = new IllustratedGlxAdapter(getActivity(), illustratedList);

        // The first load and the filter-option fetch run independently of each other.
        request();
        requestFilter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is inflated once and kept, so the list and adapter survive view recreation.
        if(mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_illustrated, null);
        }

        // A View can have only one parent; returning the cached root while it is still attached
        // would make the framework's addView throw an IllegalStateException.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        //每次创建视图时重置筛选条件并重新加载
        onRefresh();

        // Before this return, onRefresh has already cleared the filters and sorts and requested
        // page 1 again.
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        mTitleBar = (TitleBar) mRootView.findViewById(R.id.view_illustrated_title);
        mTextViewTitle = (TextView) mTitleBar.findViewById(R.id.tv_title_bar_center);
        mButtonSetting = (Button) mTitleBar.findViewById(R.id.btn_title_bar_right);
        mButtonScreen = (Button) mRootView.findViewById(R.id.btn_illustrated_screen);
        mButtonSort = (Button) mRootView.findViewById(R.id.btn_illustrated_sort);
        xListView = (XListView) mRootView.findViewById(R.id.xlv_illustrated_list);
        mLinearLayoutLoading = (LinearLayout) mRootView.findViewById(R.id.ll_loading);
        mRelativeLayoutError = (RelativeLayout) mRootView.findViewById(R.id.rl_error);
        mTextViewRefresh = (TextView) mRootView.findViewById(R.id.tv_error_refresh);

        mTextViewRefresh.setOnClickListener(this);
        mButtonSetting.setOnClickListener(this);

        // Pull-to-refresh is off, so onRefresh runs only from onCreateView; this is also why the
        // callbacks call stopLoadMore but not stopRefresh.
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(this);
        xListView.setAdapter(mIllustratedGlxAdapter);

        // The filter and sort buttons open the dialogs in onClick.
        mButtonScreen.setOnClickListener(this);
        mButtonSort.setOnClickListener(this);
    }

    /**
     * 获取图鉴列表
     */
    private void request() {
        // Unlike the strategy list, this call takes pageSize before pageIndex. On the first call
        // from onCreate the four filter strings are still null, because onRefresh only sets them
        // to empty later, in onCreateView.
        HttpRequestUtil.getIllustratedGlxList(pageSize, pageIndex, nature, cost, job,rare, atk, hp, rare_sort, new IApiCallBack() {
            @Override
            public void onSuccess(Object response, Object... param) {
                //加载菊花不显示
                mLinearLayoutLoading.setVisibility(View.GONE);
                //网络错误提示不显示
                mRelativeLayoutError.setVisibility(View.GONE);
                //底部提示重置
                xListView.getFooterView().setState(XListViewFooter.STATE_NORMAL);

                //停止加载更多
                xListView.stopLoadMore();

                // Unchecked cast: HttpRequestUtil has to deliver a List of IllustratedModel here.
                if(response != null) {
                    List<IllustratedModel> temp = (List<IllustratedModel>) response;
                    //如果是第一页，那么列表重置
                    if(pageIndex == 1) {
                        // Page 1 starts a new result set. For example, after changing a filter,
                        // the old 20 items are cleared before the new first 10 are added.
                        illustratedList.clear();
                    }

                    illustratedList.addAll(temp);
                    //刷新适配器
                    mIllustratedGlxAdapter.notifyDataSetChanged();
                }

                // A null result on page 1 means nothing matches: the list is emptied and the
                // footer says there are no matching results. On later pages a null response leaves
                // the list as it is.
                if(response == null && pageIndex == 1){
                    illustratedList.clear();
                    //刷新适配器
                    mIllustratedGlxAdapter.notifyDataSetChanged();
                    //修改底部文字
                    xListView.getFooterView().setmHintView("抱歉,暂无相关筛选结果.");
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

                //停止加载更多
                xListView.stopLoadMore();
                //失败的页下次加载更多时再请求
                if(pageIndex > 1){
                    // Undo the load-more increment so that the same page is requested again next
                    // time. Page 1 is never decremented.
                    pageIndex --;
                }
            }
        });
    }

    /**
     * 获取筛选条件列表
     */
    private void requestFilter() {
        HttpRequestUtil.getScreenGlxList(new IApiCallBack() {
            @Override
            public void onSuccess(Object response, Object... param) {
                // Filter dialogs opened after this point get the fetched options; on failure the
                // empty default model remains.
                screenGlxModel = (ScreenGlxModel) response;
            }

            @Override
            public void onFailure(Object errorResponse, Object... param) {

            }
        });
    }

    @Override
    public void onRefresh() {
        // Refresh discards every filter and sort, and not just the paging.
        pageIndex = 1;
        nature = ""; cost = ""; job = ""; rare = ""; atk = 0; hp = 0; rare_sort = 0;
        request();
    }

    @Override
    public void onLoadMore() {
        // The index is advanced before the request, and onFailure reverts it if the request fails.
        pageIndex ++;
        request();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_illustrated_screen:
                // Passes the current filter strings and the handler; the handler's case 4 reads
                // filter values back from a message Bundle under the NATURE, COST, JOB and RARE
                // keys.
                screenDialog = ScreenGlxDialogFragment.newInstance(screenGlxModel, handler, nature, cost, job, rare);
                screenDialog.show(getFragmentManager(), "screen");
                break;
            case R.id.btn_illustrated_sort:
                // Passes the handler and the current sort values; the handler's cases 0 to 2 take
                // the new value from arg1.
                sortDialog = SortDialogFragment.newInstance(handler, hp, atk, rare_sort, "glx");
                sortDialog.show(getFragmentManager(), "sort");
                break;

            // The retry empties the list, shows the spinner and reloads page 1. Unlike onRefresh,
            // it keeps the current filters and sort.
            case R.id.tv_error_refresh:
                pageIndex = 1;
                illustratedList.clear();
                mIllustratedGlxAdapter.notifyDataSetChanged();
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
