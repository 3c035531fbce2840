package com.briratec.glx.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratec.glx.R;

/**
 * XListView's load-more footer: a hint text, or a progress bar while the next page loads.
 */
public class XListViewFooter extends LinearLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;

    private final View mContentView;
    private final View mProgressBar;
    private final TextView mHintView;

    public XListViewFooter(Context context) {
        super(context);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mContentView = layout.findViewById(R.id.xlistview_footer_content);
        mProgressBar = layout.findViewById(R.id.xlistview_footer_progressbar);
        mHintView = (TextView) layout.findViewById(R.id.xlistview_footer_hint_textview);
    }

    /**
     * STATE_NORMAL shows the "more" hint, STATE_READY the release hint, STATE_LOADING the
     * progress bar.
     */
    public void setState(int state) {
        mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
        mHintView.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
        mHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
                : R.string.xlistview_footer_hint_normal);
    }

    /**
     * Shows a message in place of the hint, e.g. that nothing was found.
     */
    public void setmHintView(String hint) {
        mHintView.setText(hint);
    }

    public void show(boolean shown) {
        mContentView.setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
