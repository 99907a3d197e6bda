package com.drarivan.PhotoView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off: while bScroll is false, touches neither start nor
 * move a page change. setCurrentItem still works.
 */
public class lgViewPager extends ViewPager {
	public boolean bScroll = true;                              // 是否允许滑动

	public lgViewPager(Context context) {
		super(context);
	}

	public lgViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return bScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return bScroll && super.onTouchEvent(ev);
	}
}
