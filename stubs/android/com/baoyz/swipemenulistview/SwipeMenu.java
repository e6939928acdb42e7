// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), which no registry
// serves: the items of one row's swipe menu, in the order they were added (the order is the index
// that SwipeMenuListView.OnMenuItemClickListener receives).
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    private final List<SwipeMenuItem> items = new ArrayList<>();

    SwipeMenu(Context context) {
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
