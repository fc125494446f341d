package com.sylero.bbuho.sports;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sylero.bbuho.R;

/**
 * Description:按日期分组的列表：每组第一行上面显示组头，当前组头固定在顶部；下拉刷新，底部点击加载更多
 */
public class StickyListHeadersListView extends ListView implements AbsListView.OnScrollListener {
    private static final float PULL_RESISTANCE = 1.8f;

    private AbsListView.OnScrollListener mScrollListener;
    private IXListViewListener mListViewListener;
    private WrapperAdapter mAdapter;
    private View mStickyHeader;

    //下拉刷新的头部
    private LinearLayout mHeaderView;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private int mHeaderHeight;
    private int mRefreshHeight;
    private boolean mEnablePullRefresh;
    private boolean mPullRefreshing;
    private float mLastY = -1;

    //加载更多的底部
    private TextView mFooterView;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(LinearLayout.VERTICAL);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderHint = new TextView(context);
        mHeaderTime = new TextView(context);
        mHeaderView.addView(mHeaderHint);
        mHeaderView.addView(mHeaderTime);
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mHeaderView.setVisibility(View.INVISIBLE);
        addHeaderView(mHeaderView, null, false);

        LinearLayout footer = new LinearLayout(context);
        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        int padding = mRefreshHeight / 4;
        mFooterView.setPadding(padding, padding, padding, padding);
        mFooterView.setText(R.string.list_load_more);
        mFooterView.setVisibility(View.GONE);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(mFooterView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
        super.setOnScrollListener(this);
    }

    public void setMyScrollListener(AbsListView.OnScrollListener l) {
        mScrollListener = l;
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            setVisibleHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setVisibleHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setText(R.string.list_load_more);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter == null ? null : new WrapperAdapter((StickyListHeadersAdapter) adapter);
        super.setAdapter(mAdapter);
    }

    private void startLoadMore() {
        if (mEnablePullLoad && !mPullLoading) {
            mPullLoading = true;
            mFooterView.setText(R.string.list_loading);
            if (mListViewListener != null) {
                mListViewListener.onLoadMore();
            }
        }
    }

    private void setVisibleHeight(int height) {
        mHeaderHeight = Math.max(0, height);
        mHeaderView.getLayoutParams().height = mHeaderHeight;
        mHeaderView.setVisibility(mHeaderHeight > 0 ? View.VISIBLE : View.INVISIBLE);
        mHeaderView.requestLayout();
        if (mPullRefreshing) {
            mHeaderHint.setText(R.string.list_refreshing);
        } else if (mHeaderHeight > mRefreshHeight) {
            mHeaderHint.setText(R.string.list_release_refresh);
        } else {
            mHeaderHint.setText(R.string.list_pull_refresh);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mLastY = ev.getRawY();
        }
        return super.onInterceptTouchEvent(ev);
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
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (mHeaderHeight > 0 || deltaY > 0)) {
                    setVisibleHeight((int) (mHeaderHeight + deltaY / PULL_RESISTANCE));
                    setSelection(0);
                    return true;
                }
                break;
            default:
                mLastY = -1;
                if (mEnablePullRefresh && !mPullRefreshing && mHeaderHeight > 0) {
                    if (mHeaderHeight > mRefreshHeight) {
                        mPullRefreshing = true;
                        setVisibleHeight(mRefreshHeight);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    } else {
                        setVisibleHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    //画固定在顶部的组头，下一组的组头到顶时把它推上去
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int position = getFirstVisiblePosition() - getHeaderViewsCount();
        if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        mStickyHeader = mAdapter.mDelegate.getHeaderView(position, mStickyHeader, this);
        mStickyHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mStickyHeader.layout(0, 0, getWidth(), mStickyHeader.getMeasuredHeight());
        int offset = 0;
        View next = getChildAt(1);
        if (next instanceof Row && ((Row) next).mFirst) {
            offset = Math.min(0, next.getTop() - mStickyHeader.getHeight());
        }
        canvas.save();
        canvas.translate(0, offset);
        mStickyHeader.draw(canvas);
        canvas.restore();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        invalidate();
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    //一行：组的第一行带组头
    private static class Row extends LinearLayout {
        private View mHeader;
        private View mItem;
        private boolean mFirst;

        Row(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }
    }

    private static class WrapperAdapter extends BaseAdapter {
        private final StickyListHeadersAdapter mDelegate;

        WrapperAdapter(StickyListHeadersAdapter delegate) {
            mDelegate = delegate;
            mDelegate.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return mDelegate.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mDelegate.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mDelegate.getItemId(position);
        }

        @Override
        public int getViewTypeCount() {
            return mDelegate.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return mDelegate.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView == null ? new Row(parent.getContext()) : (Row) convertView;
            row.removeAllViews();
            boolean first = position == 0 || !mDelegate.getHeaderId(position).equals(mDelegate.getHeaderId(position - 1));
            if (first) {
                row.mHeader = mDelegate.getHeaderView(position, row.mHeader, row);
                row.addView(row.mHeader);
            }
            row.mItem = mDelegate.getView(position, row.mItem, row);
            row.addView(row.mItem);
            row.mFirst = first;
            return row;
        }
    }
}
