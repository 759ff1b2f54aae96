// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), which no Maven registry serves:
// builds the menu items of a row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
