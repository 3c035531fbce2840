/*
 * Draws a two-state switch from three drawables and handles its own touches. A press is a tap
 * unless the finger moves past the system touch slop; once it does, the thumb follows the finger
 * and the release point against the half width picks the state. The listener hears only touch
 * changes, while setStatus changes the state silently. mDragX links touch handling and drawing: -1
 * means the thumb sits at the end for the current state.
 */
package com.briratec.glx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.briratec.glx.R;

/**
 * An on/off switch that changes on a tap or when its thumb is slid past the middle, and tells its
 * listener 1 (on) or 0 (off). setStatus sets it without telling.
 */
public class SlideSwitch extends View {

    public static final int SWITCH_OFF = 0;
    public static final int SWITCH_ON = 1;

    public interface OnSwitchChangedListener {
        void onSwitchChanged(SlideSwitch obj, int status);
    }

    private final Drawable mBgOn, mBgOff, mThumb;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;
    private int mStatus = SWITCH_OFF;
    private String mTextOn = "", mTextOff = "";
    private OnSwitchChangedListener mListener;
    private float mDownX;
    /** The thumb's centre while it is dragged, or -1. */
    private float mDragX = -1;

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBgOn = context.getResources().getDrawable(R.drawable.bg_switch_on);
        mBgOff = context.getResources().getDrawable(R.drawable.bg_switch_off);
        mThumb = context.getResources().getDrawable(R.drawable.switch_thumb);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(getResources().getDimension(R.dimen.text_size_small));
        setClickable(true);
    }

    public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
        mListener = listener;
    }

    /**
     * The words shown on the switch when it is on and when it is off.
     */
    public void setText(String textOn, String textOff) {
        mTextOn = textOn;
        mTextOff = textOff;
        invalidate();
    }

    public void setStatus(boolean on) {
        mStatus = on ? SWITCH_ON : SWITCH_OFF;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Size is always the on-background's intrinsic size, whatever the parent's measure specs
        // allow.
        setMeasuredDimension(mBgOn.getIntrinsicWidth(), mBgOn.getIntrinsicHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth(), height = getHeight(), thumbWidth = mThumb.getIntrinsicWidth();
        Drawable bg = mStatus == SWITCH_ON ? mBgOn : mBgOff;
        bg.setBounds(0, 0, width, height);
        bg.draw(canvas);
        // For example, width 100, thumb 40 and a drag at x 90 give left 70, which the next line
        // clamps to 60 so the thumb stays inside.
        int left = mDragX >= 0 ? (int) mDragX - thumbWidth / 2 : mStatus == SWITCH_ON ? width - thumbWidth : 0;
        left = Math.max(0, Math.min(width - thumbWidth, left));
        mThumb.setBounds(left, 0, left + thumbWidth, height);
        mThumb.draw(canvas);
        // Centres the text vertically: ascent is negative, so with ascent -20 and descent 5 the
        // baseline sits 7.5 pixels below the middle.
        float textY = height / 2f - (mPaint.descent() + mPaint.ascent()) / 2;
        if (mStatus == SWITCH_ON) {
            canvas.drawText(mTextOn, 8, textY, mPaint);
        } else {
            canvas.drawText(mTextOff, width - mPaint.measureText(mTextOff) - 8, textY, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDragX = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once dragging has started it continues for every move, even if the finger
                // returns near the down point.
                if (mDragX >= 0 || Math.abs(event.getX() - mDownX) > mTouchSlop) {
                    mDragX = event.getX();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                int status;
                if (mDragX >= 0) {
                    // For example, on a switch 120 wide, a release at x 70 is past 60 and turns it
                    // on.
                    status = event.getX() >= getWidth() / 2f ? SWITCH_ON : SWITCH_OFF;
                } else {
                    status = mStatus == SWITCH_ON ? SWITCH_OFF : SWITCH_ON;
                    // Only a tap counts as a click, so an OnClickListener set on this view runs
                    // for taps but not drags.
                    performClick();
                }
                mDragX = -1;
                invalidate();
                if (status != mStatus) {
                    mStatus = status;
                    if (mListener != null) {
                        mListener.onSwitchChanged(this, status);
                    }
                }
                break;
            // A cancelled gesture drops the drag and redraws the thumb at its old end without
            // changing the state.
            case MotionEvent.ACTION_CANCEL:
                mDragX = -1;
                invalidate();
                break;
        }
        // Consumes every event so this view keeps receiving the whole gesture after ACTION_DOWN.
        return true;
    }
}
