/*
 * Drives an endless week strip for a ViewPager: each page is one week of seven round day cells,
 * page MIDVALUE is the current week, and each step away is one week earlier or later. getDate
 * turns a page position and a weekday index into a yyyyMMdd date. instantiateItem labels each cell
 * with its day of month, rings the days found in the folder list and fills the cell whose weekday
 * matches CurlgDate. A tapped cell updates CurlgDate, reports to Interface and sets IsClick, so
 * getItemPosition makes the pager rebuild its pages with the new highlight; setEnable uses the
 * same path to redraw the pages dimmed or active.
 */
package com.drarivan.Adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drarivan.iovedoez.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FolderPagerAdapter extends PagerAdapter {
	private static final String TAG = "FolderPagerAdapter";
	/**
	 * Page position of the current week; the huge count from getCount leaves room to scroll
	 * roughly a billion weeks in each direction.
	 */
	public final static int MIDVALUE = 1000000000;
	/**
	 * Format of the cell dates, which CheckItemExsit compares with each item's Folder string.
	 */
	public final static SimpleDateFormat folderFormat = new SimpleDateFormat("yyyyMMdd");
	private Context Ctx = null;
	private LayoutInflater inflater = null;
	private float width = 0;
	private float height = 0;
	private float DateTextH = 0;
	/**
	 * Page the pager last reported as primary; getItemPosition compares the tags of other pages
	 * with its tag.
	 */
	private View CurView = null;
	private ArrayList<DlFolderListItem> mFolderList = null;
	/**
	 * Selected day: its Week decides which cell is filled on every page, and it is set to the
	 * first cell built while it is still null.
	 */
	public lgDate CurlgDate = null;
	public boolean Enable = true;
	// ------ Callback -----------------------------------
	public FolderPagerAdapterInterface Interface = null;

	public interface FolderPagerAdapterInterface {
		void onFolderPagerItemClick(FolderPagerAdapter adapter, int po, int week);
	}

	// ------ Support class ----------------------------------
	public class lgDate {
		public int position = MIDVALUE;
		public int Week = 0;
		public String mDate = "";
		public int CurWeek = 0;
		private String[] Weeks = { "日", "一", "二", "三", "四", "五", "六", };

		public lgDate() {
		}

		public lgDate(String Date, int pos, int week, int curweek) {
			this.mDate = (Date == null) ? "" : Date;
			position = pos;
			Week = week;
			CurWeek = curweek;
		}

		public void set(String Date, int pos, int week, int curweek) {
			this.mDate = (Date == null) ? "" : Date;
			position = pos;
			Week = week;
			CurWeek = curweek;
		}

		public String getWeek() {
			// Returns null for a weekday outside 0..6, such as the -1 that lgGetWeekWithInt gives
			// when parsing fails.
			if (Week < 0 || Week > 6) {
				return null;
			}
			return Weeks[Week];
		}

		@Override
		public String toString() {
			return String.format(Locale.ENGLISH, "日期：%-8s  po:%-10d 周%-4s / %d", mDate, position, getWeek(), CurWeek);
		}
	}

	// ------ support -----------------------------------
	private int[] Rid = { R.id.DlFolderPagerText0, R.id.DlFolderPagerText1, R.id.DlFolderPagerText2,
			R.id.DlFolderPagerText3, R.id.DlFolderPagerText4, R.id.DlFolderPagerText5, R.id.DlFolderPagerText6, };
	private boolean IsClick = false;
	/**
	 * Shared by all cells: the tag is the page position, and the index of the view id in Rid is
	 * the weekday.
	 */
	private View.OnClickListener dateTextClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Set before notifyDataSetChanged so that getItemPosition rebuilds the pages and the
			// fill moves to the tapped weekday.
			IsClick = true;
			int position = (Integer) v.getTag();
			for (int i = 0; i < Rid.length; i++) {
				if (v.getId() == Rid[i]) {
					if (Interface != null) {
						// CurlgDate changes only when a callback is registered; without one, a tap
						// still triggers a redraw.
						CurlgDate = getDate(position, i);
						Interface.onFolderPagerItemClick(FolderPagerAdapter.this, position, i);
					}
				}
			}
			notifyDataSetChanged();
		}
	};

	// ------ support ------------------------------------
	public FolderPagerAdapter(Context context, ArrayList<DlFolderListItem> folderList, float width, float height) {
		super();
		Ctx = context;
		inflater = LayoutInflater.from(context);
		mFolderList = folderList;
		this.width = width;
		this.height = height;
	}

	// --------------------------------------------------------------
	@Override
	public int getCount() {
		// 创建无穷大的ViewPager，用来实现无限左右滑动界面。
		return Integer.MAX_VALUE;
	}

	// --------------------------------------------------------------
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		CurView = (View) object;
	}

	// --------------------------------------------------------------
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	// --------------------------------------------------------------
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Pages are built fresh every time rather than recycled; the page tag is its position, for
		// getItemPosition and for the cell listener.
		View view = inflater.inflate(R.layout.dl_folder_pager_adapter, null);
		TextView DateText = null;
		view.setTag(position);

		// The width splits into seven equal columns, each holding a centred square cell as large
		// as fits: width 700 and height 80 give columns of 100 and cells of 80 at x 10, 110 and so
		// on.
		float itw = width / 7.0f;
		float sh = Math.min(itw, height);
		for (int i = 0; i < Rid.length; i++) {
			DateText = (TextView) view.findViewById(Rid[i]);
			setViewFLayout((itw - sh) / 2.0f + i * itw, (height - sh) / 2.0f, sh, sh, DateText);
			lgDate tLd = getDate(position, i);
			if (CurlgDate == null) {
				CurlgDate = tLd;
			}
			// Shows only the last two characters, which in yyyyMMdd are the day of the month.
			int tLength = tLd.mDate.length();
			if (tLength >= 2) {
				DateText.setText(tLd.mDate.substring(tLength - 2, tLength));
			} else {
				DateText.setText(tLd.mDate);
			}
			DateText.setTag(position);
			float fs = sh / 2.0f;
			DateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fs);
			DateText.setOnClickListener(dateTextClick);
			DateText.setClickable(Enable);
			boolean isExist = CheckItemExsit(mFolderList, tLd.mDate);
			// The fill marks the selected weekday (grey when disabled) and is transparent
			// otherwise; the red ring marks days found in the folder list.
			setRadius(((CurlgDate.Week == tLd.Week) ? (Enable ? 0xff48d9b2 : 0x88333333) : 0), isExist, fs, DateText);
		}
		view.setAlpha((Enable) ? 1.0f : 0.5f);
		container.addView(view);
		// -------------------------------------------
		return view;
	}

	// --------------------------------------------------------------
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	// --------------------------------------------------------------
	@Override
	public int getItemPosition(Object object) {
		final View v = (View) object;
		// POSITION_NONE makes the pager destroy and re-instantiate that page: the primary page on
		// every check, and every page while IsClick is set.
		int ret = ((v.getTag() == CurView.getTag()) || IsClick) ? POSITION_NONE : POSITION_UNCHANGED;
		// IsClick is cleared once a page positioned after the primary one has been checked.
		if ((Integer) v.getTag() > (Integer) CurView.getTag()) {
			IsClick = false;
		}
		return ret;
	}

	// --------------------------------------------------------------
	private void setRadius(int color, boolean IsExist, float radius, View v) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(radius);
		if (IsExist) {
			// A 4-pixel red outline marks a day that has a folder; a zero-width stroke removes any
			// outline.
			drawable.setStroke(4, 0xffff0000);
		} else {
			drawable.setStroke(0, 0x00000000);
		}
		v.setBackground(drawable);
	}

	private void setViewFLayout(float x, float y, float w, float h, View v) {
		FrameLayout.LayoutParams lpm = new FrameLayout.LayoutParams((int) w, (int) h);
		lpm.setMargins((int) x, (int) y, 0, 0);
		v.setLayoutParams(lpm);
	}

	// ---------------------------------------------------------------------
	public synchronized boolean CheckItemExsit(ArrayList<DlFolderListItem> List, String Folder) {
		// A null list falls back to the adapter's own folder list.
		List = (List != null) ? List : mFolderList;
		if (List != null && Folder != null) {
			for (DlFolderListItem item : List) {
				if (item != null) {
					if (item.Folder.equals(Folder)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	// ---------------------------------------------------------------------
	public static String lgGetWeekWithStr(String date) {
		String[] Weeks = { "日", "一", "二", "三", "四", "五", "六", };
		int rWeek = 0;
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		try {
			Date mDate = sdf.parse(date);
			calendar.setTime(mDate);
			// DAY_OF_WEEK counts from Sunday = 1, so subtracting 1 gives 0 for Sunday through 6
			// for Saturday, matching the Weeks arrays.
			rWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		} catch (ParseException e) {
			e.printStackTrace();
			// An unparseable date gives an empty string here and -1 from lgGetWeekWithInt.
			return "";
		}
		return Weeks[rWeek];
	}

	// ---------------------------------------------------------------------
	public static int lgGetWeekWithInt(String date) {
		int rWeek = 0;
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		try {
			Date mDate = sdf.parse(date);
			calendar.setTime(mDate);
			rWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		} catch (ParseException e) {
			e.printStackTrace();
			return -1;
		}
		return rWeek;
	}

	// ---------------------------------------------------------------------
	public void setEnable(boolean enable) {
		Enable = enable;
		// Setting IsClick forces every page to be rebuilt with the new alpha and clickability.
		IsClick = true;
		notifyDataSetChanged();
	}

	// ---------------------------------------------------------------------
	public lgDate getDate(int position, int week) {
		// Out-of-range inputs are clamped rather than rejected.
		if (week < 0) {
			week = 0;
		} else if (week > 6) {
			week = 6;
		}
		if (position < 0) {
			position = 0;
		} else if (position > 2000000000) {
			position = 2000000000;
		}
		Calendar myCalendar = Calendar.getInstance();
		// Counted from noon, whole days of 24 hours land on the right date across a daylight-saving
		// change.
		myCalendar.set(Calendar.HOUR_OF_DAY, 12);
		long nCurMs = myCalendar.getTimeInMillis();
		int curWeek = myCalendar.get(Calendar.DAY_OF_WEEK) - 1;

		// The day offset from today is the whole weeks from MIDVALUE plus the weekday difference:
		// on a Wednesday (curWeek 3), position MIDVALUE + 1 with week 0 gives 7 + 0 - 3 = 4 days
		// ahead, the Sunday that starts next week; the 7L keeps the millisecond product in a long.
		long DateMs = nCurMs + ((position - MIDVALUE) * 7L + week - curWeek) * 24 * 3600 * 1000;
		String nDate = folderFormat.format(DateMs);
		// The weekday is computed again from the formatted date rather than taken from the week
		// argument.
		lgDate ld = new lgDate(nDate, position, lgGetWeekWithInt(nDate), curWeek);
		return ld;
	}

	// ---------------------------------------------------------------------
	@Override
	public String toString() {
		String out = "";
		// Starts with the selected day, then adds one line per folder whose DlList is not null.
		out = CurlgDate.toString() + "\n";
		for (DlFolderListItem item : mFolderList) {
			if (item != null) {
				if (item.DlList != null) {
					out += item.toString() + "\n";
				}
			}
		}
		return out;
	}

	// ----------------------------------------------------------------------
}
