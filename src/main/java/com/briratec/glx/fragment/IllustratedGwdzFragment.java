/*
 * Shows a paged monster list that the user can narrow with filter choices and order by one stat,
 * re-fetching from the server each time. request() sends pageSize, pageIndex and all filter and
 * sort fields together. Its callback either replaces the list (page 1) or appends to it, and then
 * refreshes the adapter. The screen and sort dialogs get the Handler and post their choices back
 * to it; the Handler writes the shared fields, resets to page 1 and calls request() again. The
 * filter options for the screen dialog are fetched once, in onCreate, by requestFilter().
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
import com.briratec.glx.adapter.IllustratedGwdzAdapter;
import com.briratec.glx.model.IllustratedModel;
import com.briratec.glx.model.ScreenGwdzModel;
import com.briratec.glx.util.HttpRequestUtil;
import com.briratec.glx.util.IApiCallBack;
import com.briratec.glx.view.TitleBar;
import com.briratec.glx.view.XListView;
import com.briratec.glx.view.XListViewFooter;

import java.util.ArrayList;
import java.util.List;

public class IllustratedGwdzFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener {

    /**
     * Message codes for the sort choice; they match cases 0, 1 and 2 of the handler.
     */
    public static int HP = 0;
    public static int ATK = 1;
    public static int SPEED = 2;

    /**
     * Bundle keys under which the screen dialog's message (what == 4) carries the five filter
     * strings.
     */
    public static String ATKATTRIBUTE = "atkattribute";
    public static String ABILITY = "ability";
    public static String XSHILL = "xshill";
    public static String FRIENDSKILL = "friendskill";
    public static String RACE = "race";

    private View mRootView;
    private TitleBar mTitleBar;
    private TextView mTextViewTitle;
    private Button mButtonSetting;
    private Button mButtonScreen;
    private Button mButtonSort;
    private XListView xListView;
    private LinearLayout mLinearLayoutLoading;
    private RelativeLayout mRelativeLayoutError;
    private TextView mTextViewRefresh;

    private List<IllustratedModel> illustratedList;
    private IllustratedGwdzAdapter mIllustratedAdapter;

    private int pageSize = 10;
    private int pageIndex = 1;

    /**
     * Sort values sent with each request; 0 means no sort on that stat, and the handler keeps at
     * most one of the three non-zero.
     */
    private int hp;
    private int atk;
    private int speed;
    /**
     * Filter strings sent as they are with each request; null until a screen result or onRefresh
     * sets them, and an empty string stands for no limit.
     */
    public String atkattribute;
    public String ability;
    public String xshill;
    public String friendskill;
    public String race;

    /**
     * Starts as an empty model so the screen dialog has something to show before, or without, a
     * successful requestFilter().
     */
    private ScreenGwdzModel screenModel;

    ScreenGwdzDialogFragment screenDialog;
    SortDialogFragment sortDialog;

    /**
     * Receives the dialogs' results. Every handled case restarts at page 1, because a new filter
     * or sort makes the pages already loaded invalid.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mLinearLayoutLoading.setVisibility(View.GONE);
                    pageIndex = 1;
                    hp = msg.arg1;
                    // Choosing one sort clears the other two. For example, a message with what 1
                    // and arg1 2 sends atk=2, hp=0 and speed=0.
                    atk = 0;
                    speed = 0;
                    request();
                    break;
                case 1:
                    mLinearLayoutLoading.setVisibility(View.GONE);
                    pageIndex = 1;
                    atk = msg.arg1;
                    hp = 0;
                    speed = 0;
                    request();
                    break;
                case 2:
                    mLinearLayoutLoading.setVisibility(View.GONE);
                    pageIndex = 1;
                    speed = msg.arg1;
                    atk = 0;
                    hp = 0;
                    request();
                    break;
                // The dialog's "不限定" choice for any field becomes an empty string, so the request
                // carries no limit for that field; null or empty values pass through unchanged.
                case 4:
                    mLinearLayoutLoading.setVisibility(View.GONE);
                    pageIndex = 1;
                    atkattribute = msg.getData().getString(ATKATTRIBUTE);
                    ability = msg.getData().getString(ABILITY);
                    xshill = msg.getData().getString(XSHILL);
                    friendskill = msg.getData().getString(FRIENDSKILL);
                    race = msg.getData().getString(RACE);
                    if (!TextUtils.isEmpty(atkattribute)) {
                        if (atkattribute.equals("不限定")) {
                            atkattribute = "";
                        }
                    }
                    if (!TextUtils.isEmpty(ability)) {
                        if (ability.equals("不限定")) {
                            ability = "";
                        }
                    }
                    if (!TextUtils.isEmpty(xshill)) {
                        if (xshill.equals("不限定")) {
                            xshill = "";
                        }
                    }
                    if (!TextUtils.isEmpty(friendskill)) {
                        if (friendskill.equals("不限定")) {
                            friendskill = "";
                        }
                    }
                    if (!TextUtils.isEmpty(race)) {
                        if (race.equals("不限定")) {
                            race = "";
                        }
                    }
                    request();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The model, the list and the adapter are created here rather than with the view. The list
        // data therefore outlives view re-creation, and request() can fill the list before any
        // view exists.
        screenModel = new ScreenGwdzModel();
        illustratedList = new ArrayList<>();
        mIllustratedAdapter = new IllustratedGwdzAdapter(getActivity(), illustratedList);
        request();
        requestFilter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated once and reused. Detaching it from its old parent lets it be
        // returned again, since a view that already has a parent cannot be added to another.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_illustrated, null);
        }
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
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

        // Only load-more is on for this list; pulling down does not refresh it.
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(this);

        xListView.setAdapter(mIllustratedAdapter);

        mButtonScreen.setOnClickListener(this);
        mButtonSort.setOnClickListener(this);
    }

    private void request() {
        // Each call fetches the page named by pageIndex, using whatever filter and sort values the
        // fields hold at that moment.
        HttpRequestUtil.getIllustratedGwdzList(pageSize, pageIndex, atkattribute, ability, xshill, friendskill, race, atk, hp, speed, new IApiCallBack() {
            @Override
            public void onSuccess(Object response, Object... params) {
                mLinearLayoutLoading.setVisibility(View.GONE);
                mRelativeLayoutError.setVisibility(View.GONE);
                // The footer and load-more state are reset before the result is checked, so the
                // list is never left showing a loading state.
                xListView.getFooterView().setState(XListViewFooter.STATE_NORMAL);
                xListView.stopLoadMore();
                if (response != null) {
                    List<IllustratedModel> temp = (List<IllustratedModel>) response;
                    // Page 1 replaces the list and later pages append to it. With pageSize 10, the
                    // list holds at most 20 items after pages 1 and 2.
                    if (pageIndex == 1) {
                        illustratedList.clear();
                    }
                    illustratedList.addAll(temp);
                    mIllustratedAdapter.notifyDataSetChanged();
                } else if (pageIndex == 1) {
                    // A null first page empties the list and shows the no-results hint in the
                    // footer; a null later page leaves the list as it is.
                    illustratedList.clear();
                    mIllustratedAdapter.notifyDataSetChanged();
                    xListView.getFooterView().setmHintView("抱歉,暂无相关筛选结果.");
                }
            }

            @Override
            public void onFailure(Object errorResponse, Object... params) {
                mLinearLayoutLoading.setVisibility(View.GONE);
                mRelativeLayoutError.setVisibility(View.VISIBLE);
                xListView.getFooterView().setState(XListViewFooter.STATE_NORMAL);
                xListView.stopLoadMore();
                // A failed later page is asked for again by the next load-more.
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }
        });

    }

    /**
     * The parsed response replaces the empty default model; on failure the default is kept.
     */
    private void requestFilter() {
        HttpRequestUtil.getScreenGwdzList( new IApiCallBack() {
            @Override
            public void onSuccess(Object response, Object... params) {
                screenModel = (ScreenGwdzModel) response;
            }

            @Override
            public void onFailure(Object errorResponse, Object... params) {

            }
        });
    }

    @Override
    public void onRefresh() {
        // Drops every filter and sort, then reloads from page 1.
        pageIndex = 1;
        atkattribute = "";
        ability = "";
        xshill = "";
        friendskill = "";
        race = "";
        atk = 0;
        hp = 0;
        speed = 0;
        request();
    }

    @Override
    public void onLoadMore() {
        // Moves to the next page before asking for it. If page 3 fails, onFailure puts the index
        // back to 2, so the next load-more asks for 3 again.
        pageIndex++;
        request();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_illustrated_screen:
                // The current filters are passed so the dialog can show them. The handler is
                // passed so the dialog can post its result back as a message.
                screenDialog = ScreenGwdzDialogFragment.newInstance(screenModel, handler, atkattribute, ability, xshill, friendskill, race);
                screenDialog.show(getFragmentManager(), "screen");
                break;
            case R.id.btn_illustrated_sort:
                // The current sort values go in along with the handler that will receive the new
                // choice.
                sortDialog = SortDialogFragment.newInstance(handler, hp, atk, speed, "gwdz");
                sortDialog.show(getFragmentManager(), "sort");
                break;
            case R.id.tv_error_refresh:
                // A retry keeps the current filters and sort. It empties the list and shows the
                // loading view until the callback hides it again.
                pageIndex = 1;
                illustratedList.clear();
                mIllustratedAdapter.notifyDataSetChanged();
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
        // Reports the page to the statistics service; it is paired with the onPause call below.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
