// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), which no registry
// serves: builds the items of one row's swipe menu; SwipeMenuListView calls it for each row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
