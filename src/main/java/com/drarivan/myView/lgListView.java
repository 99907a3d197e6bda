package com.drarivan.myView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The Wi-Fi list of the settings screen. It sits inside a ScrollView, and the screen sets its height
 * to the number of rows itself, so it is a plain ListView.
 */
public class lgListView extends ListView {

	public lgListView(Context context) {
		super(context);
	}

	public lgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public lgListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
