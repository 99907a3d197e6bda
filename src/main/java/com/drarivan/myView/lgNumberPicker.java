/*
 * Shows a dimmed overlay holding a rounded box of NumberPicker wheels. show loads a lgDateTime
 * into the wheels, or the current time when none is given. OK reads the wheels back through
 * getDataTime and getTimeMs. Year and month changes re-bound the day wheel via setDayMax. Child
 * positions are computed by hand in setChildLayout: onMeasure calls it when the size changes, and
 * show calls it again once a size is known, so a new Type gets its own column layout.
 */
package com.drarivan.myView;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.drarivan.iovedoez.R;
import com.drarivan.lgUtil.lgUtil;

import java.util.Calendar;
import java.util.Locale;

/**
 * Full-screen time picker overlay with wheels for year, month, day, hour and minute (Type.YMDHM) or
 * hour and minute only (Type.HM). OK hands the picked time to Interface as epoch milliseconds in
 * the phone's time zone and leaves the picker open: the caller dismisses it when the value is
 * accepted. Cancel closes it.
 */
public class lgNumberPicker extends FrameLayout {
	private final String TAG = "lgNumberPicker";

	/**
	 * Receives the OK result along with the ID given to show; while it is null, OK does nothing.
	 */
	public lgNumberPickerInterface Interface = null;
	private Type mType = Type.YMDHM;
	/**
	 * Value passed to show, handed back unchanged in the callback.
	 */
	private int mID = -1;
	/**
	 * Last measured width and height; -1 until the first onMeasure, so show skips the relayout
	 * before then.
	 */
	private int Lw = -1, Lh = -1;

	private FrameLayout BoxView = null;
	private TextView TitleText = null;
	private NumberPicker YearPk = null;
	private NumberPicker MonthPk = null;
	private NumberPicker DayPk = null;
	private NumberPicker HourPk = null;
	private NumberPicker MinutePk = null;
	private TextView CancelBtn = null;
	private TextView OkBtn = null;

	// ======================================================
	public interface lgNumberPickerInterface {
		void lgNumberPickerCallback(lgNumberPicker mDialog, int ID, long SelTimeMs);
	}

	public enum Type {
		YMDHM, // 年月日时分
		HM,    // 时分
	}

	/**
	 * A date and time as the wheels show it; month is 1..12.
	 */
	public class lgDateTime {
		public int year;
		public int month;
		public int day;
		public int hour;
		public int minute;

