// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), which no Maven registry serves:
// a ListView whose rows show, beside the adapter's row view, the menu items that the menu
// creator builds for them; tapping an item reports onMenuItemClick(position, menu, index).
// Tapping the rest of the row still makes an ordinary item click.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;

	public SwipeMenuListView(Context context) {
		super(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
		invalidateViews();
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	private View createMenuItemView(final SwipeMenu menu, final int index, final int position) {
		SwipeMenuItem item = menu.getMenuItem(index);
		TextView view = new TextView(getContext());
		view.setGravity(Gravity.CENTER);
		// Title colour and size are fixed here, while the real SwipeMenuItem carries its own, set
		// by setTitleColor and setTitleSize.
		view.setTextColor(Color.WHITE);
		view.setTextSize(15);
		view.setText(item.getTitle());
		if (item.getBackground() != null) {
			view.setBackgroundDrawable(item.getBackground());
		}
		if (item.getIcon() != null) {
			item.getIcon().setBounds(0, 0, item.getIcon().getIntrinsicWidth(), item.getIcon().getIntrinsicHeight());
			view.setCompoundDrawables(null, item.getIcon(), null, null);
		}
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnMenuItemClickListener != null) {
					// The returned boolean is ignored here; in the real library a false return
					// closes the opened menu.
					mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
				}
			}
		});
		view.setLayoutParams(new LinearLayout.LayoutParams(
				item.getWidth() > 0 ? item.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	/** Wraps each row view of the adapter in a row that also holds the menu items. */
	private class MenuAdapter implements WrapperListAdapter {

		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row;
			View content;
			if (convertView instanceof LinearLayout && convertView.getTag() == MenuAdapter.this) {
				row = (LinearLayout) convertView;
				content = mAdapter.getView(position, row.getChildAt(0), parent);
			} else {
				row = new LinearLayout(getContext());
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setTag(MenuAdapter.this);
				content = mAdapter.getView(position, null, parent);
			}
			row.removeAllViews();
			row.addView(content, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
			// The menu items are always shown beside the row content, whereas the real
			// SwipeMenuListView keeps them hidden until the row is swiped open.
			if (mMenuCreator != null) {
				SwipeMenu menu = new SwipeMenu(getContext());
				mMenuCreator.create(menu);
				for (int i = 0; i < menu.getMenuItems().size(); i++) {
					row.addView(createMenuItemView(menu, i, position));
				}
			}
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}
}
