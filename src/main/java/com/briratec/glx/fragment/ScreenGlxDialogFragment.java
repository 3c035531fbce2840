/*
 * Shows a title-less filter dialog with four fields: nature, cost, job and rare. Each field is
 * filled by picking from its own drop-down list. newInstance packs the option lists and the
 * current choices into the arguments and keeps the handler in a static field. onCreate reads the
 * arguments back, and onViewCreated binds the views, builds the four popups and fills the fields.
 * Tapping an arrow opens or closes its popup, and picking an entry copies it into the field. The
 * screen button sends all four field texts to the handler as message 4 and closes the dialog.
 */
package com.briratec.glx.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.briratec.glx.R;
import com.briratec.glx.adapter.ListPopupWindowAdapter;
import com.briratec.glx.model.ScreenGlxModel;

import java.util.ArrayList;
import java.util.List;

public class ScreenGlxDialogFragment extends DialogFragment implements View.OnClickListener {

    private Context mContext;
    private View mRootView;
    /**
     * Choices passed in through newInstance; null or empty means nothing is chosen yet, and the
     * field then shows the default label.
     */
    private CharSequence nature, cost, job, rare;

    private RelativeLayout mRelativeLayoutNature; // 属性
    private RelativeLayout mRelativeLayoutCost; // 花费
    private RelativeLayout mRelativeLayoutJob;
    private RelativeLayout mRelativeLayoutRare;

    private EditText mEditNature; // 属性
    private EditText mEditCost; // 花费
    private EditText mEditJob;
    private EditText mEditRare;

    private ImageView mImageNature;
    private ImageView mImageCost;
    private ImageView mImageJob;
    private ImageView mImageRare;

    private Button mButtonScreen;
    private Button mButtonClose;

    /**
     * Each popup is paired with the list, adapter, edit field, arrow image and row layout of the
     * same name; the listeners rely on that pairing.
     */
    private ListPopupWindow mNatureListPopupWindow;
    private ListPopupWindow mCostListPopupWindow;
    private ListPopupWindow mJobListPopupWindow;
    private ListPopupWindow mRareListPopupWindow;

    private List<String> mNatureList; // 属性列表
    private List<String> mCostList; // 花费列表
    private List<String> mJobList;
    private List<String> mRareList;

    private ListPopupWindowAdapter mNatureListPopupWindowAdapter;
    private ListPopupWindowAdapter mCostListPopupWindowAdapter;
    private ListPopupWindowAdapter mJobListPopupWindowAdapter;
    private ListPopupWindowAdapter mRareListPopupWindowAdapter;

    /**
     * Static, so it is shared by every instance of this dialog, and each newInstance call replaces
     * it. It is not part of the arguments, so it does not come back when the system recreates the
     * fragment from saved state.
     */
    private static Handler handlers;

    /**
     * Argument keys for the option lists; the current choices use the separate short keys "ne",
     * "ct", "jb" and "rr".
     */
    private static final String NATURE = "nature";
    private static final String COST = "cost";
    private static final String JOB = "job";
    private static final String RARE = "rare";

    /**
     * Use this instead of the constructor so the lists and choices travel in the arguments bundle,
     * which the framework keeps when it recreates the fragment. For example, passing cost "3"
     * makes the cost field show "3" on open. Passing an empty or null string makes it show the
     * default label instead.
     */
    public static ScreenGlxDialogFragment newInstance(ScreenGlxModel model, Handler handler, String nature, String cost, String job, String rare) {
        ScreenGlxDialogFragment screenGlxDialogFragment = new ScreenGlxDialogFragment();
        handlers = handler;
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(NATURE, model.getNature());
        bundle.putStringArrayList(COST, model.getCost());
        bundle.putStringArrayList(JOB, model.getJob());
        bundle.putStringArrayList(RARE, model.getRare());
        bundle.putCharSequence("ne", nature);
        bundle.putCharSequence("ct", cost);
        bundle.putCharSequence("jb", job);
        bundle.putCharSequence("rr", rare);
        screenGlxDialogFragment.setArguments(bundle);
        return screenGlxDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setStyle(STYLE_NO_TITLE, 0);
        mContext = getActivity();
        // Empty defaults used only when there are no arguments; when arguments exist, each list is
        // replaced by whatever was stored under its key.
        mNatureList = new ArrayList<>();
        mCostList = new ArrayList<>();
        mJobList = new ArrayList<>();
        mRareList = new ArrayList<>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mNatureList = bundle.getStringArrayList(NATURE);
            mCostList = bundle.getStringArrayList(COST);
            mJobList = bundle.getStringArrayList(JOB);
            mRareList = bundle.getStringArrayList(RARE);
            nature = bundle.getCharSequence("ne");
            cost = bundle.getCharSequence("ct");
            job = bundle.getCharSequence("jb");
            rare = bundle.getCharSequence("rr");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and reused if the view is created again for the same instance.
        // Because a view can have only one parent, it is first removed from any earlier parent;
        // adding it again would otherwise throw.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.dialog_screen_glx, null, false);
        }
        ViewGroup p = (ViewGroup) mRootView.getParent();
        if (p != null) {
            p.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initView must run before initData and before the setText calls below, since it assigns
        // the views those steps use.
        initView();
        initData();
        // TextUtils.isEmpty treats null and "" alike, so a missing argument and an empty choice
        // both show the default label.
        mEditNature.setText(TextUtils.isEmpty(nature) ? "不限定" : nature);
        mEditCost.setText(TextUtils.isEmpty(cost) ? "不限定" : cost);
        mEditJob.setText(TextUtils.isEmpty(job) ? "不限定" : job);
        mEditRare.setText(TextUtils.isEmpty(rare) ? "不限定" : rare);
    }

