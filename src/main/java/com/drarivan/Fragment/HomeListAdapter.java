/*
 * Feeds a ListView from a list of items, where each row has a picture and a text that a subclass
 * fills in. The constructor fixes the picture width once. getView then reuses or inflates a row,
 * sizes its picture and hands the item to SetItemView. The list is held by reference, so the owner
 * changes it in place and then calls notifyDataSetChanged.
 */
package com.drarivan.Fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivan.iovedoez.R;

import java.util.List;

/**
 * The rows of the Messages and Album tabs: a picture a third of the screen wide, and a text.
 */
abstract class HomeListAdapter<T> extends BaseAdapter {

	private final List<T> mItemList;
	private final LayoutInflater inflater;
	private final int ThumW;

	HomeListAdapter(Context context, List<T> ItemList, int width) {

		inflater = LayoutInflater.from(context);
		mItemList = ItemList;
		// Integer division, so a width of 1080 gives 360.
		ThumW = width / 3;
	}

	/**
	 * Shows the item in the row's picture and text.
	 */
	abstract void SetItemView(T item, ImageView img, TextView text, int ThumW);

	@Override
	public int getCount() {

		return mItemList.size();
	}

	@Override
	public Object getItem(int position) {

		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The position doubles as the id, so an id names a row only until the list changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		// A recycled row is reused; only a new one is inflated, and it is not attached because the
		// ListView adds it itself.
		if (view == null) {

			view = inflater.inflate(R.layout.home_list_item, parent, false);
		}
		ImageView img = (ImageView) view.findViewById(R.id.HomeItemImg);
		TextView text = (TextView) view.findViewById(R.id.HomeItemText);
		// The size is set on every call, recycled rows included; a width of 360 gives a height of
		// 360 * 9 / 16 = 202 after integer division.
		img.getLayoutParams().width = ThumW;
		img.getLayoutParams().height = ThumW * 9 / 16;
		SetItemView(mItemList.get(position), img, text, ThumW);
		return view;
	}
}