		/**
		 * Fields start at the current local time; Calendar months are 0-based, hence the +1.
		 */
		public lgDateTime() {
			Calendar cal = Calendar.getInstance();
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH) + 1;
			day = cal.get(Calendar.DAY_OF_MONTH);
			hour = cal.get(Calendar.HOUR_OF_DAY);
			minute = cal.get(Calendar.MINUTE);
		}
	}

	// ======================================================
	public lgNumberPicker(Context context) {
		super(context);
		InitView(context);
	}

	public lgNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		InitView(context);
	}

	public lgNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		InitView(context);
	}

	private void InitView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.lg_number_picker_layout, this, true);
		BoxView = (FrameLayout) findViewById(R.id.lgNPBox);
		TitleText = (TextView) findViewById(R.id.lgNPTitle);
		YearPk = (NumberPicker) findViewById(R.id.lgNPYear);
		MonthPk = (NumberPicker) findViewById(R.id.lgNPMonth);
		DayPk = (NumberPicker) findViewById(R.id.lgNPDay);
		HourPk = (NumberPicker) findViewById(R.id.lgNPHour);
		MinutePk = (NumberPicker) findViewById(R.id.lgNPMinute);
		CancelBtn = (TextView) findViewById(R.id.lgNPCancel);
		OkBtn = (TextView) findViewById(R.id.lgNPOk);

		setBackgroundColor(0x80000000);
		setClickable(true); // 挡住下面视图的点击
		// Gives the white box a solid background with 16 px rounded corners.
		setRadius(0xFFFFFFFF, 16, BoxView);

		// Pads month, day, hour and minute to two digits, e.g. 5 shows as 05; the year wheel keeps
		// its plain number.
		NumberPicker.Formatter TwoDigit = new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return String.format(Locale.ENGLISH, "%02d", value);
			}
		};
		YearPk.setMinValue(2000);
		YearPk.setMaxValue(2099);
		MonthPk.setMinValue(1);
		MonthPk.setMaxValue(12);
		MonthPk.setFormatter(TwoDigit);
		DayPk.setMinValue(1);
		// 31 is only a starting bound; setDayMax narrows it to the length of the chosen month.
		DayPk.setMaxValue(31);
		DayPk.setFormatter(TwoDigit);
		HourPk.setMinValue(0);
		HourPk.setMaxValue(23);
		HourPk.setFormatter(TwoDigit);
		MinutePk.setMinValue(0);
		MinutePk.setMaxValue(59);
		MinutePk.setFormatter(TwoDigit);
		for (NumberPicker Pk : new NumberPicker[] { YearPk, MonthPk, DayPk, HourPk, MinutePk }) {
			Pk.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS); // 只用滚轮，不弹键盘
		}
		// 年或月改变后，日的最大值跟着改变
		NumberPicker.OnValueChangeListener DaysChange = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				setDayMax();
			}
		};
		YearPk.setOnValueChangedListener(DaysChange);
		MonthPk.setOnValueChangedListener(DaysChange);

		CancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		OkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getTimeMs reads the wheels on each press, so pressing OK again after further
				// scrolling reports the new value.
				if (Interface != null) Interface.lgNumberPickerCallback(lgNumberPicker.this, mID, getTimeMs());
			}
		});
		setVisibility(View.GONE);
	}

	// -------------------------------------------------------
	public void show(String Title, Type mType, int ID) {
		show(Title, mType, ID, new lgDateTime());
	}

	public void show(String Title, Type mType, int ID, lgDateTime mDateTime) {
		// mType must be stored before the relayout below, which picks the wheel set from it.
		this.mType = mType;
		this.mID = ID;
		if (mDateTime == null) mDateTime = new lgDateTime();
		TitleText.setText(Title);
		int YmdVisible = (mType == Type.YMDHM) ? View.VISIBLE : View.GONE;
		YearPk.setVisibility(YmdVisible);
		MonthPk.setVisibility(YmdVisible);
		DayPk.setVisibility(YmdVisible);
		YearPk.setValue(mDateTime.year);
		MonthPk.setValue(mDateTime.month);
		// A programmatic setValue does not fire the change listener, so setDayMax is called here
		// directly. The day is applied only after the day range fits the new year and month, e.g.
		// 2024 and 2 give a maximum of 29.
		setDayMax();
		DayPk.setValue(mDateTime.day);
		// Hour and minute are loaded for both types; for HM, the hidden date wheels still take the
		// given date.
		HourPk.setValue(mDateTime.hour);
		MinutePk.setValue(mDateTime.minute);
		// Relaying here makes the columns match the new Type at once, e.g. HM splits the box width
		// into two columns instead of five.
		if (Lw > 0) setChildLayout(Lw, Lh);
		setVisibility(View.VISIBLE);
	}

	public lgDateTime getDataTime() {
		lgDateTime mDateTime = new lgDateTime();
		// For HM, the date fields keep today's values from the lgDateTime constructor, so the
		// result is today at the picked hour and minute.
		if (mType == Type.YMDHM) {
			mDateTime.year = YearPk.getValue();
			mDateTime.month = MonthPk.getValue();
			mDateTime.day = DayPk.getValue();
		}
		mDateTime.hour = HourPk.getValue();
		mDateTime.minute = MinutePk.getValue();
		return mDateTime;
	}

	public void dismiss() {
		setVisibility(View.GONE);
	}

	// -------------------------------------------------------
	// 选中的时间，毫秒（本地时区）
	private long getTimeMs() {
		lgDateTime mDateTime = getDataTime();
		Calendar cal = Calendar.getInstance();
		// clear() resets all fields, including milliseconds, so the result is an exact minute,
		// e.g. 2024-03-05 08:30 in the phone's zone with seconds and milliseconds at 0.
		cal.clear();
		cal.set(mDateTime.year, mDateTime.month - 1, mDateTime.day, mDateTime.hour, mDateTime.minute, 0);
		return cal.getTimeInMillis();
	}

	private void setDayMax() {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// Day 1 of the chosen month, with the month converted to Calendar's 0-based form, lets
		// getActualMaximum report that month's length, e.g. 28 for 2023 and 2, 29 for 2024 and 2.
		cal.set(YearPk.getValue(), MonthPk.getValue() - 1, 1);
		DayPk.setMaxValue(cal.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	// -------------------------------------------------------
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		// The children are laid out again only when the spec sizes change; the sizes are taken
		// from the specs whatever their mode.
		if (w != Lw || h != Lh) {
			Lw = w;
			Lh = h;
			setChildLayout(w, h);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	// 对话框在屏幕中间：标题一行，滚轮，底部取消/确定两个按钮
	private void setChildLayout(float w, float h) {
		// The box is 90% of the width, at most half the height and never taller than wide; the
		// title row and the button row each take a sixth of it. E.g. 1000x2000 gives bw=900,
		// bh=900, th=150, and wheels 600 tall.
		float bw = w * 0.9f;
		float bh = Math.min(h * 0.5f, bw);
		float th = bh / 6;
		lgUtil.setViewFLayout((w - bw) / 2, (h - bh) / 2, bw, bh, BoxView);
		lgUtil.setViewFLayout(0, 0, bw, th, TitleText);
		TitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, th / 2.2f);

		NumberPicker[] Pks = (mType == Type.YMDHM) ? new NumberPicker[] { YearPk, MonthPk, DayPk, HourPk, MinutePk }
				: new NumberPicker[] { HourPk, MinutePk };
		// The wheels share the box width equally, e.g. 180 each for five wheels in a 900-wide box,
		// or 450 each for HM.
		float pw = bw / Pks.length;
		for (int i = 0; i < Pks.length; i++) {
			lgUtil.setViewFLayout(pw * i, th, pw, bh - th * 2, Pks[i]);
		}
		// Cancel takes the left half of the bottom row and OK the right half.
		lgUtil.setViewFLayout(0, bh - th, bw / 2, th, CancelBtn);
		lgUtil.setViewFLayout(bw / 2, bh - th, bw / 2, th, OkBtn);
		CancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, th / 2.5f);
		OkBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, th / 2.5f);
	}

	/**
	 * Replaces the view's background with a solid ARGB colour and uniformly rounded corners, with
	 * the radius in pixels.
	 */
	private void setRadius(int color, float radius, View v) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(radius);
		v.setBackground(drawable);
	}
}
