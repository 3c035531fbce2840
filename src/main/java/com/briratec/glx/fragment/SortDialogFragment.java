/*
 * Shows a sort dialog with three buttons. Each button advances one sort key (HP, attack or speed)
 * to its next state, sends that state in a Message to the Handler stored by newInstance, and then
 * closes the dialog. newInstance puts the current state of each key into the arguments, onCreate
 * reads them back, and onClick computes the next state from them. Because each dialog closes after
 * one tap, the next state depends on the values passed to the next newInstance call.
 */
package com.briratec.glx.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.baidu.mobstat.StatService;
import com.briratec.glx.R;

/**
 * 图鉴排列dialog
 *
 */
public class SortDialogFragment extends DialogFragment implements View.OnClickListener {
    private View mRootView;
    /**
     * Static and set only by newInstance, so the latest call decides where every open sort dialog
     * sends its result. A dialog that the system restored in a new process has none, and then
     * only closes.
     */
    private static Handler handlers;

    private Button mButtonHp;
    private Button mButtonAtk;
    private Button mButtonSpeed;
    private Button mButtonClose;

    private String tag;
    /**
     * Current sort states from the arguments, 0 when none were given.
     */
    private int hp = 0, atk = 0, speed = 0;

    /**
     * The three states and the tag go into the arguments so they survive recreation; the handler
     * goes only into the static field.
     */
    public static SortDialogFragment newInstance(Handler handler, int hp, int atk, int speed, String tag) {
        SortDialogFragment sort = new SortDialogFragment();
        handlers = handler;

        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        bundle.putInt("hps", hp);
        bundle.putInt("ak", atk);
        bundle.putInt("sd", speed);

        sort.setArguments(bundle);
        return sort;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and outside taps close the dialog, and the window has no title bar.
        setCancelable(true);
        setStyle(STYLE_NO_TITLE, 0);

        Bundle bundle = getArguments();
        if (bundle != null) {
            tag = bundle.getString("tag");
            hp = bundle.getInt("hps");
            atk = bundle.getInt("ak");
            speed = bundle.getInt("sd");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is inflated once and reused. It is detached from any old parent before being
        // returned, since a View can have only one parent.
        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.dialog_sort, container, false);
        }
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (null != parent) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mButtonHp = (Button) mRootView.findViewById(R.id.btn_sort_hp);
        mButtonAtk = (Button) mRootView.findViewById(R.id.btn_sort_atk);
        mButtonSpeed = (Button) mRootView.findViewById(R.id.btn_sort_speed);
        mButtonClose = (Button) mRootView.findViewById(R.id.btn_sort_close);

        mButtonHp.setOnClickListener(this);
        mButtonAtk.setOnClickListener(this);
        mButtonSpeed.setOnClickListener(this);
        mButtonClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Message messageHp;
        Message messageAtk;
        Message messageSpeed;
        switch (v.getId()) {
            case R.id.btn_sort_speed:
                // Next state: 0 goes to 1, 1 to 2, 2 back to 1, and any other value resets to 0.
                // For example, starting from 0, repeated taps on dialogs each given the previous
                // result yield 1, 2, 1, 2; a passed 5 yields 0.
                if (speed == 0) {
                    speed++;
                } else if (speed == 1) {
                    speed++;
                } else if (speed == 2) {
                    speed--;
                } else {
                    speed = 0;
                }

                // Only the tapped key's new state is sent, in arg1, and what names the key with
                // the IllustratedGwdzFragment constant.
                messageSpeed = new Message();
                messageSpeed.what = IllustratedGwdzFragment.SPEED;
                messageSpeed.arg1 = speed;
                if (handlers != null) {
                    handlers.sendMessage(messageSpeed);
                }

                dismiss();
                break;
            case R.id.btn_sort_hp:
                // Same cycle as speed, applied to hp.
                if (hp == 0) {
                    hp++;
                } else if (hp == 1) {
                    hp++;
                } else if (hp == 2) {
                    hp--;
                } else {
                    hp = 0;
                }

                messageHp = new Message();
                messageHp.what = IllustratedGwdzFragment.HP;
                messageHp.arg1 = hp;
                if (handlers != null) {
                    handlers.sendMessage(messageHp);
                }

                dismiss();
                break;
            case R.id.btn_sort_atk:
                // Same cycle as speed, applied to atk.
                if (atk == 0) {
                    atk++;
                } else if (atk == 1) {
                    atk++;
                } else if (atk == 2) {
                    atk--;
                } else {
                    atk = 0;
                }

                messageAtk = new Message();
                messageAtk.what = IllustratedGwdzFragment.ATK;
                messageAtk.arg1 = atk;
                if (handlers != null) {
                    handlers.sendMessage(messageAtk);
                }

                dismiss();
                break;
            case R.id.btn_sort_close:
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