    private void initView() {
        mRelativeLayoutNature = (RelativeLayout) mRootView.findViewById(R.id.rl_screen_glx_nature);
        mRelativeLayoutCost = (RelativeLayout) mRootView.findViewById(R.id.rl_screen_glx_cost);
        mRelativeLayoutJob = (RelativeLayout) mRootView.findViewById(R.id.rl_screen_glx_job);
        mRelativeLayoutRare = (RelativeLayout) mRootView.findViewById(R.id.rl_screen_glx_rare);
        mEditNature = (EditText) mRootView.findViewById(R.id.edit_screen_glx_nature);
        mEditCost = (EditText) mRootView.findViewById(R.id.edit_screen_glx_cost);
        mEditJob = (EditText) mRootView.findViewById(R.id.edit_screen_glx_job);
        mEditRare = (EditText) mRootView.findViewById(R.id.edit_screen_glx_rare);
        mImageNature = (ImageView) mRootView.findViewById(R.id.iv_screen_glx_nature_arrow);
        mImageCost = (ImageView) mRootView.findViewById(R.id.iv_screen_glx_cost_arrow);
        mImageJob = (ImageView) mRootView.findViewById(R.id.iv_screen_glx_job_arrow);
        mImageRare = (ImageView) mRootView.findViewById(R.id.iv_screen_glx_rare_arrow);
        mButtonScreen = (Button) mRootView.findViewById(R.id.btn_screen_glx);
        mButtonClose = (Button) mRootView.findViewById(R.id.btn_screen_glx_close);
        // Only the arrow images and the two buttons react to taps. The row layouts are used only
        // as popup anchors and for the popup width.
        mImageNature.setOnClickListener(this);
        mImageCost.setOnClickListener(this);
        mImageJob.setOnClickListener(this);
        mImageRare.setOnClickListener(this);
        mButtonScreen.setOnClickListener(this);
        mButtonClose.setOnClickListener(this);
    }

