/*
 * Binds DLListItem rows for a ListView. getView inflates and lays out each new row once, keeping
 * its widgets in a ViewHolde tag, and SetItemView fills them from the item's DlState, FileSize and
 * RecvSize. The owner calls setList before rows can show; getCount reports zero until then. All
 * button clicks share one listener, which reads the row position from the button's tag and passes
 * the whole list and that position to Interface. updataView lets the owner redraw one visible row
 * during a download without rebinding the whole list.
 */
package com.drarivan.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarivan.application.DownloadActivity;
import com.drarivan.iovedoez.R;
import com.drarivan.lgp2plib.LgP2P;
import com.drarivan.myView.lgLc;

import java.util.ArrayList;
import java.util.Locale;

import static com.drarivan.application.DownloadActivity.setViewFLayout;

/**
 * Rows of one day's SD-card recordings: thumbnail, name, size or download progress, and a button
 * that downloads, stops or dequeues the file. In Selected mode a check box replaces the button.
 */
public class DLAdapter extends BaseAdapter {
	private final String TAG = "DLAdapter";

	/**
	 * Receives button clicks; when null, a click is dropped after the bounds check.
	 */
	public DLAdapterInterface Interface = null;
	/**
	 * SetItemView reads this on every bind, so after switching to Selected the owner rebinds
	 * (notifyDataSetChanged or updataView) to swap the button for the check box.
	 */
	public Model mModel = Model.Click;
	/**
	 * Held by reference, so changes the owner makes to these items show at the next bind.
	 */
	private ArrayList<DLListItem> mItemList = null;
	private Context Ctx = null;
	private LayoutInflater inflater;
	/**
	 * Row width in pixels; every child's position and size below is a fraction of it and of
	 * height.
	 */
	private float width = 0;
	private float height = 0;

	// ======================================================
	public interface DLAdapterInterface {
		void DLAdapterItemBtnClickCallback(ArrayList<DLListItem> list, int position);
	}

	public enum Model {
		Click, Selected,
	}

	// ======================================================
	public DLAdapter(Context context, float width) {
		super();
		Ctx = context;
		inflater = LayoutInflater.from(context);
		this.width = width;
		// A row is a quarter as high as it is wide; the thumbnail keeps 4:3 in it.
		this.height = width / 4.0f;
	}

	public void setList(ArrayList<DLListItem> list) {
		mItemList = list;
	}

	public ArrayList<DLListItem> getList() {
		return mItemList;
	}

