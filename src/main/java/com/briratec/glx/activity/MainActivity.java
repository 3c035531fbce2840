/*
 * Hosts the app's main screen: a title bar with a search box and two buttons, above a
 * FragmentTabHost of five fragment tabs. onCreate inflates the layout and then runs three steps in
 * order. initView builds the tabs from three arrays that are read together by index. initData
 * wires the search box and buttons and starts an UpdateHelper. initPush starts push work unless
 * the stored preferences show it is bound or locked. Pressing Enter in the search box sends the
 * text, plus a type code chosen by the current tab, to SearchResultActivity; Back asks for
 * confirmation, then pauses downloads and finishes every registered activity.
 */
package com.briratec.glx.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.briratec.glx.BaseFragmentActivity;
import com.briratec.glx.R;
import com.briratec.glx.download.DownloadService;
import com.briratec.glx.fragment.ActionFragment;
import com.briratec.glx.fragment.AnalogCardFragment;
import com.briratec.glx.fragment.IllustratedGlxFragment;
import com.briratec.glx.fragment.InformationFragment;
import com.briratec.glx.fragment.StrategyFragment;
import com.briratec.glx.model.UpdateProperty;
import com.briratec.glx.util.PreferencesUtil;
import com.briratec.glx.util.UpdateHelper;
import com.briratec.glx.util.Utils;

import java.util.List;

public class MainActivity extends BaseFragmentActivity {