    private void initData() {
        mNatureListPopupWindow = new ListPopupWindow(mContext);
        mCostListPopupWindow = new ListPopupWindow(mContext);
        mJobListPopupWindow = new ListPopupWindow(mContext);
        mRareListPopupWindow = new ListPopupWindow(mContext);

        // 设置ListPopupWindow 的焦点
        mNatureListPopupWindow.setModal(true);
        mCostListPopupWindow.setModal(true);
        mJobListPopupWindow.setModal(true);
        mRareListPopupWindow.setModal(true);

        // Each adapter is given the same list object that the item-click handler below indexes, so
        // a clicked position maps to the entry that was shown.
        mNatureListPopupWindowAdapter = new ListPopupWindowAdapter(mNatureList, mContext);
        mCostListPopupWindowAdapter = new ListPopupWindowAdapter(mCostList, mContext);
        mJobListPopupWindowAdapter = new ListPopupWindowAdapter(mJobList, mContext);
        mRareListPopupWindowAdapter = new ListPopupWindowAdapter(mRareList, mContext);

        mNatureListPopupWindow.setAdapter(mNatureListPopupWindowAdapter);
        mCostListPopupWindow.setAdapter(mCostListPopupWindowAdapter);
        mJobListPopupWindow.setAdapter(mJobListPopupWindowAdapter);
        mRareListPopupWindow.setAdapter(mRareListPopupWindowAdapter);

        // Resets the arrow however the popup closes, including an outside touch or an item pick,
        // neither of which passes through onClick.
        mNatureListPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mImageNature.setImageResource(R.drawable.ic_arrow_down);
            }
        });

        mCostListPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mImageCost.setImageResource(R.drawable.ic_arrow_down);
            }
        });

        mJobListPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mImageJob.setImageResource(R.drawable.ic_arrow_down);
            }
        });

        mRareListPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mImageRare.setImageResource(R.drawable.ic_arrow_down);
            }
        });

        mNatureListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picked text is copied into the field as-is; the field is only read again
                // when the screen button builds the message.
                mEditNature.setText(mNatureList.get(position));
                mNatureListPopupWindow.dismiss();
            }
        });

        mCostListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mEditCost.setText(mCostList.get(position));
                mCostListPopupWindow.dismiss();
            }
        });

        mJobListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mEditJob.setText(mJobList.get(position));
                mJobListPopupWindow.dismiss();
            }
        });

        mRareListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mEditRare.setText(mRareList.get(position));
                mRareListPopupWindow.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each arrow toggles its own popup. The other popups are left as they are, although modal
        // focus usually closes an open one on the next outside tap.
        switch (v.getId()) {
            case R.id.iv_screen_glx_rare_arrow:
                if (mRareListPopupWindow.isShowing()) {
                    mRareListPopupWindow.dismiss();
                    mImageRare.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    // Anchor and width are set on every open rather than once in initData, because
                    // the row width is only known after layout. Setting it here makes the list
                    // exactly as wide as its row.
                    mRareListPopupWindow.setAnchorView(mRelativeLayoutRare);
                    mRareListPopupWindow.setContentWidth(mRelativeLayoutRare.getWidth());
                    mRareListPopupWindow.show();
                    // The arrow points up while the list is open; the dismiss listener sets it
                    // back to down.
                    mImageRare.setImageResource(R.drawable.ic_arrow_up);
                }
                break;
            case R.id.iv_screen_glx_nature_arrow:
                if (mNatureListPopupWindow.isShowing()) {
                    mNatureListPopupWindow.dismiss();
                    mImageNature.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    mNatureListPopupWindow.setAnchorView(mRelativeLayoutNature);
                    mNatureListPopupWindow.setContentWidth(mRelativeLayoutNature.getWidth());
                    mNatureListPopupWindow.show();
                    mImageNature.setImageResource(R.drawable.ic_arrow_up);
                }
                break;
            case R.id.iv_screen_glx_cost_arrow:
                if (mCostListPopupWindow.isShowing()) {
                    mCostListPopupWindow.dismiss();
                    mImageCost.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    mCostListPopupWindow.setAnchorView(mRelativeLayoutCost);
                    mCostListPopupWindow.setContentWidth(mRelativeLayoutCost.getWidth());
                    mCostListPopupWindow.show();
                    mImageCost.setImageResource(R.drawable.ic_arrow_up);
                }
                break;
            case R.id.iv_screen_glx_job_arrow:
                if (mJobListPopupWindow.isShowing()) {
                    mJobListPopupWindow.dismiss();
                    mImageJob.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    mJobListPopupWindow.setAnchorView(mRelativeLayoutJob);
                    mJobListPopupWindow.setContentWidth(mRelativeLayoutJob.getWidth());
                    mJobListPopupWindow.show();
                    mImageJob.setImageResource(R.drawable.ic_arrow_up);
                }
                break;
            case R.id.btn_screen_glx:
                // message.what 4 identifies this result to the handler. getData creates the bundle
                // on first use, so it can be filled directly.
                Message message = new Message();
                message.what = 4;
                // The field text is sent even when no choice was made, so the receiver gets the
                // default label text in that case, not an empty string.
                message.getData().putString(IllustratedGlxFragment.NATURE, mEditNature.getText().toString());
                message.getData().putString(IllustratedGlxFragment.COST, mEditCost.getText().toString());
                message.getData().putString(IllustratedGlxFragment.JOB, mEditJob.getText().toString());
                message.getData().putString(IllustratedGlxFragment.RARE, mEditRare.getText().toString());
                // The message is sent before dismiss(), so the receiver gets the values even
                // though the dialog closes right after. A dialog that the system restored in a new
                // process has no handler, and then only closes.
                if (handlers != null) {
                    handlers.sendMessage(message);
                }
                dismiss();
                break;
            case R.id.btn_screen_glx_close:
                // Closes without sending anything, so the receiver keeps its previous filter.
                dismiss();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with StatService.onPause below, so the statistics service can measure how long
        // this dialog is visible; removing either call leaves the page record unbalanced.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
