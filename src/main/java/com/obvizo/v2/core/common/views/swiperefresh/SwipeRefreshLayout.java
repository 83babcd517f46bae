/*
 * Frames a RecyclerView found among its inflated children and turns gestures and scrolling into
 * two callbacks. A downward drag made while the list cannot scroll further up is taken from the
 * children once it passes the touch slop, and releasing it more than 64 dp below its start shows
 * the top spinner and calls onRefresh. Each scroll event checks whether the last item is visible
 * and, if so, shows the bottom spinner and calls onLoadMore. The owner must clear setRefreshing
 * and setLoadingMore when the work ends, because those flags block new requests, and must enable
 * paging with setLoadMoreEnabled.
 */
package com.obvizo.v2.core.common.views.swiperefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds a list: pulling down at its top asks for a refresh, reaching its last item asks for the next
 * page. A spinner at the top shows the refresh, one at the bottom the next page.
 */
public class SwipeRefreshLayout extends FrameLayout {

    public interface Callbacks {
        void onRefresh();

        void onLoadMore();
    }

    private Callbacks mCallbacks;
    private ProgressBar mRefreshProgress;
    private ProgressBar mLoadMoreProgress;
    private RecyclerView mList;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private boolean mLoadMoreEnabled;
    private boolean mPulling;
    private float mDownY;
    private int mTouchSlop;
    private int mPullDistance;

    public SwipeRefreshLayout(Context context) {
        super(context);
        init(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullDistance = dp(64);
        mRefreshProgress = new ProgressBar(context);
        mRefreshProgress.setVisibility(GONE);
        // Both spinners are added before the inflated children, which is why onFinishInflate
        // brings them to the front.
        addView(mRefreshProgress, new LayoutParams(dp(40), dp(40), Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        mLoadMoreProgress = new ProgressBar(context);
        mLoadMoreProgress.setVisibility(GONE);
        addView(mLoadMoreProgress, new LayoutParams(dp(32), dp(32), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRefreshProgress.bringToFront();
        mLoadMoreProgress.bringToFront();
        // Depth-first, the first RecyclerView among the descendants. If none is found, or the
        // layout is built in code, paging never triggers and pulls act as if the list were at its
        // top.
        mList = findList(this);
        if (mList != null) {
            // Also called after each layout that changes the shown items, so a page that fits on
            // the screen asks for the next one too.
            mList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    checkLoadMore();
                }
            });
        }
    }

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        if (refreshing) {
            // Below the list's top padding, which leaves room for an overlaying navbar.
            ((LayoutParams) mRefreshProgress.getLayoutParams()).topMargin = (mList != null ? mList.getPaddingTop() : 0) + dp(8);
            mRefreshProgress.bringToFront();
        }
        mRefreshProgress.setVisibility(refreshing ? VISIBLE : GONE);
    }

    public void setLoadingMore(boolean loadingMore) {
        mLoadingMore = loadingMore;
        mLoadMoreProgress.setVisibility(loadingMore ? VISIBLE : GONE);
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        mLoadMoreEnabled = loadMoreEnabled;
    }

    private void checkLoadMore() {
        // Each guard stops a duplicate or unwanted request: paging is off, a page is already
        // loading, a refresh is running, there is no one to tell, or there is nothing to count.
        if (!mLoadMoreEnabled || mLoadingMore || mRefreshing || mCallbacks == null || mList.getAdapter() == null) {
            return;
        }
        int count = mList.getAdapter().getItemCount();
        RecyclerView.LayoutManager manager = mList.getLayoutManager();
        // With 20 items, a last visible position of 19 triggers. An empty list never triggers, and
        // neither do layout managers other than LinearLayoutManager and its subclasses.
        if (count > 0 && manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= count - 1) {
            // The flag is set before the callback, so scroll events during the load return early.
            setLoadingMore(true);
            mCallbacks.onLoadMore();
        }
    }

    private void refresh() {
        setRefreshing(true);
        if (mCallbacks != null) {
            mCallbacks.onRefresh();
        }
    }

    private boolean canListScrollUp() {
        // Direction -1 asks about scrolling toward the top; the result is false at the top and
        // when there is no list.
        return mList != null && mList.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A pull starts only with a downward move past the slop, while no refresh runs and
                // the list is at its top; upward or small moves go to the children.
                if (!mRefreshing && !canListScrollUp() && event.getY() - mDownY > mTouchSlop) {
                    mPulling = true;
                }
                break;
            default:
                // Up, cancel and other actions clear the pull. Once this method returns true, the
                // rest of the gesture goes to onTouchEvent instead.
                mPulling = false;
                break;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mRefreshing && !canListScrollUp() && event.getY() - mDownY > mTouchSlop) {
                    mPulling = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The pull must also travel more than 64 dp from the down point, which is 168 px
                // at density 2.625.
                if (mPulling && !mRefreshing && event.getY() - mDownY > mPullDistance) {
                    refresh();
                }
                mPulling = false;
                break;
            default:
                mPulling = false;
                break;
        }
        // Always true, so this view also keeps any gesture that reaches it because no child took
        // the down event.
        return true;
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }
}
