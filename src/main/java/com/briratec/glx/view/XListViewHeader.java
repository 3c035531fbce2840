/*
 * Holds XListView's pull-to-refresh row. Its height is the layout height of an inflated container,
 * set by setVisibleHeight and read back by getVisibleHeight, and setState swaps the arrow,
 * progress bar and hint text. XListView compares that height with getContentHeight to choose
 * between ready and normal while pulling, and between refresh and collapse on release.
 */
package com.briratec.glx.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briratec.glx.R;

/**
 * XListView's pull-to-refresh header: hidden at height 0, it grows as the list is pulled down.
 */
public class XListViewHeader extends LinearLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;

    private final LinearLayout mContainer;
    private final View mContent;
    private final ImageView mArrowImageView;
    private final ProgressBar mProgressBar;
    private final TextView mHintTextView;

    public XListViewHeader(Context context) {
        super(context);
        // The container starts at height 0, so the header takes no room until pulled.
        mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mContent = mContainer.findViewById(R.id.xlistview_header_content);
        mArrowImageView = (ImageView) mContainer.findViewById(R.id.xlistview_header_arrow);
        mHintTextView = (TextView) mContainer.findViewById(R.id.xlistview_header_hint_textview);
        mProgressBar = (ProgressBar) mContainer.findViewById(R.id.xlistview_header_progressbar);
    }

    /**
     * STATE_REFRESHING shows only the progress bar, and any other state only the arrow. A value
     * other than the three constants gets the normal hint.
     */
    public void setState(int state) {
        mArrowImageView.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
        mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
        mHintTextView.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
                : state == STATE_REFRESHING ? R.string.xlistview_header_hint_loading
                : R.string.xlistview_header_hint_normal);
    }

    /**
     * Negative heights clamp to 0, so pushing back up past closed leaves the header shut; for
     * example, -30 becomes 0.
     */
    public void setVisibleHeight(int height) {
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        lp.height = Math.max(0, height);
        mContainer.setLayoutParams(lp);
    }

    /**
     * Returns the requested layout height, not a measured one, so the value is current before the
     * next layout pass.
     */
    public int getVisibleHeight() {
        return mContainer.getLayoutParams().height;
    }

    /**
     * The height past which a release refreshes.
     */
    public int getContentHeight() {
        // Before layout the content's measured height is 0, so the title bar height dimension sets
        // the lowest threshold.
        return Math.max(mContent.getHeight(), getResources().getDimensionPixelSize(R.dimen.title_bar_height));
    }
}
