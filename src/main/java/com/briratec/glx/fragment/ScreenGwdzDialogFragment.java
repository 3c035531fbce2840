/*
 * Shows a filter dialog with five fields, each filled from a dropdown list whose entries come from
 * a ScreenGwdzModel passed to newInstance. newInstance packs the option lists and the current
 * selections into the arguments Bundle, and onCreate reads them back. onViewCreated binds the
 * views, builds one modal ListPopupWindow per field and prefills the fields. onClick then either
 * toggles a popup or sends the chosen values. The result goes out as a Message to the Handler kept
 * in a static field, so newInstance must have run before the confirm button can deliver anything.
 */
package com.briratec.glx.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.briratec.glx.R;
import com.briratec.glx.adapter.ListPopupWindowAdapter;
import com.briratec.glx.model.ScreenGwdzModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 图鉴筛选dialog
 *
 */
public class ScreenGwdzDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Inflated once and kept across view recreations; onCreateView detaches it from any earlier
     * parent before returning it.
     */
    private View mRootView;
    /**
     * The hosting activity, taken in onCreate; initData builds the popups and adapters with it, so
     * onCreate must have run first.
     */
    private Context mContext;
    private static Handler handlers;

    /**
     * Hold the current value of each condition; their text, not a popup position, is what the
     * confirm button sends.
     */
    private EditText mEditAtkattribute;
    private EditText mEditAbility;
    private EditText mEditXskill;
    private EditText mEditFriendskill;
    private EditText mEditRace;

    /**
     * Arrow icons that act as the popup toggles; their drawable shows whether the matching popup
     * is open, and every dismiss resets it to the down arrow.
     */
    private ImageView mImageAtkattribute;
    private ImageView mImageAbility;
    private ImageView mImageXskill;
    private ImageView mImageFriendskill;
    private ImageView mImageRace;

    private Button mButtonScreen;
    private Button mButtonClose;

    private LinearLayout mLinearLayout;

    /* 筛选条件 */
    private static final String ATKATTRIBUTE = "atkattribute";
    private static final String ABILITY = "ability";
    private static final String XSKILL = "xskill";
    private static final String FRIENDSKILL = "friendskill";
    private static final String RACE = "race";

    /**
     * Rows used as popup anchors; each popup takes its row's width when it opens.
     */
    private RelativeLayout mRLAtkattribute;
    private RelativeLayout mRLAbility;
    private RelativeLayout mRLXskill;
    private RelativeLayout mRLFriendskill;
    private RelativeLayout mRLRace;

    /**
     * Option lists read from the arguments; each adapter is built on the same list, so a clicked
     * position indexes straight into it.
     */
    private List<String> mAtkattributeList;
    private List<String> mAbilityList;
    private List<String> mXskillList;
    private List<String> mFriendskillList;
    private List<String> mRaceList;

    /**
     * Selections passed to newInstance; null means none was given, and onViewCreated then shows
     * the default text instead.
     */
    private CharSequence atkattribute;
    private CharSequence ability;
    private CharSequence xskill;
    private CharSequence friendskill;
    private CharSequence race;

    /**
     * Created anew by initData each time the view is created, so their state does not outlive the
     * view.
     */
    private ListPopupWindow mAtkattributeListPopupWindow;
    private ListPopupWindow mAbilityListPopupWindow;
    private ListPopupWindow mXskillListPopupWindow;
    private ListPopupWindow mFriendskillListPopupWindow;
    private ListPopupWindow mRaceListPopupWindow;

    private ListPopupWindowAdapter mAtkattributeListPopupWindowAdapter;
    private ListPopupWindowAdapter mAbilityListPopupWindowAdapter;
    private ListPopupWindowAdapter mXskillListPopupWindowAdapter;
    private ListPopupWindowAdapter mFriendskillListPopupWindowAdapter;
    private ListPopupWindowAdapter mRaceListPopupWindowAdapter;

    /**
     * Requires a non-null model, since its five getters are called directly. The option lists go
     * under the constant keys and the current selections under short keys, so both survive the
     * fragment being recreated from its arguments. The handler is kept only in the static field,
     * and this call replaces it.
     */
    public static ScreenGwdzDialogFragment newInstance(ScreenGwdzModel model, Handler handler, String atkattribute, String ability, String xshill, String friendskill, String race) {
        ScreenGwdzDialogFragment screen = new ScreenGwdzDialogFragment();
        handlers = handler;

        Bundle bundle = new Bundle();
        bundle.putStringArrayList(ATKATTRIBUTE, model.getAtkattribute());
        bundle.putStringArrayList(ABILITY, model.getAbility());
        bundle.putStringArrayList(XSKILL, model.getXskill());
        bundle.putStringArrayList(FRIENDSKILL, model.getFskillname());
        bundle.putStringArrayList(RACE, model.getRace());

        bundle.putCharSequence("ae", atkattribute);
        bundle.putCharSequence("ay", ability);
        bundle.putCharSequence("xl", xshill);
        bundle.putCharSequence("pl", friendskill);
        bundle.putCharSequence("re", race);

        screen.setArguments(bundle);
        return screen;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and outside taps close the dialog, and the window has no title bar.
        setCancelable(true);
        setStyle(STYLE_NO_TITLE, 0);

        mContext = getActivity();

        // These empty lists remain only when there are no arguments; otherwise the lists from the
        // Bundle replace them.
        mAtkattributeList = new ArrayList<>();
        mAbilityList = new ArrayList<>();
        mXskillList = new ArrayList<>();
        mFriendskillList = new ArrayList<>();
        mRaceList = new ArrayList<>();

        Bundle bundle = getArguments();
        if (null != bundle) {
            mAtkattributeList = bundle.getStringArrayList(ATKATTRIBUTE);
            mAbilityList = bundle.getStringArrayList(ABILITY);
            mXskillList = bundle.getStringArrayList(XSKILL);
            mFriendskillList = bundle.getStringArrayList(FRIENDSKILL);
            mRaceList = bundle.getStringArrayList(RACE);

            // A selection missing from the Bundle comes back as null and is later shown as the
            // default text.
            atkattribute = bundle.getCharSequence("ae");
            ability = bundle.getCharSequence("ay");
            xskill = bundle.getCharSequence("xl");
            friendskill = bundle.getCharSequence("pl");
            race = bundle.getCharSequence("re");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (null == mRootView) {
            // Inflated without a parent, so the dialog window supplies the layout; later calls
            // reuse the same view.
            mRootView = inflater.inflate(R.layout.dialog_screen_gwdz, null, false);
        }
        // A View can have only one parent, so the cached root must be removed from its old
        // container before it is returned again, or adding it would throw.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (null != parent) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initView must come first, because the popup listeners set up in initData and the setText
        // calls below write into the views it finds.
        initView();
        initData();

        // Each field shows the passed selection, or the default text when none was passed. For
        // example, a null race makes the race field show the default text, and unless the user
        // changes it, that text is what the confirm button sends for race.
        mEditAtkattribute.setText(atkattribute == null ? "不限定" : atkattribute);//属性
        mEditAbility.setText(ability == null ? "不限定" : ability);//能力
        mEditXskill.setText(xskill == null ? "不限定" : xskill);//xskill
        mEditFriendskill.setText(friendskill == null ? "不限定" : friendskill);//友情技
        mEditRace.setText(race == null ? "不限定" : race);//种族
    }

    /**
     * Looks up the views on the cached root. Only the arrows and the two buttons get click
     * handlers, so tapping elsewhere in a row opens nothing.
     */
    private void initView() {
        mLinearLayout = (LinearLayout) mRootView.findViewById(R.id.ll_screen_gwdz);

        mEditAtkattribute = (EditText) mRootView.findViewById(R.id.edit_screen_atkattribute);
        mEditAbility = (EditText) mRootView.findViewById(R.id.edit_screen_ability);
        mEditXskill = (EditText) mRootView.findViewById(R.id.edit_screen_xskill);
        mEditFriendskill = (EditText) mRootView.findViewById(R.id.edit_screen_friendskill);
        mEditRace = (EditText) mRootView.findViewById(R.id.edit_screen_race);

        mImageAtkattribute = (ImageView) mRootView.findViewById(R.id.iv_screen_atkattribute_arrow);
        mImageAbility = (ImageView) mRootView.findViewById(R.id.iv_screen_ability_arrow);
        mImageXskill = (ImageView) mRootView.findViewById(R.id.iv_screen_xskill_arrow);
        mImageFriendskill = (ImageView) mRootView.findViewById(R.id.iv_screen_friendskill_arrow);
        mImageRace = (ImageView) mRootView.findViewById(R.id.iv_screen_race_arrow);

        mButtonScreen = (Button) mRootView.findViewById(R.id.btn_screen);
        mButtonClose = (Button) mRootView.findViewById(R.id.btn_screen_close);

        mRLAtkattribute = (RelativeLayout) mRootView.findViewById(R.id.rl_screen_atkattribute);
        mRLAbility = (RelativeLayout) mRootView.findViewById(R.id.rl_screen_ability);
        mRLXskill = (RelativeLayout) mRootView.findViewById(R.id.rl_screen_xskill);
        mRLFriendskill = (RelativeLayout) mRootView.findViewById(R.id.rl_screen_friendskill);
        mRLRace = (RelativeLayout) mRootView.findViewById(R.id.rl_screen_race);

        mImageAtkattribute.setOnClickListener(this);
        mImageAbility.setOnClickListener(this);
        mImageXskill.setOnClickListener(this);
        mImageFriendskill.setOnClickListener(this);
        mImageRace.setOnClickListener(this);

        mButtonScreen.setOnClickListener(this);
        mButtonClose.setOnClickListener(this);
    }

    private void initData() {
        // Builds one popup per condition. A modal popup takes focus, so a tap outside closes the
        // popup first instead of reaching the dialog below.
        mAtkattributeListPopupWindow = new ListPopupWindow(mContext);
        mAbilityListPopupWindow = new ListPopupWindow(mContext);
        mXskillListPopupWindow = new ListPopupWindow(mContext);
        mFriendskillListPopupWindow = new ListPopupWindow(mContext);
        mRaceListPopupWindow = new ListPopupWindow(mContext);

        mAtkattributeListPopupWindow.setModal(true);
        mAbilityListPopupWindow.setModal(true);
        mXskillListPopupWindow.setModal(true);
        mFriendskillListPopupWindow.setModal(true);
        mRaceListPopupWindow.setModal(true);

        // Each adapter wraps its option list from the arguments.
        mAtkattributeListPopupWindowAdapter = new ListPopupWindowAdapter(mAtkattributeList, mContext);
        mAbilityListPopupWindowAdapter = new ListPopupWindowAdapter(mAbilityList, mContext);
        mXskillListPopupWindowAdapter = new ListPopupWindowAdapter(mXskillList, mContext);
        mFriendskillListPopupWindowAdapter = new ListPopupWindowAdapter(mFriendskillList, mContext);
        mRaceListPopupWindowAdapter = new ListPopupWindowAdapter(mRaceList, mContext);

        mAtkattributeListPopupWindow.setAdapter(mAtkattributeListPopupWindowAdapter);
        mAbilityListPopupWindow.setAdapter(mAbilityListPopupWindowAdapter);
        mXskillListPopupWindow.setAdapter(mXskillListPopupWindowAdapter);
        mFriendskillListPopupWindow.setAdapter(mFriendskillListPopupWindowAdapter);
        mRaceListPopupWindow.setAdapter(mRaceListPopupWindowAdapter);

        // The dismiss listeners reset the arrow to point down however the popup closes: a pick, a
        // tap outside, or a second tap on the arrow.
        mAtkattributeListPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mImageAtkattribute.setImageResource(R.drawable.ic_arrow_down);
            }
        });

        mAbilityListPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mImageAbility.setImageResource(R.drawable.ic_arrow_down);
            }
        });

        mXskillListPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mImageXskill.setImageResource(R.drawable.ic_arrow_down);
            }
        });

        mFriendskillListPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mImageFriendskill.setImageResource(R.drawable.ic_arrow_down);
            }
        });

        mRaceListPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mImageRace.setImageResource(R.drawable.ic_arrow_down);
            }
        });

        // Picking an entry copies the list's text at that position into its field and closes the
        // popup; for example, position 2 writes the third entry of the list.
        mAtkattributeListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mEditAtkattribute.setText(mAtkattributeList.get(position));
                mAtkattributeListPopupWindow.dismiss();
            }
        });

        mAbilityListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mEditAbility.setText(mAbilityList.get(position));
                mAbilityListPopupWindow.dismiss();
            }
        });

        mXskillListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mEditXskill.setText(mXskillList.get(position));
                mXskillListPopupWindow.dismiss();
            }
        });

        mFriendskillListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mEditFriendskill.setText(mFriendskillList.get(position));
                mFriendskillListPopupWindow.dismiss();
            }
        });

        mRaceListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mEditRace.setText(mRaceList.get(position));
                mRaceListPopupWindow.dismiss();
            }
        });
    }

    /**
     * Routes every click by view id: an arrow click toggles its popup, the screen button sends the
     * five field values and closes, and the close button only closes.
     */
    @Override
    public void onClick(View v) {
        Message message;
        switch (v.getId()) {
            case R.id.iv_screen_atkattribute_arrow:
                // A second tap on the arrow closes the open popup. Otherwise the popup is anchored
                // and sized on each open, because the row's width is only known after layout and
                // would read as 0 earlier.
                if (mAtkattributeListPopupWindow.isShowing()) {
                    mAtkattributeListPopupWindow.dismiss();
                    mImageAtkattribute.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    mAtkattributeListPopupWindow.setAnchorView(mRLAtkattribute);
                    mAtkattributeListPopupWindow.setContentWidth(mRLAtkattribute.getWidth());
                    mAtkattributeListPopupWindow.show();

                    mImageAtkattribute.setImageResource(R.drawable.ic_arrow_up);
                }
                break;
            case R.id.iv_screen_ability_arrow:
                if (mAbilityListPopupWindow.isShowing()) {
                    mAbilityListPopupWindow.dismiss();
                    mImageAbility.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    // Only this popup tells its adapter to refresh its rows before opening.
                    mAbilityListPopupWindowAdapter.notifyDataSetChanged();
                    mAbilityListPopupWindow.setAnchorView(mRLAbility);
                    mAbilityListPopupWindow.setContentWidth(mRLAbility.getWidth());
                    mAbilityListPopupWindow.show();

                    mImageAbility.setImageResource(R.drawable.ic_arrow_up);
                }
                break;
            case R.id.iv_screen_xskill_arrow:
                if (mXskillListPopupWindow.isShowing()) {
                    mXskillListPopupWindow.dismiss();
                    mImageXskill.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    mXskillListPopupWindow.setAnchorView(mRLXskill);
                    mXskillListPopupWindow.setContentWidth(mRLXskill.getWidth());
                    mXskillListPopupWindow.show();

                    mImageXskill.setImageResource(R.drawable.ic_arrow_up);
                }
                break;
            case R.id.iv_screen_friendskill_arrow:
                if (mFriendskillListPopupWindow.isShowing()) {
                    mFriendskillListPopupWindow.dismiss();
                    mImageFriendskill.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    mFriendskillListPopupWindow.setAnchorView(mRLFriendskill);
                    mFriendskillListPopupWindow.setContentWidth(mRLFriendskill.getWidth());
                    mFriendskillListPopupWindow.show();

                    mImageFriendskill.setImageResource(R.drawable.ic_arrow_up);
                }
                break;
            case R.id.iv_screen_race_arrow:
                if (mRaceListPopupWindow.isShowing()) {
                    mRaceListPopupWindow.dismiss();
                    mImageRace.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    mRaceListPopupWindow.setAnchorView(mRLRace);
                    mRaceListPopupWindow.setContentWidth(mRLRace.getWidth());
                    mRaceListPopupWindow.show();

                    mImageRace.setImageResource(R.drawable.ic_arrow_up);
                }
                break;
            case R.id.btn_screen:
                // The message carries what set to 4 and, in its data Bundle, the five values under
                // keys from IllustratedGwdzFragment. Each value is the field's current text, so an
                // untouched field sends its prefilled selection or the default text.
                message = new Message();
                message.what = 4;
                message.getData().putString(IllustratedGwdzFragment.ATKATTRIBUTE, mEditAtkattribute.getText().toString());
                message.getData().putString(IllustratedGwdzFragment.ABILITY, mEditAbility.getText().toString());
                message.getData().putString(IllustratedGwdzFragment.XSHILL, mEditXskill.getText().toString());
                message.getData().putString(IllustratedGwdzFragment.FRIENDSKILL, mEditFriendskill.getText().toString());
                message.getData().putString(IllustratedGwdzFragment.RACE, mEditRace.getText().toString());

                // The handler used is the one stored by the latest newInstance call, not
                // necessarily the one passed for this instance. A dialog that the system restored in
                // a new process has no handler, and then only closes.
                if (handlers != null) {
                    handlers.sendMessage(message);
                }
                // Closes whether or not a handler was present.
                dismiss();
                break;
            case R.id.btn_screen_close:
                // Closes without sending a message.
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // StatService is told when this dialog becomes visible and, in onPause, when it stops
        // being visible.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