    private LayoutInflater mLayoutInflater;
    /**
     * mRootView is the inflated activity_main layout. The tab host is looked up in it, while the
     * title views are found through mViewTitle.
     */
    private View mRootView, mViewTitle;
    private FragmentTabHost mTabHost;
    private Button mButtonBBS, mButtonSetting;
    private EditText mEditSearch;
    private ImageView mImageViewClean;
    // Tab选项卡的文字
    private String mTextViewArray[];
    // Tab选项卡的图片
    private int mImageViewArray[];
    // 用于切换Fragment
    private Class<?> fragmentArray[];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tab fragments are made anew rather than restored: a restored tab that is not shown
        // would get its first page before it has views. The tab host still restores its tab.
        super.onCreate(null);
        // ADJUST_PAN makes the window pan rather than resize when the keyboard opens for the
        // search box.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mRootView = LayoutInflater.from(this).inflate(R.layout.activity_main,
                null, false);
        setContentView(mRootView);
        // Registering here is what lets the exit dialog's finishAllActivity close this screen
        // along with the others.
        ActivityManager.getActivityManager().addActivity(this);
        // initView must run before initData, because initData attaches listeners to the views that
        // initView looks up.
        initView();
        initData();
        initPush();
    }

    @Override
    protected void initView() {
        mViewTitle = findViewById(R.id.include_view_title);
        mButtonBBS = (Button) mViewTitle.findViewById(R.id.btn_title_search_left);
        mEditSearch = (EditText) mViewTitle.findViewById(R.id.edit_title_search);
        mImageViewClean = (ImageView) mViewTitle.findViewById(R.id.iv_title_clean);
        mButtonSetting = (Button) mViewTitle.findViewById(R.id.btn_title_search_right);
        mLayoutInflater = LayoutInflater.from(this);
        mTabHost = (FragmentTabHost) mRootView.findViewById(android.R.id.tabhost);
        // setup has to come before any addTab. R.id.real_tabcontent is the container that the
        // selected tab's fragment is placed in.
        mTabHost.setup(this, getSupportFragmentManager(),
                R.id.real_tabcontent);
        // The three arrays are parallel: index i gives tab i its label, its selector drawable and
        // its fragment class, so they must keep the same order. The labels also serve as tab tags,
        // so two equal labels would give two tabs the same tag.
        mTextViewArray = new String[]{
                getString(R.string.main_action),
                getString(R.string.main_strategy),
                getString(R.string.main_information),
                getString(R.string.main_analogCard),
                getString(R.string.main_illustrated)};
        mImageViewArray = new int[]{
                R.drawable.selector_action_tab_bg,
                R.drawable.selector_strategy_tab_bg,
                R.drawable.selector_information_tab_bg,
                R.drawable.selector_analogcard_tab_bg,
                R.drawable.selector_illustrated_tab_bg};
        fragmentArray = new Class[]{ActionFragment.class,
                StrategyFragment.class, InformationFragment.class,
                AnalogCardFragment.class, IllustratedGlxFragment.class};
        // count follows fragmentArray, so the label and icon arrays need at least as many entries,
        // or the loop throws ArrayIndexOutOfBoundsException.
        int count = fragmentArray.length;
        for (int i = 0; i < count; i++) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextViewArray[i])
                    .setIndicator(getTabItemView(i));
            // No arguments bundle is passed, so each tab fragment is created with null arguments.
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
            // getChildAt(i) is the indicator just added, since tabs are appended in order. Its
            // background is replaced with the shared tab selector.
            mTabHost.getTabWidget().getChildAt(i)
                    .setBackgroundResource(R.drawable.selector_main_tab_bg);
        }
    }

    @Override
    protected void initData() {
        // 添加升级功能
        UpdateHelper updateHelper = new UpdateHelper(this,
                new UpdateProperty(this));
        // Runs on every creation of this activity. This UpdateHelper gets no handler and no toast
        // setting, unlike the manual check built in SettingActivity.
        updateHelper.startUpdate();
        mEditSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon follows the text: it is visible for one or more characters and
                // GONE when the box is empty, which includes after each setText("") below.
                if (s.length() > 0) {
                    mImageViewClean.setVisibility(View.VISIBLE);
                } else {
                    mImageViewClean.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEditSearch.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN of Enter is handled, so one key press starts one search
                // rather than a second one on ACTION_UP.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // An empty box shows a toast and falls through to return false, so that key
                    // event is not consumed.
                    if (!TextUtils.isEmpty(mEditSearch.getText().toString())) {
                        MainActivity.HiddenKeyboard(mEditSearch);
                        Intent intent = new Intent(MainActivity.this, SearchResultActivity.class);
                        intent.putExtra("search", mEditSearch.getText().toString());
                        // SearchResultActivity treats type 3 as the illustrated search: a search
                        // typed on the 图鉴 tab (index 4) lists characters, any other articles.
                        intent.putExtra("type", mTabHost.getCurrentTab() == 4 ? 3 : 0);
                        // The box is cleared only after its text has been copied into the intent,
                        // so the search text is kept but the screen shows an empty box when the
                        // user comes back.
                        mEditSearch.setText("");
                        startActivity(intent);
                        return true;
                    } else {
                        Toast.makeText(MainActivity.this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
                    }
                }
                // Returning false lets other keys, and the ACTION_UP of Enter, reach the
                // EditText's default handling.
                return false;
            }
        });
        mImageViewClean.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mEditSearch.setText("");
            }
        });
        mButtonSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
            }
        });
        mButtonBBS.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the forum page inside InformationDetailsActivity, passing the address
                // through its DETAIL_URL extra.
                Intent intent = new Intent(MainActivity.this, InformationDetailsActivity.class);
                intent.putExtra(InformationDetailsActivity.DETAIL_URL, "http://bbs.example");
                startActivity(intent);
            }
        });
    }

    // 百度推送
    private void initPush() {
        // Push work starts here only when both hasBind and getLock are false. SettingActivity sets
        // the lock when its switch is turned off and clears it when the switch is turned on.
        boolean isBind = PreferencesUtil.hasBind();
        boolean isLock = PreferencesUtil.getLock();
        if (!isBind && !isLock) {
            //开启推送
            PushManager.startWork(this, PushConstants.LOGIN_TYPE_API_KEY,
                    PreferencesUtil.getMetaValue(this, "api_key"));
            // Tags are derived from the channel meta-data value by Utils.getTagsList and sent
            // after startWork. The custom notification builder below is set up on the same path
            // only.
            List<String> tagsList = Utils.getTagsList(PreferencesUtil
                    .getMetaValue(this, "BaiduMobAd_CHANNEL"));
            PushManager.setTags(this, tagsList);
            // SDK 自定义消息通知栏样式，开发者可删除该段代码来使用 SDK 默认样式。
            CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
                    this,
                    getResources().getIdentifier(
                            "notification_push", "layout",
                            getPackageName()),
                    getResources().getIdentifier("iv_notification_icon",
                            "id", getPackageName()),
                    getResources().getIdentifier("tv_notification_title",
                            "id", getPackageName()),
                    getResources().getIdentifier("tv_notification_content",
                            "id", getPackageName()));
            /**
             *  这里使用 setNotificationFlag 表示处理方式，包括
             * (1)Notification.FLAG_AUTO_CANCEL： 点开后消失
             * (2)Notification.FLAG_ONGOING_EVENT：常驻在通知栏中
             */
            cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
            // 使用Notification的默认声音和震动
            cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
                    | Notification.DEFAULT_VIBRATE);
            // 设置为该应中的应用名/应用ICON
            cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
            /**
             * 设置通知布局中显示的图标
             */
            cBuilder.setLayoutDrawable(getResources()
                    .getIdentifier(
                            "ic_glx_logo_push", "drawable",
                            getPackageName()));
            //设置自定义通知样式
            PushManager.setNotificationBuilder(this, 1, cBuilder);
        }
    }

    /**
     * 视图Tab选项卡图标和文字
     */
    private View getTabItemView(int index) {
        // Builds one tab indicator from item_main_tab by pairing mImageViewArray[index] with
        // mTextViewArray[index], so initView must fill both arrays before its loop calls this.
        View view = mLayoutInflater.inflate(R.layout.item_main_tab, null);
        ImageView imageView = (ImageView) view
                .findViewById(R.id.iv_item_main_tab_icon);
        imageView.setImageResource(mImageViewArray[index]);
        TextView textView = (TextView) view.findViewById(R.id.tv_item_main_tab_name);
        textView.setText(mTextViewArray[index]);
        return view;
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly, because super.onBackPressed is not called. The negative
        // button just closes the dialog, and only the positive button ends the app.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.exit_tips));
        builder.setMessage(getString(R.string.exit_the_app));
        builder.setNegativeButton(getString(R.string.exit_no), null);
        builder.setPositiveButton(getString(R.string.exit_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 暂停全部下载
                        Intent intent = new Intent(MainActivity.this,
                                DownloadService.class);
                        // The download_operation extra tells DownloadService which operation to
                        // run. startService delivers the intent whether or not the service is
                        // already running, and this happens before the activities are finished.
                        intent.putExtra("download_operation", DownloadService.OPERATION_PAUSE_ALL);
                        startService(intent);
                        ActivityManager.getActivityManager()
                                .finishAllActivity();
                    }
                });
        builder.create().show();
    }

    /**
     * 打开软键盘
     *
     */
    public static void ShowKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, for example through
        // HiddenKeyboard.
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 隐藏软键盘
     *
     */
    public static void HiddenKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // When the input method reports itself inactive there is nothing to hide, so the call is
        // skipped. Otherwise the keyboard is hidden using the window token of the given view.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // StatService.onResume is paired with StatService.onPause below, so each visit to this
        // screen is timed from resume to pause.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
