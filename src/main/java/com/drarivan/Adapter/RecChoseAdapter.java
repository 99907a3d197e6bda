/*
 * Adapter over a caller-owned list of RecChoseItem. getView builds a row once per recycled view,
 * placing the text and the mark on a grid of height/3 units. On each bind it sets the text, the
 * text colour and the mark's visibility from IsSel. The adapter never changes IsSel itself: the
 * choice moves only when the caller updates the items and asks the list to redraw.
 */
package com.drarivan.Adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivan.iovedoez.R;
import com.drarivan.lgUtil.lgUtil;

import java.util.List;

/**
 * Rows of the settings screen's bottom chooser, each as tall as a settings row. The current choice
 * (IsSel) is coloured and marked. Clicks are handled by the ListView's item listener.
 */
public class RecChoseAdapter extends BaseAdapter {
	private final String TAG = "RecChoseAdapter";

	private List<RecChoseItem> mItemList = null;
	private LayoutInflater inflater;
	private float width = 0;
	private float height = 0;

	// ======================================================
	public RecChoseAdapter(Context context, List<RecChoseItem> ItemList, float width, float height) {
		super();
		inflater = LayoutInflater.from(context);
		mItemList = ItemList;
		this.width = width;
		this.height = height;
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

	// -------------------------------------------------------
	static class ViewHolde {
		private TextView Text = null;   // 选项文字
		private ImageView SelImg = null; // 选中标记
	}

	// -------------------------------------------------------
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolde viewHolde = null;
		if (view == null) {
			view = inflater.inflate(R.layout.rec_chose_adapter_layout, null);
			viewHolde = new ViewHolde();
			viewHolde.Text = (TextView) view.findViewById(R.id.recChoseAptText);
			viewHolde.SelImg = (ImageView) view.findViewById(R.id.recChoseAptSelImg);
			view.setTag(viewHolde);

			// ks is a third of the row height. For height 150 and width 1080, ks is 50: the text
			// runs from x 50 to 980 and the mark is a 50 px square at x 980, y 50.
			float ks = height / 3;
			view.setLayoutParams(new AbsListView.LayoutParams((int) width, (int) height));
			lgUtil.setViewFLayout(ks, 0, width - ks * 3, height, viewHolde.Text);
			lgUtil.setViewFLayout(width - ks * 2, ks, ks, ks, viewHolde.SelImg);
			viewHolde.Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 3);
		} else {
			viewHolde = (ViewHolde) view.getTag();
		}
		RecChoseItem mItem = mItemList.get(position);
		viewHolde.Text.setText(mItem.str);
		// Colour and mark are both set on every bind, so a recycled row never keeps an earlier
		// choice.
		viewHolde.Text.setTextColor(mItem.IsSel ? 0xFF48D9B2 : 0xFF333333);
		viewHolde.SelImg.setVisibility(mItem.IsSel ? View.VISIBLE : View.INVISIBLE);
		return view;
	}
}
