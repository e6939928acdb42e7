/*
 * Builds every child up front. populate asks the adapter for each position without recycling,
 * attaches a click handler and adds the view. The observer reruns populate on every data change,
 * which also scrolls back to the top and re-arms the load-more signal. onMeasure and onLayout walk
 * the children in the same order with the same shortest-column rule, so both passes put each child
 * in the same column. Scrolling moves the view's own scrollY, clamped to the measured content
 * height.
 */
package in.zalvelin.store_exchange_instacash.HelperClasses.StaggeredGridView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A plain grid of adapter views: every item is a direct child, put in the shortest column. The grid
 * scrolls vertically when its items are taller than the view, and reports the end of the list once.
 */
public class StaggeredGridView extends ViewGroup {

    public interface OnItemClickListener {
        void onItemClick(StaggeredGridView parent, View view, int position, long id);
    }

    public interface OnLoadmoreListener {
        void onLoadmore();
    }

    private ListAdapter mAdapter;
    private int mColumnCount = 2;
    private int mItemMargin = 0;
    private int mContentHeight = 0;
    private OnItemClickListener mOnItemClickListener;
    private OnLoadmoreListener mOnLoadmoreListener;
    /**
     * Set once onLoadmore has fired; only populate clears it.
     */
    private boolean mLoadmoreSent = false;
    /**
     * The system distance a finger must move before a move counts as a scroll.
     */
    private final int mTouchSlop;
    private float mLastY;
    private boolean mDragging;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // Detaches the old adapter so its changes no longer rebuild this grid.
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        populate();
    }

    public void setColumnCount(int columnCount) {
        mColumnCount = Math.max(1, columnCount);
        requestLayout();
    }

    public void setItemMargin(int margin) {
        mItemMargin = margin;
        requestLayout();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        mOnLoadmoreListener = listener;
    }

    private void populate() {
        removeAllViews();
        // New content starts at the top.
        scrollTo(0, 0);
        mLoadmoreSent = false;
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            // Passes no recycled view, so every populate builds fresh children.
            final View child = mAdapter.getView(i, null, this);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // The id is read from the adapter at click time.
                        mOnItemClickListener.onItemClick(StaggeredGridView.this, v, position, mAdapter.getItemId(position));
                    }
                }
            });
            addView(child);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For example, width 1000, no padding, margin 10 and 2 columns give (1000 - 30) / 2 = 485.
        // Math.max keeps a very narrow view at 0.
        int columnWidth = Math.max(0, (width - getPaddingLeft() - getPaddingRight() - mItemMargin * (mColumnCount + 1)) / mColumnCount);
        int[] columnBottoms = new int[mColumnCount];
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // A child whose layout params fix a positive height gets exactly that height;
            // otherwise it picks its own.
            int childHeightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY), childHeightSpec);
            // Each child adds a margin plus its height to the column it lands in.
            int column = shortestColumn(columnBottoms);
            columnBottoms[column] += mItemMargin + child.getMeasuredHeight();
        }
        int tallest = 0;
        for (int bottom : columnBottoms) {
            tallest = Math.max(tallest, bottom);
        }
        // Adds one more margin below the tallest column, plus padding. For example, column bottoms
        // of 300 and 250 with margin 10 and no padding give 310.
        mContentHeight = tallest + mItemMargin + getPaddingTop() + getPaddingBottom();
        // The view may end up shorter than mContentHeight; the full height is kept for scroll
        // limits.
        setMeasuredDimension(width, resolveSize(mContentHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int[] columnBottoms = new int[mColumnCount];
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int column = shortestColumn(columnBottoms);
            // Children were all measured at the column width, so each child's measured width is
            // the column step.
            int left = getPaddingLeft() + mItemMargin + column * (child.getMeasuredWidth() + mItemMargin);
            int top = getPaddingTop() + mItemMargin + columnBottoms[column];
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            columnBottoms[column] += mItemMargin + child.getMeasuredHeight();
        }
        // Runs after each layout, so a grid whose content already fits fires load-more right away.
        checkLoadmore();
    }

    private int shortestColumn(int[] columnBottoms) {
        int column = 0;
        for (int c = 1; c < columnBottoms.length; c++) {
            // Strictly smaller only, so ties go to the leftmost column.
            if (columnBottoms[c] < columnBottoms[column]) {
                column = c;
            }
        }
        return column;
    }

    private void checkLoadmore() {
        // An empty grid never fires. The signal fires once the visible bottom reaches the
        // content's end.
        if (!mLoadmoreSent && mOnLoadmoreListener != null && getChildCount() > 0
                && getScrollY() + getHeight() >= mContentHeight) {
            mLoadmoreSent = true;
            mOnLoadmoreListener.onLoadmore();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastY = ev.getY();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - mLastY) > mTouchSlop) {
            mDragging = true;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                // Returning true keeps the gesture coming when the touch starts in a gap between
                // tiles.
                return true;
            case MotionEvent.ACTION_MOVE:
                int maxScroll = Math.max(0, mContentHeight - getHeight());
                // Moving the finger up scrolls down. For example, with content 1500, height 1000
                // and scrollY 480, a 50 px swipe up gives 530, clamped to 500.
                int y = Math.min(maxScroll, Math.max(0, getScrollY() + (int) (mLastY - ev.getY())));
                mLastY = ev.getY();
                scrollTo(0, y);
                checkLoadmore();
                return true;
            default:
                // Up and cancel end the drag.
                mDragging = false;
                return true;
        }
    }
}
