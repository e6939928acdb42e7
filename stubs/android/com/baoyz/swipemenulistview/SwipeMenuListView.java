// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), which no registry
// serves: a ListView whose rows each carry a hidden strip of menu buttons (built by the
// SwipeMenuCreator). A swipe to the left over a row shows its strip, a swipe to the right or a
// tap on a button hides it again; a tap on a button calls
// OnMenuItemClickListener.onMenuItemClick(row position, menu, button index).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private int openPosition = INVALID_POSITION;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
        openPosition = INVALID_POSITION;
        // Rows already built get their menus now.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof MenuRow) {
                MenuRow row = (MenuRow) getChildAt(i);
                row.bindMenu(row.position);
            }
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openPosition = INVALID_POSITION;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(dx) > slop && Math.abs(dx) > Math.abs(dy) && downPosition != INVALID_POSITION) {
                    if (dx < 0) {
                        showMenu(downPosition);
                    } else {
                        showMenu(INVALID_POSITION);
                    }
                    // The swipe is no tap: the row and its children see it cancelled.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Shows the menu strip of the row at position (and hides any other); INVALID_POSITION hides all.
     */
    private void showMenu(int position) {
        openPosition = menuCreator == null ? INVALID_POSITION : position;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof MenuRow) {
                MenuRow row = (MenuRow) getChildAt(i);
                // The strip shows or hides at once by visibility and the row does not slide,
                // unlike the library, where the row's content scrolls aside with an animation to
                // uncover the menu.
                row.strip.setVisibility(row.position == openPosition && row.strip.getChildCount() > 0 ? VISIBLE : GONE);
            }
        }
    }

    /**
     * A row: the wrapped adapter's view, then the strip of menu buttons (hidden until swiped).
     */
    private class MenuRow extends LinearLayout {

        final LinearLayout strip;
        View content;
        int position;
        SwipeMenu menu;

        MenuRow(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            strip = new LinearLayout(context);
            strip.setOrientation(HORIZONTAL);
            strip.setVisibility(GONE);
            addView(strip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        void setContent(View view) {
            if (content != view) {
                if (content != null) {
                    removeView(content);
                }
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                // The row keeps a fixed height the view asks for; it takes the width left of the strip.
                ViewGroup.LayoutParams asked = view.getLayoutParams();
                int height = asked != null && asked.height > 0 ? asked.height : ViewGroup.LayoutParams.WRAP_CONTENT;
                content = view;
                addView(view, 0, new LayoutParams(0, height, 1f));
            }
        }

        void bindMenu(final int rowPosition) {
            position = rowPosition;
            strip.removeAllViews();
            menu = new SwipeMenu(getContext());
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                strip.addView(button(items.get(i), i),
                        new LayoutParams(items.get(i).getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
            }
            strip.setVisibility(rowPosition == openPosition && items.size() > 0 ? VISIBLE : GONE);
        }

        private View button(SwipeMenuItem item, final int index) {
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            if (item.getBackground() != null) {
                button.setBackground(item.getBackground());
            }
            if (item.getIcon() != 0) {
                button.setCompoundDrawablesWithIntrinsicBounds(0, item.getIcon(), 0, 0);
            }
            if (item.getTitle() != null) {
                button.setText(item.getTitle());
            }
            if (item.getTitleSize() > 0) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            if (item.hasTitleColor()) {
                button.setTextColor(item.getTitleColor());
            }
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean keepOpen = onMenuItemClickListener != null
                            && onMenuItemClickListener.onMenuItemClick(position, menu, index);
                    if (!keepOpen) {
                        showMenu(INVALID_POSITION);
                    }
                }
            });
            return button;
        }
    }

    /**
     * Hands out the wrapped adapter's rows inside MenuRows.
     */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row;
            View content;
            if (convertView instanceof MenuRow) {
                row = (MenuRow) convertView;
                content = adapter.getView(position, row.content, row);
            } else {
                row = new MenuRow(parent.getContext());
                content = adapter.getView(position, null, row);
            }
            row.setContent(content);
            row.bindMenu(position);
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
