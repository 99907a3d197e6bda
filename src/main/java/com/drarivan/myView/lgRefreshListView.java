package com.drarivan.myView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivan.iovedoez.R;

/**
 * A ListView with pull to refresh: pulling down from the top shows a header; released far enough,
 * it reads "Refreshing" and the listener hears onlgListViewRefresh until FinishRefresh hides it.
 */
public class lgRefreshListView extends ListView {

	private final String TAG = "lgRefreshListView";

	public interface IRefreshListener {
		void onlgListViewRefresh();
	}

	/**
	 * Set when rows hold their own clickable views: a pull then cancels the touch for them, so a
	 * pull that starts on a button does not click it.
	 */
	public boolean ItemHasClickable = false;

	private IRefreshListener mListener = null;
	private TextView HeaderView = null;
	private int HeaderH = 0;
	private int HeaderPad = 0;
	private float StartY = -1;
	private boolean IsPulling = false;
	private boolean IsRefreshing = false;

	public lgRefreshListView(Context context) {

		super(context);
		init(context);
	}

	public lgRefreshListView(Context context, AttributeSet attrs) {

		super(context, attrs);
		init(context);
	}

	private void init(Context context) {

		HeaderView = new TextView(context);
		HeaderView.setGravity(Gravity.CENTER);
		HeaderView.setTextColor(0xff666666);
		HeaderView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		HeaderPad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
		HeaderView.setText(context.getString(R.string.lgRefresh_Pull));
		HeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		HeaderView.setPadding(0, HeaderPad, 0, HeaderPad);
		HeaderView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		HeaderH = HeaderView.getMeasuredHeight();
		setHeaderTop(-HeaderH);
		addHeaderView(HeaderView, null, false);
	}

	public void setInterface(IRefreshListener listener) {

		mListener = listener;
	}

	/**
	 * Ends a refresh: the header goes away.
	 */
	public void FinishRefresh() {

		IsRefreshing = false;
		IsPulling = false;
		HeaderView.setText(getContext().getString(R.string.lgRefresh_Pull));
		setHeaderTop(-HeaderH);
	}

	private void setHeaderTop(int top) {

		// With a wrap-content height, a negative top padding shrinks the header (to nothing at -HeaderH).
		HeaderView.setPadding(0, HeaderPad + top, 0, HeaderPad);
	}

	private boolean atTop() {

		if (getChildCount() == 0) return true;
		return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		switch (ev.getActionMasked()) {

			case MotionEvent.ACTION_DOWN: {

				StartY = (!IsRefreshing && atTop()) ? ev.getY() : -1;
				IsPulling = false;
				break;
			}

			case MotionEvent.ACTION_MOVE: {

				if (StartY < 0) {

					if (!IsRefreshing && atTop()) StartY = ev.getY();
					break;
				}
				float dy = (ev.getY() - StartY) / 2;
				if (dy <= 0 && !IsPulling) break;
				if (!IsPulling) {

					IsPulling = true;
					if (ItemHasClickable) {

						// The rows' buttons lose this touch.
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(cancel);
						cancel.recycle();
					}
				}
				setHeaderTop((int) Math.max(dy, 0) - HeaderH);
				HeaderView.setText(getContext().getString(dy >= HeaderH ? R.string.lgRefresh_Release : R.string.lgRefresh_Pull));
				return true;
			}

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {

				if (IsPulling) {

					float dy = (ev.getY() - StartY) / 2;
					IsPulling = false;
					StartY = -1;
					if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy >= HeaderH) {

						IsRefreshing = true;
						setHeaderTop(0);
						HeaderView.setText(getContext().getString(R.string.lgRefresh_Ing));
						if (mListener != null) mListener.onlgListViewRefresh();
					} else {

						setHeaderTop(-HeaderH);
					}
					return true;
				}
				StartY = -1;
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
