/*
 * Adapter over a caller-owned list of lgTRecNode timers. getView lays out a recycled view once and
 * attaches the shared click listener to the delete button and both time strips. SetItemView fills
 * the entry and writes its position into the tags of those three views. The listener reads that
 * tag and the clicked view's id to find the entry and the action, and passes this adapter to
 * Interface along with them. updataView redraws one visible entry after the caller edits its
 * times.
 */
package com.drarivan.Adapter;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivan.iovedoez.R;
import com.drarivan.lgUtil.lgUtil;
import com.drarivan.lgp2plib.LgP2P;
import com.drarivan.myView.lgLc;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Entries of the timed-recording list, each three rows tall: "Timer N" with a delete button, the
 * start time and the end time (HH:MM from seconds of the day). A click on delete, start or end is
 * handed to Interface with the entry's position.
 */
public class TimmingAdapter extends BaseAdapter {
	private final String TAG = "TimmingAdapter";

	/**
	 * When null, clicks are dropped after the bounds check.
	 */
	public TimmingAdapterInterface Interface = null;
	/**
	 * Held by reference. After an entry is removed, the caller rebinds the list, because both the
	 * tags and the "Timer N" titles come from positions.
	 */
	private ArrayList<LgP2P.lgTRecNode> mItemList = null;
	private Context Ctx = null;
	private LayoutInflater inflater;
	private float width = 0;
	private float height = 0;

	// ======================================================
	public interface TimmingAdapterInterface {
		void onTimmingAdapterItemClick(TimmingAdapter Adap, int position, TimmingAdapter.EType mEType);
	}

	public enum EType {
		Start, End, Delete,
	}

	// ======================================================
	public TimmingAdapter(Context context, ArrayList<LgP2P.lgTRecNode> ItemList, float width, float height) {
		super();
		Ctx = context;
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
		private TextView TitleText = null;      // 定时N
		private TextView DelBtn = null;         // 删除按钮
		private FrameLayout StartView = null;   // 开始时间行
		private TextView StartLabel = null;
		private TextView StartText = null;
		private FrameLayout EndView = null;     // 结束时间行
		private TextView EndLabel = null;
		private TextView EndText = null;
	}

