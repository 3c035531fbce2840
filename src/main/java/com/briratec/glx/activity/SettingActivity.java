/*
 * Drives the settings screen: a push on/off switch, a manual version check and a list of games.
 * initData turns the games saved in the local download store into GameModel entries with the ad
 * route and puts them at the front of the list. It must run before initView, because initView
 * attaches the adapter that initData creates. request() then fetches the server game list, drops
 * games that are already local, and keeps the local ones on top. The activity listens to
 * DownloadBoarCast to redraw the list on full download updates. The switch starts or stops push
 * work and stores a lock flag that MainActivity reads.
 */
package com.briratec.glx.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.briratec.glx.BaseActivity;
import com.briratec.glx.R;
import com.briratec.glx.adapter.GameAdapter;
import com.briratec.glx.download.DownloadBoarCast;
import com.briratec.glx.download.DownloadConfig;
import com.briratec.glx.download.DownloadData;
import com.briratec.glx.download.DownloadService;
import com.briratec.glx.download.IResponse;
import com.briratec.glx.model.GameModel;
import com.briratec.glx.model.UpdateProperty;
import com.briratec.glx.util.HttpRequestUtil;
import com.briratec.glx.util.IApiCallBack;
import com.briratec.glx.util.PreferencesUtil;
import com.briratec.glx.util.UpdateHelper;
import com.briratec.glx.util.Utils;
import com.briratec.glx.view.SlideSwitch;
import com.briratec.glx.view.TitleBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SettingActivity extends BaseActivity implements View.OnClickListener,
        SlideSwitch.OnSwitchChangedListener, IResponse {

    private TitleBar mTitleBar;
    private ImageView mImageViewBack;
    private Button mButtonVersion;
    private TextView mTextViewVersion, mTextViewPush;
    private SlideSwitch switchs;
    private int pageSize = 10, pageIndex = 1;
    /**
     * gameList backs the adapter and holds the local entries followed by the server entries.
     * adGameList holds only the entries built from local downloads and is used to filter the
     * server list.
     */
    private List<GameModel> gameList, adGameList;
    private GameModel gameModel;
    private DownloadData adDownloadData;
    private ListView xListView;
    private GameAdapter mGameAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ActivityManager.getActivityManager().addActivity(this);
        initData();
        initView();
        // request() comes last, so the list and the adapter already exist when its callback fills
        // them.
        request();
    }

    @Override
    protected void initView() {
        mTitleBar = (TitleBar) findViewById(R.id.view_setting_title);
        mImageViewBack = (ImageView) mTitleBar
                .findViewById(R.id.iv_title_bar_left);
        mButtonVersion = (Button) findViewById(R.id.btn_setting_version);
        mTextViewVersion = (TextView) findViewById(R.id.tv_setting_version);
        mTextViewPush = (TextView) findViewById(R.id.tv_setting_push);
        xListView = (ListView) findViewById(R.id.xlv_setting_list);
        switchs = (SlideSwitch) findViewById(R.id.slideSwitch1);
        switchs.setText("", "");
        switchs.setOnSwitchChangedListener(this);

        mImageViewBack.setOnClickListener(this);
        mButtonVersion.setOnClickListener(this);
        xListView.setAdapter(mGameAdapter);
        // If reading the package version fails, the error is only logged and the version text is
        // left unchanged.
        try {
            mTextViewVersion.setText("当前版本 "
                    + Utils.getPackageInfo(this).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sets the switch and its label from the stored bind flag each time the screen is created.
        initPush();
    }

    @Override
    protected void initData() {
        DownloadBoarCast.getInstance().add(this);
        gameList = new ArrayList<GameModel>();
        mGameAdapter = new GameAdapter(this, gameList);
        adGameList = new ArrayList<GameModel>();
        // Reads the downloads stored under the DOWNLOAD_GAME category through DownloadService's
        // DAO.
        List<DownloadData> dataList = DownloadService.getDownloadDao()
                .getDownloadData(DownloadConfig.DOWNLOAD_GAME);
        // Each local download becomes a GameModel with the ad route. add(0, ...) puts later entries
        // first, and contains relies on GameModel's equals to skip duplicates.
        for (DownloadData downloadData : dataList) {
            gameModel = new GameModel();
            gameModel.setId(downloadData.getDownloadId());
            gameModel.setName(downloadData.getDownloadName());
            gameModel.setIcon(downloadData.getDownloadImagePath());
            gameModel.setPackages(downloadData.getDownloadPackage());
            gameModel.setSize(downloadData.getDownloadSize());
            gameModel.setUrl(downloadData.getDownloadPath());
            gameModel.setVersionName(downloadData.getDownloadVersionName());
            gameModel.setDownloadRoute(DownloadConfig.DOWNLOAD_ROUTE_AD);
            // Example: downloads A, B and C with no duplicates give adGameList [C, B, A].
            if (!adGameList.contains(gameModel))
                adGameList.add(0, gameModel);
        }
        // gameList is still empty here, so containsAll is false unless adGameList is empty too. In
        // that case addAll adds nothing.
        if (!gameList.containsAll(adGameList)) {
            gameList.addAll(0, adGameList);
        }
    }

    private void request() {
        HttpRequestUtil.getGameList(new IApiCallBack() {

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object response, Object... params) {
                // If the response is null, or the request fails, the list built in initData stays
                // on screen unchanged.
                if (response != null) {
                    List<GameModel> temp = (List<GameModel>) response;
                    // The previous contents, including the local entries added in initData, are
                    // discarded. The list is rebuilt from the filtered server games, with
                    // adGameList put back in front.
                    gameList.clear();
                    // 去掉已在本地下载列表中的游戏
                    Iterator<GameModel> iterator = temp.iterator();
                    while (iterator.hasNext()) {
                        // contains uses GameModel's equals, so a server game is dropped whenever
                        // it equals one of the models built from a download.
                        if (adGameList.contains(iterator.next())) {
                            iterator.remove();
                        }
                    }
                    gameList.addAll(temp);
                    // After the clear and the filtering, gameList holds no local entries, so any
                    // adGameList entries are all re-inserted at the front. For example, local [C,
                    // B] plus filtered server [X, Y] gives [C, B, X, Y].
                    if (!gameList.containsAll(adGameList)) {
                        gameList.addAll(0, adGameList);
                    }
                    mGameAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Object errorResponse, Object... params) {
            }
        });
    }

    /**
     * Created with the no-argument constructor while the activity is being constructed, so it
     * handles messages on the thread that built the activity. That thread can dismiss the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // CHECK_FINISHED comes from UpdateHelper through this handler when the check ends. It
            // dismisses the dialog opened in onClick.
            switch (msg.what) {
                // 版本检测完成
                case UpdateHelper.CHECK_FINISHED:
                    closeProgressDialog();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_bar_left:
                finish();
                break;
            case R.id.btn_setting_version:
                // The dialog stays open until the handler receives CHECK_FINISHED.
                showProgressDialog("版本检测中...");
                // Unlike the automatic check in MainActivity, this one passes handler and turns
                // toasts on, so the user gets feedback and the dialog is closed when the check
                // ends.
                UpdateHelper updateHelper = new UpdateHelper(this,
                        new UpdateProperty(this), handler);
                updateHelper.setShowToast(true);
                updateHelper.startUpdate();
                break;
            default:
                break;
        }
    }

    // 百度推送
    private void initPush() {
        boolean isBind = PreferencesUtil.hasBind();
        if (isBind) {
            // The label text follows the switch state, and onSwitchChanged keeps the same pairing
            // of state and label.
            switchs.setStatus(true);
            mTextViewPush.setText("接收活动推送提醒");
        } else {
            switchs.setStatus(false);
            mTextViewPush.setText("关闭活动提醒推送");
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, so no later broadcast reaches this activity once it
        // is being destroyed.
        DownloadBoarCast.getInstance().remove(this);
        super.onDestroy();
    }

    @Override
    public void onBoardCast(int what, Object... params) {
        // The list is refreshed only for WHAT_DOWNLOAD whose first param is ACTION_UPDATE_ALL_DATA,
        // and only when the list has items.
        if (what == DownloadConfig.WHAT_DOWNLOAD && params.length > 0
                && params[0].equals(DownloadConfig.ACTION_UPDATE_ALL_DATA)) {
            if (gameList != null) {
                if (gameList.size() > 0) {
                    mGameAdapter.notifyDataSetChanged();
                }
            }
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

    @Override
    public void onSwitchChanged(SlideSwitch obj, int status) {
        switch (status) {
            case SlideSwitch.SWITCH_OFF:
                // 需要进行关闭
                PushManager.stopWork(this);
                // The lock stops MainActivity from starting push on the next launch; SWITCH_ON
                // clears it.
                PreferencesUtil.setLock(true);
                mTextViewPush.setText("关闭活动提醒推送");
                // setStatus is called again after each change, so the switch keeps showing the
                // state just applied.
                switchs.setStatus(false);
                break;
            case SlideSwitch.SWITCH_ON:
                // Turning push on calls startWork directly. Neither the tags nor the custom
                // notification builder that MainActivity's initPush sets are set on this path.
                PushManager.startWork(this, PushConstants.LOGIN_TYPE_API_KEY,
                        PreferencesUtil.getMetaValue(this, "api_key"));
                PreferencesUtil.setLock(false);
                mTextViewPush.setText("接收活动推送提醒");
                switchs.setStatus(true);
                break;
        }
        Log.d("onSwitchChanged", " status=" + status);
    }
}
