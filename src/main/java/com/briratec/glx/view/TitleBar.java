/*
 * Builds a three-part title bar (left, center, right) by inflating a layout into this
 * RelativeLayout and applying custom XML attributes that set its texts and which parts are shown.
 * Both constructors hand off to init, which looks up the child views right after inflation and
 * only then applies the attributes. The getters expose the inflated child views so callers can
 * change text, visibility or listeners at runtime. The setters only swap the stored references.
 */
package com.briratec.glx.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briratec.glx.R;

public class TitleBar extends RelativeLayout {
    private Context context;
    //左部
    private LinearLayout mLinearLayoutLeft;
    private ImageView mImageViewLeft;
    //中部
    private LinearLayout mLinearLayoutCenter;
    private TextView mTextViewCenter;
    private ProgressBar mProgressBarLoading;
    //右部
    private LinearLayout mLinearLayoutRight;
    private Button mButtonRight;

    public TitleBar(Context context) {
        // A bar created from code has no attribute set, so init falls back to every default: all
        // parts visible and no text.
        super(context, null, R.style.TitleBar);
        this.context = context;
        init(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs, R.style.TitleBar);
        this.context = context;
        init(context, attrs);
    }

    /**
     * The order matters: the layout must be inflated into this view before findViewById can find
     * its children, and the children must be found before attributes are applied to them.
     */
    private void init(Context context, AttributeSet attrs) {
        //加载布局文件
        inflate(context, R.layout.view_title_bar, this);

        mLinearLayoutLeft = (LinearLayout) findViewById(R.id.ll_title_bar_left);
        mImageViewLeft = (ImageView) findViewById(R.id.iv_title_bar_left);
        mLinearLayoutCenter = (LinearLayout) findViewById(R.id.ll_title_bar_center);
        mTextViewCenter = (TextView) findViewById(R.id.tv_title_bar_center);
        mProgressBarLoading = (ProgressBar) findViewById(R.id.pb_title_bar_loading);
        mLinearLayoutRight = (LinearLayout) findViewById(R.id.ll_title_bar_right);
        mButtonRight = (Button) findViewById(R.id.btn_title_bar_right);

        // When attrs is null, as from the one-argument constructor, every getString below returns
        // null and every getBoolean returns its default of true.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);

        //获取字符串
        //中部显示文字
        mTextViewCenter.setText(typedArray.getString(R.styleable.TitleBar_centerText));
        //右部显示文字
        mButtonRight.setText(typedArray.getString(R.styleable.TitleBar_rightText));

        //是否显示
        //左部
        boolean leftContentShow = typedArray.getBoolean(R.styleable.TitleBar_leftContentVisible, true);
        // Each visibility flag defaults to true, so a part is hidden only when XML sets it to
        // false. GONE removes the part from layout so it takes no space.
        if (leftContentShow) {
            mLinearLayoutLeft.setVisibility(View.VISIBLE);
        } else {
            mLinearLayoutLeft.setVisibility(View.GONE);
        }
        boolean leftImageShow = typedArray.getBoolean(R.styleable.TitleBar_leftImageVisible, true);
        if (leftImageShow) {
            mImageViewLeft.setVisibility(View.VISIBLE);
        } else {
            mImageViewLeft.setVisibility(View.GONE);
        }

        //中部
        boolean centerTextShow = typedArray.getBoolean(R.styleable.TitleBar_centerTextVisible, true);
        // The centerTextVisible flag toggles the whole center container, not only the text view,
        // so the progress bar inside it hides too.
        if (centerTextShow) {
            mLinearLayoutCenter.setVisibility(View.VISIBLE);
        } else {
            mLinearLayoutCenter.setVisibility(View.GONE);
        }
        // The centerImageVisible flag drives the loading progress bar. Because of the true
        // default, the spinner shows unless XML turns it off.
        boolean centerImageShow = typedArray.getBoolean(R.styleable.TitleBar_centerImageVisible, true);
        if (centerImageShow) {
            mProgressBarLoading.setVisibility(View.VISIBLE);
        } else {
            mProgressBarLoading.setVisibility(View.GONE);
        }

        //右部
        boolean rightContentShow = typedArray.getBoolean(R.styleable.TitleBar_rightContentVisible, true);
        if (rightContentShow) {
            mLinearLayoutRight.setVisibility(View.VISIBLE);
        } else {
            mLinearLayoutRight.setVisibility(View.GONE);
        }

        // Hiding only the button leaves the right container visible. The rightContentVisible flag
        // above hides the whole right side.
        boolean rightTextViewShow = typedArray.getBoolean(R.styleable.TitleBar_rightTextVisible, true);
        if (rightTextViewShow) {
            mButtonRight.setVisibility(View.VISIBLE);
        } else {
            mButtonRight.setVisibility(View.GONE);
        }

        //释放资源
        typedArray.recycle();
    }

    ////////////////////////////////////////左部控件get、set方法////////////////////////////////////////
    public LinearLayout getmLinearLayoutLeft() {
        // Returns the live child view from the inflated layout, so changes made through it show on
        // screen.
        return mLinearLayoutLeft;
    }

    /**
     * Only the stored reference changes, not the view tree. The inflated container stays on
     * screen, and later getter calls return the new object instead.
     */
    public void setmLinearLayoutLeft(LinearLayout mLinearLayoutLeft) {
        this.mLinearLayoutLeft = mLinearLayoutLeft;
    }

    public ImageView getmImageViewLeft() {
        return mImageViewLeft;
    }

    public void setmImageViewLeft(ImageView mImageViewLeft) {
        this.mImageViewLeft = mImageViewLeft;
    }

    ////////////////////////////////////////中部控件get、set方法////////////////////////////////////////
    public LinearLayout getmLinearLayoutCenter() {
        return mLinearLayoutCenter;
    }

    public void setmLinearLayoutCenter(LinearLayout mLinearLayoutCenter) {
        this.mLinearLayoutCenter = mLinearLayoutCenter;
    }

    public TextView getmTextViewCenter() {
        return mTextViewCenter;
    }

    public void setmTextViewCenter(TextView mTextViewCenter) {
        this.mTextViewCenter = mTextViewCenter;
    }

    public ProgressBar getmProgressBarLoading() {
        return mProgressBarLoading;
    }

    public void setmProgressBarLoading(ProgressBar mProgressBarLoading) {
        this.mProgressBarLoading = mProgressBarLoading;
    }

    ////////////////////////////////////////右部控件get、set方法////////////////////////////////////////
    public LinearLayout getmLinearLayoutRight() {
        return mLinearLayoutRight;
    }

    public void setmLinearLayoutRight(LinearLayout mLinearLayoutRight) {
        this.mLinearLayoutRight = mLinearLayoutRight;
    }

    public Button getmButtonRight() {
        return mButtonRight;
    }

    /**
     * Same rule as the other setters: the new button is not added to the layout, and the original
     * button stays on screen.
     */
    public void setmButtonRight(Button mButtonRight) {
        this.mButtonRight = mButtonRight;
    }
}