	// -------------------------------------------------------
	View.OnClickListener timAptBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the entry's position, rewritten on every bind.
			int position = (Integer) v.getTag();
			// A tag left over from before a deletion is logged and ignored.
			if (position < 0 || position >= mItemList.size()) {
				Log.e(TAG, "onClick: " + position);
				return;
			}
			if (Interface == null) return;
			// Only these three ids act; the title has no listener.
			switch (v.getId()) {
			case R.id.timAptDelBtn:
				Interface.onTimmingAdapterItemClick(TimmingAdapter.this, position, EType.Delete);
				break;
			case R.id.timAptStartView:
				Interface.onTimmingAdapterItemClick(TimmingAdapter.this, position, EType.Start);
				break;
			case R.id.timAptEndView:
				Interface.onTimmingAdapterItemClick(TimmingAdapter.this, position, EType.End);
				break;
			}
		}
	};

	// -------------------------------------------------------
	private String getTimeStr(long TimeS) {
		// Converts seconds of the day to HH:MM, dropping seconds and wrapping hours at 24: 30600
		// gives "08:30", 86399 gives "23:59" and 86400 gives "00:00".
		return String.format(Locale.ENGLISH, "%02d:%02d", (TimeS / 3600) % 24, (TimeS / 60) % 60);
	}

	private void SetItemView(int position, ViewHolde viewHolde) {
		LgP2P.lgTRecNode mNode = mItemList.get(position);
		if (mNode == null) return;
		// Entries are numbered from 1 by position, so titles renumber when the list changes and is
		// rebound.
		viewHolde.TitleText.setText(String.format(Locale.ENGLISH, lgLc.Str(Ctx, R.string.TimmingApt_Title), position + 1));
		viewHolde.StartText.setText(getTimeStr(mNode.StartTimeS));
		viewHolde.EndText.setText(getTimeStr(mNode.EndTimeS));
		// Rewritten on every bind, because recycled views move between positions.
		viewHolde.DelBtn.setTag(position);
		viewHolde.StartView.setTag(position);
		viewHolde.EndView.setTag(position);
	}

	// -------------------------------------------------------
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolde viewHolde = null;
		if (view == null) {
			view = inflater.inflate(R.layout.timming_adapter_layout, null);
			viewHolde = new ViewHolde();
			viewHolde.TitleText = (TextView) view.findViewById(R.id.timAptTitle);
			viewHolde.DelBtn = (TextView) view.findViewById(R.id.timAptDelBtn);
			viewHolde.StartView = (FrameLayout) view.findViewById(R.id.timAptStartView);
			viewHolde.StartLabel = (TextView) view.findViewById(R.id.timAptStartLabel);
			viewHolde.StartText = (TextView) view.findViewById(R.id.timAptStartText);
			viewHolde.EndView = (FrameLayout) view.findViewById(R.id.timAptEndView);
			viewHolde.EndLabel = (TextView) view.findViewById(R.id.timAptEndLabel);
			viewHolde.EndText = (TextView) view.findViewById(R.id.timAptEndText);
			view.setTag(viewHolde);

			// Three rows of height/3: title with delete, start, end.
			float rh = height / 3;
			// For height 300 and width 1080: rh is 100, pad 25 and bw 160. The title is 845 wide,
			// and the delete button is 160 by about 67 at x 895, y about 17.
			float pad = rh / 4;
			float bw = rh * 1.6f;
			view.setLayoutParams(new AbsListView.LayoutParams((int) width, (int) height));
			lgUtil.setViewFLayout(pad, 0, width - pad * 3 - bw, rh, viewHolde.TitleText);
			lgUtil.setViewFLayout(width - pad - bw, rh / 6, bw, rh * 2 / 3, viewHolde.DelBtn);
			// The strips span the full width, so the whole strip takes the click. Their label and
			// time are placed relative to the strip: the label on the left half, the time on the
			// right half ending pad before the edge.
			lgUtil.setViewFLayout(0, rh, width, rh, viewHolde.StartView);
			lgUtil.setViewFLayout(0, rh * 2, width, rh, viewHolde.EndView);
			lgUtil.setViewFLayout(pad, 0, width / 2, rh, viewHolde.StartLabel);
			lgUtil.setViewFLayout(width / 2, 0, width / 2 - pad, rh, viewHolde.StartText);
			lgUtil.setViewFLayout(pad, 0, width / 2, rh, viewHolde.EndLabel);
			lgUtil.setViewFLayout(width / 2, 0, width / 2 - pad, rh, viewHolde.EndText);
			// rh 100 gives 31.25 px text; the delete button's text is 90% of that.
			float TextSz = rh / 3.2f;
			viewHolde.TitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSz);
			viewHolde.DelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSz * 0.9f);
			viewHolde.StartLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSz);
			viewHolde.StartText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSz);
			viewHolde.EndLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSz);
			viewHolde.EndText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSz);
			// These three views are exactly the ones whose ids onClick handles.
			viewHolde.DelBtn.setOnClickListener(timAptBtnClick);
			viewHolde.StartView.setOnClickListener(timAptBtnClick);
			viewHolde.EndView.setOnClickListener(timAptBtnClick);
		} else {
			viewHolde = (ViewHolde) view.getTag();
		}
		SetItemView(position, viewHolde);
		return view;
	}

	// -------------------------------------------------------
	public void updataView(int position, ListView listView) {
		// Only a row on screen is refreshed; getChildAt counts from the first visible row.
		int firstItemPosition = listView.getFirstVisiblePosition();
		int lastItemPosition = listView.getLastVisiblePosition();
		if (position >= firstItemPosition && position <= lastItemPosition) {
			View childView = listView.getChildAt(position - firstItemPosition);
			if (childView != null && childView.getTag() instanceof ViewHolde) {
				SetItemView(position, (ViewHolde) childView.getTag());
			}
		}
	}
}
