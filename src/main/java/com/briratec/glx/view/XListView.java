/*
 * Wraps a ListView with a pull-down refresh header and a load-more footer. Touch moves go through
 * onTouchEvent, which grows the header by the finger's travel. A release past the header's content
 * height calls onRefresh. A scroll that comes to rest with the footer in view, or a tap on the
 * footer once load-more is enabled, goes through startLoadMore to onLoadMore. mPullRefreshing and
 * mPullLoading keep the two requests apart until the owner ends them with stopRefresh or
 * stopLoadMore. The footer is added in setAdapter, so a scroll can only trigger load-more after an
 * adapter is set.
 */
package com.briratec.glx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that refreshes when pulled down past its header and loads the next page when its
 * footer is tapped or the list is scrolled to its end, one of the two at a time. The owner calls
 * stopRefresh and stopLoadMore when the data has arrived.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Callbacks for the owner. onRefresh is not called again while mPullRefreshing is set, and
     * onLoadMore not while mPullLoading is set, until the matching stop method clears the flag.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** Pulling moves the header by this fraction of the finger's travel. */
    private static final float OFFSET_RADIO = 1.8f;

    private IXListViewListener mListViewListener;
    private XListViewHeader mHeaderView;
    private XListViewFooter mFooterView;
    /**
     * mPullRefreshing stays true from the release that calls onRefresh until stopRefresh. While it
     * is set, neither pulling nor load-more starts.
     */
    private boolean mEnablePullRefresh = true, mPullRefreshing;
    /**
     * mPullLoading is the load-more counterpart and also blocks pulling. mFooterAdded keeps a
     * second setAdapter call from adding the footer again.
     */
    private boolean mEnablePullLoad, mPullLoading, mFooterAdded;
    /**
     * -1 means there is no previous touch y. onTouchEvent seeds it from the first event it sees,
     * so a move that arrives without a prior ACTION_DOWN gets a delta of 0 rather than one
     * measured from -1.
     */
    private float mLastY = -1;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The list listens to its own scroll state to trigger load-more at the end. A ListView
        // holds one scroll listener, so a later setOnScrollListener call would replace this one.
        super.setOnScrollListener(this);
        mHeaderView = new XListViewHeader(context);
        // The header is added at construction and is not selectable. Its container starts at
        // height 0, so it takes no room.
        addHeaderView(mHeaderView, null, false);
        mFooterView = new XListViewFooter(context);
        // The footer's content stays hidden until setPullLoadEnable(true).
        mFooterView.show(false);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, as the last view, before the adapter is set.
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    /**
     * Turning load-more on shows the footer in its normal state and makes a tap on it call
     * startLoadMore. Turning it off hides the footer and drops the tap; startLoadMore then does
     * nothing, because mEnablePullLoad is false.
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooterView.show(enable);
        if (enable) {
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        } else {
            mFooterView.setOnClickListener(null);
        }
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    public XListViewFooter getFooterView() {
        return mFooterView;
    }

    /**
     * Ends a refresh by collapsing the header to 0 and resetting its hint. A call while not
     * refreshing does nothing, so the owner may call it after any finished request.
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderView.setVisibleHeight(0);
            mHeaderView.setState(XListViewHeader.STATE_NORMAL);
        }
    }

    /**
     * Ends a page load and puts the footer back to its hint. It does nothing unless a load is
     * running.
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
        }
    }

    private void startLoadMore() {
        // Allows one request at a time: no load while a page or a refresh is in flight. With no
        // listener nothing starts, so the footer is not left in its loading state with no one to
        // stop it.
        if (mEnablePullLoad && !mPullLoading && !mPullRefreshing && mListViewListener != null) {
            mPullLoading = true;
            mFooterView.setState(XListViewFooter.STATE_LOADING);
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta is taken from the previous event's raw screen y; a positive value
                // means the finger moved down.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Pulling applies only with the first row at the top, and only when the header is
                // already open or the finger goes down. So an upward move at the top can shrink an
                // open header but never opens a closed one.
                if (mEnablePullRefresh && !mPullRefreshing && !mPullLoading && getFirstVisiblePosition() == 0
                        && (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
                    // The header grows by a fraction of the travel: a 90 px move adds 90 / 1.8 =
                    // 50 px. A negative result is clamped to 0 by setVisibleHeight.
                    mHeaderView.setVisibleHeight(mHeaderView.getVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
                    // The state turns READY once the header is taller than its content height. A
                    // release uses the same test to start the refresh.
                    mHeaderView.setState(mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()
                            ? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
                    // Keeps the header row at the top while it grows.
                    setSelection(0);
                }
                break;
            default:
                // Every other action, including ACTION_UP and ACTION_CANCEL, ends the gesture and
                // clears the last y.
                mLastY = -1;
                if (mHeaderView.getVisibleHeight() > 0 && !mPullRefreshing) {
                    // Released past the content height, the header stays open at exactly its
                    // content height while onRefresh runs. Otherwise, or with no listener, it
                    // snaps shut.
                    if (mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight() && mListViewListener != null) {
                        mPullRefreshing = true;
                        mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
                        mHeaderView.setVisibleHeight(mHeaderView.getContentHeight());
                        mListViewListener.onRefresh();
                    } else {
                        mHeaderView.setVisibleHeight(0);
                    }
                }
                break;
        }
        // The list still handles every event itself, so scrolling and clicks go on as usual.
        return super.onTouchEvent(ev);
    }

    /**
     * With a header and footer added, getAdapter() counts those rows too, so count - 1 is the
     * footer's position, and the last test requires at least one data row. Example: 1 header, 10
     * rows and 1 footer give a count of 12, and a stop with position 11 last visible loads more.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A scroll that comes to rest with the footer in view asks for the next page.
        if (scrollState == SCROLL_STATE_IDLE && getAdapter() != null
                && getLastVisiblePosition() == getAdapter().getCount() - 1
                && getAdapter().getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