	@Override
	public int getCount() {
		return (mItemList == null) ? 0 : mItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Used to check that a thumbnail exists before it is decoded.
	 */
	public static boolean fileIsExists(String path) {
		return LgP2P.FileIsExists(path);
	}

	// -------------------------------------------------------
	static class ViewHolde {
		private ImageView ThumbImg = null;                      // 缩略图
		private TextView NameText = null;                       // 文件名称
		private TextView StateText = null;                      // 大小 / 下载进度
		private ProgressBar DlProgress = null;                  // 下载进度条
		private Button DlBtn = null;                            // 下载 / 停止 / 取消等待
		private CheckBox SelBox = null;                         // 编辑模式选中
	}

	private View.OnClickListener dlAptBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the row position, rewritten on every bind.
			int position = (Integer) v.getTag();
			// Guards against a tag left over after the list was replaced or shortened.
			if (mItemList == null || position < 0 || position >= mItemList.size()) {
				Log.e(TAG, "onClick: " + position);
				return;
			}
			if (Interface != null) Interface.DLAdapterItemBtnClickCallback(mItemList, position);
		}
	};

	// -------------------------------------------------------
	private void SetItemView(int position, ViewHolde viewHolde) {
		DLListItem item = mItemList.get(position);
		if (item == null) return;
		viewHolde.NameText.setText(item.getFileName());

		// ------ 缩略图 ------------------------------------------------
		Bitmap thumb = null;
		// The thumbnail is the .jpg beside the downloaded file, so Folder/rec1.mp4 gives
		// Folder/rec1.jpg.
		String thumbPath = DLListItem.getThumbPath(item.getSaveFilePath());
		// Only a finished download is looked for on disk; a waiting or running one shows the
		// default image. The decode happens on every bind of the row.
		if (item.DlState == DLListItem.State.Dled && fileIsExists(thumbPath)) thumb = DownloadActivity.getLoacalBitmap(thumbPath);
		if (thumb != null) viewHolde.ThumbImg.setImageBitmap(thumb);
		else viewHolde.ThumbImg.setImageResource(R.mipmap.def_img);

		// ------ 状态 --------------------------------------------------
		String size = sizeText(item.FileSize);
		// Computed in long before the cast and clamped to 100; it is 0 when FileSize is 0 or less.
		// For example, 3 MB received of 12 MB gives 25.
		int percent = (item.FileSize > 0) ? (int) Math.min(100, item.RecvSize * 100 / item.FileSize) : 0;
		String state;
		int btnText, btnColor;
		// Each state sets the status text, the button label and its colour; Null, and any other
		// state, falls to default and offers a download.
		switch (item.DlState) {
			case DlWait:
				state = size + "  " + lgLc.Str(Ctx, R.string.DlState_Wait);
				btnText = R.string.DlBtn_Cancel;
				btnColor = 0xff999999;
				break;
			case Dling:
				state = String.format(Locale.ENGLISH, "%s / %s  %d%%", sizeText(item.RecvSize), size, percent);
				btnText = R.string.DlBtn_Stop;
				btnColor = 0xffff8c00;
				break;
			case Dled:
				state = size + "  " + lgLc.Str(Ctx, R.string.DlState_Done);
				btnText = R.string.DlBtn_Done;
				btnColor = 0xff2e7d32;
				break;
			default:
				state = size;
				btnText = R.string.DlBtn_Download;
				btnColor = 0xff48d9b2;
				break;
		}
		viewHolde.StateText.setText(state);
		// INVISIBLE keeps the bar's space, so nothing shifts when a download starts.
		viewHolde.DlProgress.setVisibility(item.DlState == DLListItem.State.Dling ? View.VISIBLE : View.INVISIBLE);
		viewHolde.DlProgress.setProgress(percent);
		viewHolde.DlBtn.setText(lgLc.Str(Ctx, btnText));
		viewHolde.DlBtn.setBackgroundColor(btnColor);

		// ------ 编辑模式 -----------------------------------------------
		boolean sel = mModel == Model.Selected;
		viewHolde.DlBtn.setVisibility(sel ? View.GONE : View.VISIBLE);
		viewHolde.SelBox.setVisibility(sel ? View.VISIBLE : View.GONE);
		// Set in every mode, so a recycled row never shows another item's selection.
		viewHolde.SelBox.setChecked(item.IsSel);
	}

	/**
	 * Binary units with one decimal: 500 gives "500 B", 1536 gives "1.5 KB" and 5242880 gives "5.0
	 * MB".
	 */
	private static String sizeText(long size) {
		if (size < 1024) return size + " B";
		if (size < 1024 * 1024) return String.format(Locale.ENGLISH, "%.1f KB", size / 1024.0);
		return String.format(Locale.ENGLISH, "%.1f MB", size / (1024.0 * 1024.0));
	}

	// -------------------------------------------------------
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolde viewHolde = null;
		if (view == null) {
			// Inflated without a parent; the AbsListView.LayoutParams set below give the row its
			// size.
			view = inflater.inflate(R.layout.dl_adapter_layout, null);
			viewHolde = new ViewHolde();
			viewHolde.ThumbImg = (ImageView) view.findViewById(R.id.dlAptThumbImg);
			viewHolde.NameText = (TextView) view.findViewById(R.id.dlAptNameText);
			viewHolde.StateText = (TextView) view.findViewById(R.id.dlAptStateText);
			viewHolde.DlProgress = (ProgressBar) view.findViewById(R.id.dlAptProgressBar);
			viewHolde.DlBtn = (Button) view.findViewById(R.id.dlAptDlBtn);
			viewHolde.SelBox = (CheckBox) view.findViewById(R.id.dlAptSelBox);
			view.setTag(viewHolde);

			// For width 1080: height 270 and pad 27. The thumbnail is 216 high and 288 wide. The
			// button is 270 by 108. The text column starts at 342 and is 1080-342-270-54 = 414
			// wide.
			float pad = height / 10.0f;
			float imgH = height - pad * 2;
			float imgW = imgH * 4.0f / 3.0f;
			float btnW = width / 4.0f;
			float btnH = height / 2.5f;
			float textL = pad * 2 + imgW;
			float textW = width - textL - btnW - pad * 2;
			view.setLayoutParams(new AbsListView.LayoutParams((int) width, (int) height));
			setViewFLayout(pad, pad, imgW, imgH, viewHolde.ThumbImg);
			setViewFLayout(textL, pad, textW, imgH / 2.0f, viewHolde.NameText);
			setViewFLayout(textL, pad + imgH / 2.0f, textW, imgH / 3.0f, viewHolde.StateText);
			setViewFLayout(textL, height - pad * 1.5f, textW, pad, viewHolde.DlProgress);
			setViewFLayout(width - btnW - pad, (height - btnH) / 2.0f, btnW, btnH, viewHolde.DlBtn);
			// The check box is a btnH square at the right edge, in the button's place; only one of
			// the two is visible at a time.
			setViewFLayout(width - btnH - pad, (height - btnH) / 2.0f, btnH, btnH, viewHolde.SelBox);
			viewHolde.NameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, imgH / 5.0f);
			viewHolde.StateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, imgH / 6.0f);
			viewHolde.DlBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnH / 3.0f);
			viewHolde.DlProgress.setMax(100);
			viewHolde.DlBtn.setOnClickListener(dlAptBtnClick);
		} else {
			viewHolde = (ViewHolde) view.getTag();
		}
		// Layout and listener are set only when a view is created, but the position tag is
		// rewritten on every call, because a recycled view moves between positions.
		viewHolde.DlBtn.setTag(position);
		SetItemView(position, viewHolde);
		return view;
	}

	// -------------------------------------------------------
	public void updataView(int position, ListView listView) {
		// Only a row on screen is redrawn; the others are bound when they scroll in.
		if (listView == null || mItemList == null || position < 0 || position >= mItemList.size()) return;
		int firstItemPosition = listView.getFirstVisiblePosition();
		int lastItemPosition = listView.getLastVisiblePosition();
		if (position >= firstItemPosition && position <= lastItemPosition) {
			// getChildAt counts from the first visible row: position 12 with row 10 first visible
			// is child 2.
			View childView = listView.getChildAt(position - firstItemPosition);
			if (childView != null && childView.getTag() instanceof ViewHolde)
				SetItemView(position, (ViewHolde) childView.getTag());
		}
	}
}
