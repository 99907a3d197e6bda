/*
 * Adapter for the More tab's list, over a caller-owned List<MoreListItem> that is read on every
 * call. getView inflates a row once per recycled view, sizes it to width by width/7 and sets its
 * text sizes from that height. It then fills title and value from the item at the position.
 */
package com.drarivan.Adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarivan.iovedoez.R;

import java.util.List;

/**
 * The rows of the More tab, each width/7 high.
 */
public class MoreListAdapter extends BaseAdapter {

	private final String TAG = "MoreListAdapter";
	private List<MoreListItem> mItemList = null;
	private LayoutInflater inflater;
	private float width = 0;
	private float height = 0;

	public MoreListAdapter(Context context, List<MoreListItem> ItemList, int width) {

		super();
		inflater = LayoutInflater.from(context);
		mItemList = ItemList;
		this.width = width;
		// For width 1080, rows are about 154 px high, with title text about 51 px and value text
		// about 44 px.
		this.height = width / 7.0f;
	}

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

		return position;
	}

	static class ViewHolde {
		private TextView TitleText = null;
		private TextView ValueText = null;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolde viewHolde;
		if (view == null) {

			// Inflated against the parent without attaching; the fixed row size below then
			// replaces its layout params.
			view = inflater.inflate(R.layout.more_list_item, parent, false);
			viewHolde = new ViewHolde();
			viewHolde.TitleText = (TextView) view.findViewById(R.id.moreItemTitleText);
			viewHolde.ValueText = (TextView) view.findViewById(R.id.moreItemValueText);
			view.setLayoutParams(new AbsListView.LayoutParams((int) width, (int) height));
			viewHolde.TitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 3.0f);
			viewHolde.ValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 3.5f);
			view.setTag(viewHolde);
		} else {

			viewHolde = (ViewHolde) view.getTag();
		}

		MoreListItem item = mItemList.get(position);
		viewHolde.TitleText.setText(item.Title);
		// A null Value shows as empty text. The colour is set on every bind, so a recycled row
		// does not keep the previous item's colour.
		viewHolde.ValueText.setText(item.Value == null ? "" : item.Value);
		viewHolde.ValueText.setTextColor(item.IsNew ? 0xff48d9b2 : 0xff999999);
		return view;
	}
}
